/*
 * Posts a CancelWallTask 500 ms later on a new Handler bound to the calling thread's Looper, which
 * that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedCancelWall implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedCancelWall(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new CancelWallTask(this), 500L);
    }
}
