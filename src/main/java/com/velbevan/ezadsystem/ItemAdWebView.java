/*
 * AdWebView that carries the StoreItems it shows, set at construction or later. The two-argument
 * constructor also places scroll bars inside the padded area.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.view.View;

final class ItemAdWebView extends AdWebView {
	
	StoreItems storeItems = null;
	
	public ItemAdWebView(Context context) {
		super(context);
	}
	
	public ItemAdWebView(Context mContext, StoreItems item) {
		super(mContext);
		storeItems = item;
	
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
	}

	public void setStoreItems(StoreItems item) {
		storeItems = item;
	}
}
