package com.velbevan.ezadsystem;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Once slid out, the bubble's window goes (posted: not while the animation draws).
 */
class AdDismissAnimationListener implements Animation.AnimationListener {
	final AdPopupWindow window;

	AdDismissAnimationListener(AdPopupWindow window) {
		this.window = window;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.showing = false;
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				window.dismiss();
			}
		});
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
