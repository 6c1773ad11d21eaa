package com.velbevan.ezadsystem;

import android.content.Context;
import android.view.View;

/**
 * Holds the StoreItems shown by this view.
 */
final class ItemAdWebView extends AdWebView {
	
	StoreItems adItem2 = null;
	
	public ItemAdWebView(Context context) {
		super(context);
	}
	
	public ItemAdWebView(Context mContext, StoreItems item) {
		super(mContext);
		adItem2 = item;
	
		// Inset scrollbars sit inside the padded area.
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
	}

	public void setAdItem2(StoreItems item) {
		adItem2 = item;
	}
}
