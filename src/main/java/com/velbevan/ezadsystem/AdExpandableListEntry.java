package com.velbevan.ezadsystem;

/**
 * An ad row of AdExpandableListAdapter: the child position, its item and its web view.
 */
class AdExpandableListEntry extends AdListEntry {
	AdExpandableListEntry(AdExpandableListAdapter adapter, int position, AdItem item, AdWebView view) {
		super(null, position, item, view);
	}
}
