/*
 * Opens another installed app by package name, using that package's launcher intent.
 */
package com.velbevan.ezadsystem;

import android.content.Intent;

class LaunchAppTask implements Runnable {
    private final String packageName;
    final AdJavaScriptInterface jsInterface;

    LaunchAppTask(AdJavaScriptInterface jsInterface, String packageName) {
        this.jsInterface = jsInterface;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Intent launchIntentForPackage = this.jsInterface.context.getPackageManager().getLaunchIntentForPackage(this.packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing happens.
        if (launchIntentForPackage == null) return;
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.jsInterface.context.startActivity(launchIntentForPackage);
    }
}
