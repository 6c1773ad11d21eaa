/*
 * Consumes ACTION_MOVE so the view never handles drags; every other action returns false and
 * reaches the view's normal handling.
 */
package com.velbevan.ezadsystem;

import android.view.MotionEvent;
import android.view.View;

class AdTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		} 
		return false;
	}

}
