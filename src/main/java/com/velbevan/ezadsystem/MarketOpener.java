package com.velbevan.ezadsystem;

import android.content.Intent;
import android.net.Uri;

class MarketOpener implements Runnable {
    private final String appId;
    final AdJavaScriptInterface jsInterface;

    MarketOpener(AdJavaScriptInterface jsInterface, String str) {
        this.jsInterface = jsInterface;
        this.appId = str;
    }

    @Override
    public void run() {
        String str = "market://details?id=" + this.appId;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        // FLAG_ACTIVITY_NEW_TASK
        intent.setFlags(268435456);
        // FLAG_ACTIVITY_NEW_TASK is what lets a non-activity context start this activity.
        this.jsInterface.context.startActivity(intent);
    }
}
