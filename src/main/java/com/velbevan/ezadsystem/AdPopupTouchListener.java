package com.velbevan.ezadsystem;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the bubble closes it when the window is set to close at touch.
 */
class AdPopupTouchListener implements View.OnTouchListener {
	final AdPopupWindow window;

	AdPopupTouchListener(AdPopupWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (window._closeAtTouch && event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			window.hideAndDismiss();
			return true;
		}
		return false;
	}
}
