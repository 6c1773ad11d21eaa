package com.velbevan.ezadsystem;

/**
 * An ad row of AdExpandableListAdapter: the child position, its item and its web view.
 */
class AdListEntry2 extends AdListEntry {
	AdListEntry2(AdExpandableListAdapter adapter, int position, AdItem item, AdWebView view) {
		super(null, position, item, view);
	}
}
