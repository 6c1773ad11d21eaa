package com.velbevan.ezadsystem;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.velbevan.ezadsystem.util.AdSettingUtil;
import com.velbevan.ezadsystem.util.AdUtil;

import java.util.Map;

/**
 * The opt-in page's links: appcmd://donotexpose stops the dialog for good,
 * appcmd://optoutpage?page=URL opens URL in the browser.
 */
class DialogViewListener implements AdWebView.AdWebViewListener {
	final OptinDialog dialog;

	DialogViewListener(OptinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the web view load every link that is not an appcmd one.
		if (!url.startsWith("appcmd://")) return false;
		Uri uri = Uri.parse(url);
		if ("donotexpose".equals(uri.getHost())) {
			// Stores the long value 1 under the don't-expose key through SettingUtil's
			// preferences.
			AdSettingUtil.setLong(dialog.getContext(), Common.OPT_IN_DONOT_EXPOSE_KEY_NAME, 1);
		} else if ("optoutpage".equals(uri.getHost())) {
			// A link without a page parameter passes null as the URL.
			AdUtil.openNativeBrowser(dialog.getContext(), uri.getQueryParameter("page"));
		}
		// Every appcmd link reaches this point, even one with an unknown host. Returning true
		// keeps the web view from loading it.
		dialog.dismiss();
		return true;
	}

	@Override
	public void closeApp() {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(WebView view) {
		dialog.dismiss();
	}

	@Override
	public void hide(WebView view) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onScriptCommand(WebView view, String cmd, Map param) {
	}
}
