/*
 * Adds and removes list-ad entries on an AdExpandableListAdapter as ad web views are built or
 * closed. It refreshes the wrapping list adapter after each change so the list redraws.
 */
package com.velbevan.ezadsystem;

class ListAdBuildListener implements AdExposer.OnListAdBuildWebViewListener {
	final AdExpandableListAdapter adapter;
	
	private final int position;
	private final AdItem item;
	
	ListAdBuildListener(AdExpandableListAdapter adapter, int position, AdItem item) {
		this.adapter = adapter;
		
		this.position = position;
		this.item = item;
	}

	@Override
	public void onBuild(AdWebView adView) {
		try {
			// Skipping a view the adapter already holds keeps a second onBuild for the same view
			// from adding a duplicate entry.
			if(adView == null || adapter.hasEntry(adView)) {		
				return;
			}

			final AdExpandableListEntry entry = new AdExpandableListEntry(adapter, position, item, adView);
			adapter.addEntry(entry);			
			adapter.listAdapterWrapper.notifyDataSetChanged();
		} catch (Exception e) {
			Common.log(e);
		}
	}
	
	@Override
	public void onClose(AdWebView adView) {
		if(adView == null) return;
		
		try {
			adapter.removeEntry(adView);
			adapter.listAdapterWrapper.notifyDataSetChanged();
		} catch(Exception e) {
			Common.log(e);
		}
	}
}
