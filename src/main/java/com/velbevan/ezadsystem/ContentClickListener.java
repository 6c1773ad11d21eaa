package com.velbevan.ezadsystem;

import android.view.View;

/**
 * A tap on the dialog's content counts as its OK button (dialog_enable_content_click).
 */
class ContentClickListener implements View.OnClickListener {
	final AdDialog dialog;

	ContentClickListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		new AdDialogClickListener(dialog).onClick(v);
	}
}
