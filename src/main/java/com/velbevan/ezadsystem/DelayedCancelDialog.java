/*
 * Posts a CancelDialogTask 500 ms later on a new Handler bound to the calling thread's Looper,
 * which that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedCancelDialog implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedCancelDialog(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new CancelDialogTask(this), 500L);
    }
}
