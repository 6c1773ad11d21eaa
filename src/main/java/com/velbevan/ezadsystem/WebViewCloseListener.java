/*
 * Connects an AdActivity's web view events to the activity. Close requests finish the activity. A
 * finished or failed load dismisses its progress dialog.
 */
package com.velbevan.ezadsystem;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.Map;

/**
 * AdActivity's page: its loading dialog goes once the page is in; closing the page or
 * cancel_wall closes the activity.
 */
class WebViewCloseListener implements AdWebView.AdWebViewListener {
	final AdActivity activity;

	WebViewCloseListener(AdActivity activity) {
		this.activity = activity;
	}

	private void hideProgress() {
		// Any exception from dismissing is ignored, so a page callback never throws from here.
		try {
			if (activity.progressDialog != null) activity.progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void closeApp() {
		activity.finish();
	}

	@Override
	public void onDismiss(WebView view) {
		activity.finish();
	}

	@Override
	public void hide(WebView view) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		hideProgress();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the web view follow every link itself.
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		hideProgress();
	}

	@Override
	public void onScriptCommand(WebView view, String cmd, Map param) {
		// The command is compared ignoring case, so "CANCEL_WALL" also finishes the activity.
		if ("cancel_wall".equalsIgnoreCase(cmd)) activity.finish();
	}
}
