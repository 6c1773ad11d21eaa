package com.velbevan.ezadsystem;

/**
 * AdActivity's page when it reuses the web view that already loaded it (no loading dialog).
 */
class WebViewReuseListener extends WebViewCloseListener {
	WebViewReuseListener(AdActivity activity) {
		super(activity);
	}
}
