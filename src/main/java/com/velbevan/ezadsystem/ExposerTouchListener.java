/*
 * Touch listener that consumes only move events by returning true for ACTION_MOVE; down, up and
 * every other action return false and reach the view.
 */
package com.velbevan.ezadsystem;

import android.view.MotionEvent;
import android.view.View;

class ExposerTouchListener implements View.OnTouchListener {

    final AdExposer exposer;

    ExposerTouchListener(AdExposer exposer) {
        this.exposer = exposer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        boolean pass =
            (action == MotionEvent.ACTION_MOVE);
        return pass;
    }
}
