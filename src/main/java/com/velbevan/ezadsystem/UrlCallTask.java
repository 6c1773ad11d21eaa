/*
 * Sends the stored url itself as the script command through the parent's bridge, after the delay
 * set by DelayedUrlCall.
 */
package com.velbevan.ezadsystem;

class UrlCallTask implements Runnable {
    private final String url;
    final DelayedUrlCall parent;

    UrlCallTask(DelayedUrlCall delayedUrlCall, String url) {
        this.parent = delayedUrlCall;
        this.url = url;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand(this.url, null);
    }
}
