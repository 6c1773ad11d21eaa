/*
 * Full-screen dialog built around a FrameLayout. addView places a view in it and, for a web view,
 * makes the page's window close dismiss the dialog.
 */
package com.velbevan.ezadsystem;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Hosts a page that an ad page opened with window.open; the page's window.close() dismisses it.
 */
class PopupDialog extends Dialog {
	private final FrameLayout content;

	PopupDialog(Context context) {
		super(context);
		content = new FrameLayout(context);
		setContentView(content);
		// Stretches the dialog window to the whole screen instead of wrapping its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	void addView(View view, int width, int height) {
		content.addView(view, width, height);
		if (view instanceof WebView) {
			((WebView)view).setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					dismiss();
				}
			});
		}
	}
}
