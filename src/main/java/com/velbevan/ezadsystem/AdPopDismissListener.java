/*
 * When a dialog is dismissed, pops the task with the key given at construction from the shared
 * AdTaskQueue. The key must be a String.
 */
package com.velbevan.ezadsystem;

import android.content.DialogInterface;

class AdPopDismissListener implements DialogInterface.OnDismissListener {
	final AdExposer exposer;
	
	private final Object taskKey;
	
	AdPopDismissListener(AdExposer exposer, Object key) {
		this.exposer = exposer;
		this.taskKey = key;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AdTaskQueue.instance().popTask((String)taskKey);
	}
}
