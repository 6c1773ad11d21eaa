/*
 * A Runnable that marks the ad web view as loaded and, for queueable items, pops the item's task
 * from AdTaskQueue.
 */
package com.velbevan.ezadsystem;

class AdWebViewFinisher implements Runnable {
	private final AdWebView webView;
	private final AdItem item;
	
	final AdExposer exposer;

	AdWebViewFinisher(AdExposer exposer, AdWebView webView, AdItem item) {
		this.exposer = exposer;
		this.webView = webView;
		this.item = item;
	}
	
	@Override
	public void run() {
		webView.markLoaded();
		if (item.isQueueableCmd()) {
			AdTaskQueue.instance().popTask(item.task_key);
		}
	}
}
