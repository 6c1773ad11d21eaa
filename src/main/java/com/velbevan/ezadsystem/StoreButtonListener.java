/*
 * Finishes the AdActivity given at construction whenever a button using it is clicked; the clicked
 * item is ignored.
 */
package com.velbevan.ezadsystem;

/**
 * Close button of AdActivity's store page.
 */
class StoreButtonListener implements WallButtonItem.OnClickListener {
	final AdActivity activity;

	StoreButtonListener(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(WallButtonItem item) {
		activity.finish();
	}
}
