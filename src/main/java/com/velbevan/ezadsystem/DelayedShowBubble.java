/*
 * Posts a ShowBubbleTask 500 ms later on a new Handler bound to the calling thread's Looper, which
 * that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedShowBubble implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedShowBubble(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new ShowBubbleTask(this), 500L);
    }
}
