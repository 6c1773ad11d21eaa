/*
 * Posts a CancelBubbleTask 500 ms later on a new Handler bound to the calling thread's Looper,
 * which that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedCancelBubble implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedCancelBubble(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new CancelBubbleTask(this), 500L);
    }
}
