/*
 * When run, removes an ad web view from a WindowManager, swallowing any error such as the view not
 * being attached.
 */
package com.velbevan.ezadsystem;

import android.view.WindowManager;

class RemoveViewRunnable implements Runnable {
	private final WindowManager windowManager;
	private final AdWebView view;
	
	RemoveViewRunnable(WindowManager windowManager, AdWebView view) {
		this.windowManager = windowManager;
		this.view = view;
	}

	@Override
	public void run() {
		try {
			windowManager.removeView(view);
		} catch (Exception e) { }
	}
}
