/*
 * Posts a ShowNativeTask 500 ms later on a new Handler bound to the calling thread's Looper, which
 * that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedShowNative implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedShowNative(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new ShowNativeTask(this), 500L);
    }
}
