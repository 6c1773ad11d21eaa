/*
 * Posts an UrlCallTask carrying the url 500 ms later on a new Handler bound to the calling
 * thread's Looper, which that thread must have.
 */
package com.velbevan.ezadsystem;

import android.os.Handler;

class DelayedUrlCall implements Runnable {
    private final String url;
    final AdJavaScriptInterface jsInterface;

    DelayedUrlCall(AdJavaScriptInterface jsInterface, String url) {
        this.jsInterface = jsInterface;
        this.url = url;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new UrlCallTask(this, url), 500L);
    }
}
