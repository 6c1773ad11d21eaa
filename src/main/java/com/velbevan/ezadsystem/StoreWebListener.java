package com.velbevan.ezadsystem;

/**
 * AdActivity's store page: closing it closes the activity.
 */
class StoreWebListener extends WebViewCloseListener {
	StoreWebListener(AdActivity activity) {
		super(activity);
	}
}
