/*
 * Handles the web view events for a wall ad. Page loads show nothing; only the page script's
 * show_wall command opens AdActivity for the item. Every script command first cancels the pending
 * runnable on the supplied handler. cancel_wall, or any exception while handling a command, runs
 * that runnable at once. A load error pops the item's queued task for queueable items.
 */
package com.velbevan.ezadsystem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import java.util.Map;

class WallWebListener implements AdWebView.AdWebViewListener {
	private final AdItem item;
	private final Handler handler;
	private final Runnable runnable;
	
	final AdExposer exposer;

	WallWebListener(AdExposer exposer, final AdItem item, final Handler handler, final Runnable runnable) {
		this.exposer = exposer;
		this.item = item;
		this.handler = handler;
		this.runnable = runnable;
	}
	
	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		if (item.isQueueableCmd()) {
			AdTaskQueue.instance().popTask(item.task_key);
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap icon) {
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onScriptCommand(WebView webView, String cmd, Map params) {
		try {
			handler.removeCallbacks(this.runnable);
		} catch (Exception e) {
		}

		try {
			if (cmd.equalsIgnoreCase("show_wall")) {
				try {
					handler.removeCallbacks(this.runnable);
				} catch (Exception e) {
				}
				// Opens the activity only if the view is not yet marked loaded.
				if (!((AdWebView)webView).isLoaded()) {
					Intent intent = new Intent(exposer.context.getApplicationContext(), AdActivity.class);
					intent.putExtra("type", "wall");
					intent.putExtra("item", item);

					// The web view is handed over through AdManager because an Intent cannot carry
					// a view object.
					AdManager.instance().setCachedWebView((AdWebView)webView);
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an Activity.
					intent.setFlags(                                        
							Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							);
					exposer.context.getApplicationContext().startActivity(intent);
				}
			} else if (cmd.equalsIgnoreCase("cancel_wall")) {
				try {
					runnable.run();
					handler.removeCallbacks(this.runnable);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Any failure falls back to the cancel path.
			try {
				runnable.run();
				handler.removeCallbacks(this.runnable);
			} catch (Exception err) {
			}
		}
	}

	@Override
	public void closeApp() {
		// ignore
	}

	@Override
	public void onDismiss(WebView webView) {
		// ignore
	}

	@Override
	public void hide(WebView webView) {
		// ignore
	}
}
