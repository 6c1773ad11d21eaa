/*
 * Consumes move events only; every other touch action returns false and goes on to the view.
 */
package com.velbevan.ezadsystem;

import android.view.MotionEvent;
import android.view.View;

class MoveTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        return action == MotionEvent.ACTION_MOVE;
    }
}
