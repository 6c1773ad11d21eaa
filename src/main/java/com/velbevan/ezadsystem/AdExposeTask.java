package com.velbevan.ezadsystem;

class AdExposeTask implements Runnable {
    private final String adId;
    private final String adKey;
    private final String adUrl;
    final AdJavaScriptInterface jsInterface;

    AdExposeTask(AdJavaScriptInterface jsInterface, String str, String str2, String str3) {
        this.jsInterface = jsInterface;
        this.adId = str;
        this.adKey = str2;
        this.adUrl = str3;
    }

    @Override
    public void run() {
        // The launchApp result is ignored here, while AdClickTask falls back to opening clickUrl
        // on false.
        AdExposer.launchApp(this.jsInterface.context, adId, adKey, adUrl);
    }
}
