/*
 * Sends a click on an AdDialog to its page's fireSDKOnClick script if it has a web view, else to
 * its click listener, then dismisses the dialog.
 */
package com.velbevan.ezadsystem;

import android.view.View;

class AdDialogClickListener implements View.OnClickListener {
	final AdDialog dialog;
	
	AdDialogClickListener(AdDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public void onClick(View v) {
		if(dialog.webView != null) {
			dialog.webView.loadUrl("javascript:fireSDKOnClick()");
		} else {
			dialog.clickListener.onClick(v);
		}
		dialog.dismiss();
	}

}
