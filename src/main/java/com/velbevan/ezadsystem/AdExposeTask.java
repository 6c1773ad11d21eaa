/*
 * Tries to launch the advertised app for one ad through AdExposer.launchApp, using the bridge's
 * context, and ignores whether the launch succeeded, unlike the click task.
 */
package com.velbevan.ezadsystem;

class AdExposeTask implements Runnable {
    private final String adId;
    private final String adKey;
    private final String adUrl;
    final AdJavaScriptInterface jsInterface;

    AdExposeTask(AdJavaScriptInterface jsInterface, String adId, String adKey, String adUrl) {
        this.jsInterface = jsInterface;
        this.adId = adId;
        this.adKey = adKey;
        this.adUrl = adUrl;
    }

    @Override
    public void run() {
        AdExposer.launchApp(this.jsInterface.context, adId, adKey, adUrl);
    }
}
