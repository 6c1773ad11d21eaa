/*
 * Posts a ShowDialogTask 500 ms later on a new Handler bound to the calling thread's Looper, which
 * that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedShowDialog implements Runnable {
    final AdJavaScriptInterface jsInterface;

    DelayedShowDialog(AdJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new ShowDialogTask(this), 500L);
    }
}
