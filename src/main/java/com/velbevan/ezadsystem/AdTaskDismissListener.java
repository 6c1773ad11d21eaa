/*
 * When a dialog is dismissed, pops the task keyed by item.task_key from the shared AdTaskQueue. A
 * null item throws.
 */
package com.velbevan.ezadsystem;

import android.content.DialogInterface;

class AdTaskDismissListener implements DialogInterface.OnDismissListener {
	final AdExposer exposer;
	
	private final AdItem item;
	
	AdTaskDismissListener(AdExposer exposer, AdItem item) {
		this.exposer = exposer;
		this.item = item;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AdTaskQueue.instance().popTask(item.task_key);
	}
}
