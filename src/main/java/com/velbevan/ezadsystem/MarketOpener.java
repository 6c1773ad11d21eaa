/*
 * Opens the store listing for an app id by firing a VIEW intent on a market details URI, with
 * NEW_TASK so a non-Activity context can start it.
 */
package com.velbevan.ezadsystem;

import android.content.Intent;
import android.net.Uri;

class MarketOpener implements Runnable {
    private final String appId;
    final AdJavaScriptInterface jsInterface;

    MarketOpener(AdJavaScriptInterface jsInterface, String appId) {
        this.jsInterface = jsInterface;
        this.appId = appId;
    }

    @Override
    public void run() {
        String url = "market://details?id=" + this.appId;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.jsInterface.context.startActivity(intent);
    }
}
