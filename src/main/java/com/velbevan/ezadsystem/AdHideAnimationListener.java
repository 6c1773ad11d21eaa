/*
 * Clears the window's showing flag when the slide-out ends and, unlike AdDismissAnimationListener,
 * leaves the window open.
 */
package com.velbevan.ezadsystem;

import android.view.animation.Animation;

/**
 * Once slid out, the bubble counts as not showing.
 */
class AdHideAnimationListener implements Animation.AnimationListener {
	final AdPopupWindow window;

	AdHideAnimationListener(AdPopupWindow window) {
		this.window = window;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.showing = false;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
