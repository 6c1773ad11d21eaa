package com.velbevan.ezadsystem;

import android.content.Intent;

class LaunchAppTask implements Runnable {
    private final String packageName;
    final AdJavaScriptInterface jsInterface;

    LaunchAppTask(AdJavaScriptInterface jsInterface, String str) {
        this.jsInterface = jsInterface;
        this.packageName = str;
    }

    @Override
    public void run() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent launchIntentForPackage = this.jsInterface.context.getPackageManager().getLaunchIntentForPackage(this.packageName);
        if (launchIntentForPackage == null) return;
        // FLAG_ACTIVITY_NEW_TASK
        launchIntentForPackage.setFlags(268435456);
        // Starts with FLAG_ACTIVITY_NEW_TASK because the context need not be an activity.
        this.jsInterface.context.startActivity(launchIntentForPackage);
    }
}
