package com.velbevan.ezadsystem;

/**
 * An ad row of AdExpandableListAdapter: the child position, its item and its web view.
 */
class AdListEntry2 {
	final int position;
	final AdItem item;
	final AdWebView view;

	AdListEntry2(AdExpandableListAdapter adapter, int position, AdItem item, AdWebView view) {
		this.position = position;
		this.item = item;
		this.view = view;
	}
}
