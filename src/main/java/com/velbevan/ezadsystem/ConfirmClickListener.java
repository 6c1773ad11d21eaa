package com.velbevan.ezadsystem;

import android.content.Context;
import android.view.View;

/**
 * OK of the opt-in dialog: sends the consent, then closes.
 */
class ConfirmClickListener implements View.OnClickListener {
	final OptinDialog dialog;

	ConfirmClickListener(OptinDialog dialog, Context context) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AdManager.getInstance().sendOptin();
		dialog.dismiss();
	}
}
