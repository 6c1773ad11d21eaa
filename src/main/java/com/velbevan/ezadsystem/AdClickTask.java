/*
 * Handles one ad click passed in from the script bridge. It first tries to launch the advertised
 * app, and if that works it calls the success expose URL and the success track URL. Otherwise it
 * reserves tracking for the session id and marks the session as clicked in the tracking store. It
 * then opens the click URL, as a store intent or in the browser.
 */
package com.velbevan.ezadsystem;

import android.content.Intent;
import android.net.Uri;

import com.velbevan.ezadsystem.util.AdUtil;

class AdClickTask implements Runnable {
    private final String adId;
    private final String adKey;
    private final String adUrl;
    private final String clickUrl;
    final AdJavaScriptInterface jsInterface;
    private final String sid;
    private final String successExposeUrl;
    private final String successTrackUrl;
    private final String trackUrl;

    AdClickTask(AdJavaScriptInterface jsInterface, String adId, String adKey, String adUrl, String successExposeUrl, String successTrackUrl, String sid, String trackUrl, String clickUrl) {
        this.jsInterface = jsInterface;
        this.adId = adId;
        this.adKey = adKey;
        this.adUrl = adUrl;
        this.successExposeUrl = successExposeUrl;
        this.successTrackUrl = successTrackUrl;
        this.sid = sid;
        this.trackUrl = trackUrl;
        this.clickUrl = clickUrl;
    }

    @Override
    public void run() {
        try {
            // launchApp picks the branch; when it returns true, only the two success URLs are
            // called and the click URL is never opened.
            if (AdExposer.launchApp(this.jsInterface.context, adId, adKey, adUrl)) {
                AdExposer.callUrl(this.successExposeUrl, true);
                AdExposer.callUrl(this.successTrackUrl, true);
            } else {
                this.jsInterface.reserveTracking(this.sid, this.adId, this.trackUrl);
                try {
                    // A failure in the tracking store is swallowed here, so it cannot stop the
                    // click URL from opening below.
                    AdManager.getInstance().getTrackingStore().markClicked(this.sid);
                    Common.logi("updateDate sid: " + this.sid);
                } catch (Exception e) {
                }
                try {
                    // A click URL with no scheme makes getScheme return null, so the comparison
                    // throws and the inner catch logs it without opening anything.
                    Uri parse = Uri.parse(this.clickUrl);
                    // Market links go straight to the store, everything else opens in the browser
                    if (parse.getScheme().equalsIgnoreCase("market")) {
                        Intent intent = new Intent("android.intent.action.VIEW", parse);
                        // NO_HISTORY | SINGLE_TOP | NEW_TASK | CLEAR_TOP
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.jsInterface.context.startActivity(intent);
                    } else {
                        // Non-market URLs pass through AdItem.updateURLParam before they reach the
                        // browser.
                        AdUtil.openNativeBrowser(this.jsInterface.context, AdItem.updateURLParam(this.clickUrl));
                    }
                    // The success expose URL is called after either way of opening, but only when
                    // the open step did not throw.
                    AdExposer.callUrl(this.successExposeUrl, true);
                } catch (Exception e) {
                    Common.log(e);
                }
            }
        } catch (Exception e) {
            Common.log(e);
        }
    }
}
