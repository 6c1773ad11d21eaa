/*
 * Closes the AdDialog given at construction whenever its view is clicked, and does nothing else.
 */
package com.velbevan.ezadsystem;

import android.view.View;

/**
 * Cancel button of AdDialog.
 */
class CancelButtonListener implements View.OnClickListener {
	final AdDialog dialog;

	CancelButtonListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
