/*
 * Sends a key through the session's AdRequester and shows the reply as a page in a translucent
 * dialog built by createView. request reaches showPage in one of two ways: at once when there is
 * no requester, or later from the response callback. Before showing, showPage saves any parsed
 * items to the tracking store. withFill turns true only when a page is shown, and onStop reports
 * it.
 */
package com.velbevan.ezadsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Bye/store dialog: asks the server for a page by key and shows it above its buttons. Without a
 * page (no fill, offline, not created) the buttons show alone. The result listener hears, when
 * the dialog goes, whether it had a page.
 */
class StoreDialog extends Dialog {
	/**
	 * This is a raw list. createView casts each element to WallButtonItem, so an element of any
	 * other type fails there.
	 */
	private ArrayList buttons = new ArrayList();
	private OnResultListener resultListener;
	/**
	 * Stays false unless showPage received items, so an empty reply or a failed request is
	 * reported as no fill.
	 */
	private boolean withFill = false;

	StoreDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	void setButtons(ArrayList buttons) {
		this.buttons = buttons;
	}

	void setResultListener(OnResultListener listener) {
		resultListener = listener;
	}

	void requestStore() {
		request("store");
	}

	void request(String key) {
		AdRequester requester = AdManager.instance().getRequester();
		// With no requester, nothing is sent and the buttons are shown alone at once.
		if (requester == null) {
			showPage(null);
			return;
		}
		requester.send(key, null, new AdRequester.OnResponseListener() {
			@Override
			public void onResponse(JSONObject json) {
				// A null reply gives no page. Otherwise parseAd's result goes to showPage, and a
				// null result also leaves only the buttons.
				showPage(json == null ? null : StoreDatabaseHelper.parseAd(json));
			}
		});
	}

	private void showPage(StoreItems items) {
		Context context = getContext();
		// When the activity is finishing, the dialog is never shown, so onStop will not report.
		// The listener is therefore told false here.
		if (context instanceof Activity && ((Activity)context).isFinishing()) {
			if (resultListener != null) resultListener.onResult(false, null);
			return;
		}
		ItemAdWebView webView = null;
		if (items != null) {
			AdManager.instance().getTrackingStore().saveItems(items);
			webView = new ItemAdWebView(context, items);
			webView.loadDataWithBaseURL(null, items.html, "text/html", "UTF-8", null);
			withFill = true;
		}
		setContentView(createView(context, webView, buttons, null));
		getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
		show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This runs every time the dialog stops, so a dialog that is shown again reports again.
		if (resultListener != null) resultListener.onResult(withFill, null);
	}

	/**
	 * The page (if any) over a row of the buttons, in the store colours.
	 */
	static View createView(Context context, ItemAdWebView webView, ArrayList buttons, AdWebView.AdWebViewListener listener) {
		AdManager m = AdManager.instance();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(m.storeBackColor);
		// The 4 dp padding is converted to pixels for the current screen density.
		int pad = com.velbevan.ezadsystem.util.AdUtil.DP2PX(context, 4);
		root.setPadding(pad, pad, pad, pad);
		if (webView != null) {
			if (listener != null) webView.setListener(listener);
			// A height of 0 with weight 1 lets the page take all the height the button row leaves
			// free.
			root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		LinearLayout row = new LinearLayout(context);
		for (Object o : buttons) {
			final WallButtonItem item = (WallButtonItem)o;
			Button button = new Button(context);
			button.setText(item.title);
			button.setTextColor(m.storeTitleColor);
			button.setBackgroundColor(m.storeBackColor);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.listener.onClick(item);
				}
			});
			// Equal weights split the row evenly; for example, three buttons each get a third of
			// the width.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return root;
	}
}
