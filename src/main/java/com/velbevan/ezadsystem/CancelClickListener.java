package com.velbevan.ezadsystem;

import android.view.View;

/**
 * Cancel of the opt-in dialog: closes it without an answer.
 */
class CancelClickListener implements View.OnClickListener {
	final OptinDialog dialog;

	CancelClickListener(OptinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
