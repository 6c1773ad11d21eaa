/*
 * Opens the given url in the device browser through AdUtil, using the context held by the script
 * bridge.
 */
package com.velbevan.ezadsystem;

import com.velbevan.ezadsystem.util.AdUtil;

class NativeBrowserOpener implements Runnable {
    private final String url;
    final AdJavaScriptInterface jsInterface;

    NativeBrowserOpener(AdJavaScriptInterface jsInterface, String url) {
        this.jsInterface = jsInterface;
        this.url = url;
    }

    @Override
    public void run() {
        AdUtil.openNativeBrowser(this.jsInterface.context, url);
    }
}
