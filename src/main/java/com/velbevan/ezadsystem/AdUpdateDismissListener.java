/*
 * When the update dialog is dismissed, pops its task from AdTaskQueue and clears the exposer's
 * updateDialogShowing flag.
 */
package com.velbevan.ezadsystem;

import android.content.DialogInterface;

class AdUpdateDismissListener implements DialogInterface.OnDismissListener {
	final AdExposer exposer;
	
	private final AdRequester.UpdateInfo updateInfo;
	
	AdUpdateDismissListener(AdExposer exposer, AdRequester.UpdateInfo info) {
		this.exposer = exposer;
		this.updateInfo = info;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AdTaskQueue.instance().popTask(updateInfo.taskKey);
		exposer.updateDialogShowing = false;
	}
}
