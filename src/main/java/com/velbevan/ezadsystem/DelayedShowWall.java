/*
 * Posts a ShowWallTask 500 ms later on a new Handler bound to the calling thread's Looper, which
 * that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedShowWall implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedShowWall(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new ShowWallTask(this), 500L);
    }
}
