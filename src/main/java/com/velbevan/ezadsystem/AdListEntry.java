package com.velbevan.ezadsystem;

/**
 * An ad row of AdListAdapter: the list position, its item and its web view.
 */
class AdListEntry {
	final int position;
	final AdItem item;
	final AdWebView view;

	AdListEntry(AdListAdapter adapter, int position, AdItem item, AdWebView view) {
		this.position = position;
		this.item = item;
		this.view = view;
	}
}
