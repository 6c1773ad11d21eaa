/*
 * Callback for one list ad web view, tied to a target position and ad item. On build it adds an
 * entry to the adapter and refreshes the list; on close it removes the view and refreshes again.
 */
package com.velbevan.ezadsystem;

class AdWebViewBuildListener implements AdExposer.OnListAdBuildWebViewListener {
    final AdListAdapter adapter;
    private final AdItem item;
    private final int position;

    AdWebViewBuildListener(AdListAdapter adListAdapter, int position, AdItem adItem) {
        this.adapter = adListAdapter;
        this.position = position;
        this.item = adItem;
    }

    @Override
    public void onBuild(AdWebView adWebView) {
        try {
            // The hasAdView check keeps a second build of the same view from adding a duplicate
            // entry.
            if (adWebView != null && !this.adapter.hasAdView(adWebView)) {
                this.adapter.addEntry(new AdListEntry(this.adapter, this.position, this.item, adWebView));
                this.adapter.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Common.log(e);
        }
    }

    @Override
    public void onClose(AdWebView adWebView) {
        if (adWebView != null) {
            try {
                this.adapter.removeAdView(adWebView);
                this.adapter.adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Common.log(e);
            }
        }
    }
}
