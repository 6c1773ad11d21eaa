package com.velbevan.ezadsystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The new window of an ad page's window.open: it loads what the opener sends it.
 */
class AdWebViewPopup extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	AdWebViewPopup(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	void setWebViewTransport(WebView.WebViewTransport transport) {
		transport.setWebView(this);
	}
}
