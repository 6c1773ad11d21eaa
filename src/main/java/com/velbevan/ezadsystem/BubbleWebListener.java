/*
 * Drives a bubble popup ad from its web view's events. The popup is shown when the page finishes,
 * unless bubble_hide_at_start is set, or when the page script sends show_bubble. It is never shown
 * twice for a view already marked loaded. Showing cancels the pending runnable on the supplied
 * handler, and a positive delaySeconds schedules a hide. cancel_bubble runs that runnable at once,
 * and the dismiss listener releases the item's queued task.
 */
package com.velbevan.ezadsystem;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import java.util.Map;

class BubbleWebListener implements AdWebView.AdWebViewListener {
	private final AdPopupWindow popupWindow;
	private final AdItem item;
	private final Handler handler;
	private final Runnable runnable;
	private final int delaySeconds;
	
	final AdExposer exposer;

	BubbleWebListener(AdExposer exposer, AdItem item, final Handler handler, final Runnable runnable, AdPopupWindow popupWindow, int delaySeconds) {
		this.exposer = exposer;
		this.item = item;
		this.handler = handler;
		this.runnable = runnable;
		this.popupWindow = popupWindow;
		this.delaySeconds = delaySeconds;
	}
	
	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		Common.logw("wall data received error: + " + description + ", failingUrl: " + failingUrl);
		// Pops the task without the isQueueableCmd check used on the other paths.
		AdTaskQueue.instance().popTask(item.task_key);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap icon) {
		Common.debug_log("onPageStarted " + url);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		Common.debug_log("onPageFinished: " + webView);
		try {
			if (!item.bubble_hide_at_start) {
				try {
					// Removes the pending runnable so that it does not run after the bubble is
					// shown.
					handler.removeCallbacks(this.runnable);
				} catch (Exception e) {
				}
				if (!((AdWebView)webView).isLoaded()) {
					popupWindow.show();
					
					// bubble is a kind of one shot ad. delay means hiding after some duration
					if (delaySeconds > 0) {
						// Adds half a second to the delay; for example, 5 seconds hides the bubble
						// after 5500 ms. new Handler() posts on the looper of the calling thread.
						new Handler().postDelayed(new DelayedPopupHider(this, popupWindow), 500+(delaySeconds*1000));
					}
				}
			}
			// Set whether or not the popup was shown here, so a later dismiss still cleans up.
			popupWindow.setOnDismissListener(new PopupDismissListener(this, popupWindow, item));
		} catch (Exception e) {
			if (item.isQueueableCmd()) {
				AdTaskQueue.instance().popTask(item.task_key);
			}
			Common.log(e);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Common.debug_log("shouldOverrideUrlLoading " + url);
		return false;
	}

	@Override
	public void onScriptCommand(WebView webView, String cmd, Map params) {
		Common.debug_log(cmd + ", " + Thread.currentThread());
		try {
			if (cmd.equalsIgnoreCase("show_bubble")) {
				try {
					handler.removeCallbacks(this.runnable);
				} catch (Exception e) {
				}
				if (!((AdWebView)webView).isLoaded()) {
					popupWindow.show();

					// bubble is a kind of one shot ad. delay means hiding after some duration
					if (delaySeconds > 0) {
						new Handler().postDelayed(new ScriptBubbleHider(this, popupWindow), 500+(delaySeconds*1000));
					}
				}
			} else if (cmd.equalsIgnoreCase("cancel_bubble")) {
				try {
					// Runs the runnable now, then removes its pending copy so it does not run a
					// second time.
					runnable.run();
					handler.removeCallbacks(this.runnable);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Common.log(e);
		}
	}

	@Override
	public void onDismiss(WebView webView) {
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void closeApp() {
		// ignore
	}

	@Override
	public void hide(WebView webView) {
		try{
			popupWindow.hide();
		} catch (Exception e) {
		}
	}
}
