/*
 * Bridges AdWebView events to a list-ad build listener. onBuild runs when the page finishes,
 * unless native_hide_at_start is set; in that case it waits for a show_native script command.
 * onDismiss maps to onClose. The other events are only logged or ignored.
 */
package com.velbevan.ezadsystem;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.Map;

class AdWebViewCallback implements AdWebView.AdWebViewListener {
	private final AdItem item;
	private final AdExposer.OnListAdBuildWebViewListener listener;
	
	AdWebViewCallback(AdItem item, AdExposer.OnListAdBuildWebViewListener listen) {
		this.item = item;
		this.listener = listen;
	}

	@Override
	public void closeApp() {			
	}	

	@Override
	public void onDismiss(WebView wView) {
		// The cast assumes the dismissed view is an AdWebView.
		listener.onClose((AdWebView)wView);
	}

	@Override
	public void hide(WebView wView) {		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		//debug
		Common.debug_log("onPageFinished: " + url);
		
		try {
			// With native_hide_at_start set, the page load alone never calls onBuild; only the
			// show_native command below does.
			if(!item.native_hide_at_start) {
				listener.onBuild((AdWebView)view);
			}
		} catch (Exception e) {
			Common.log(e);
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		//debug
		Common.debug_log("onPageStarted " + url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //debug
		Common.debug_log("shouldOverrideUrlLoading " + url);
		
		// Returning false lets the WebView load every URL itself.
		return false;
	}
	
	@Override
	public void onReceivedError(WebView wView, int errorCode, String description, String failingUrl) {
		Common.logw("data received error: + " + description + ", failingUrl: " + failingUrl);
	}
	
	@Override
	public void onScriptCommand(WebView wView, String command, Map param) {
		try {
			// The match ignores case, so SHOW_NATIVE also counts; a null command throws and is
			// logged.
			if(command.equalsIgnoreCase("show_native")) {
				listener.onBuild((AdWebView)wView);
			}
		} catch (Exception e) {
			Common.log(e);
		}
	}
}
