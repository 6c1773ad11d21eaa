/*
 * Closes an ad popup: it hides and dismisses the popup, removes it from the exposer, marks the web
 * view loaded and pops a queueable item's task.
 */
package com.velbevan.ezadsystem;

class HideAndDismissTask implements Runnable {

    final AdExposer exposer;

    private final AdPopupWindow pw;
    private final AdWebView webView;
    private final AdItem item;


    HideAndDismissTask(AdExposer exposer, AdPopupWindow pw, AdWebView webView, AdItem item) {
        this.exposer = exposer; this.pw = pw; this.webView = webView; this.item = item;
    }

    @Override
    public void run() {
        // The listener is cleared first so the popup's dismiss listener does not run for this
        // dismissal.
        pw.setOnDismissListener(null);
        pw.hideAndDismiss();
        exposer.removePopupWindow(pw);
        webView.markLoaded();
        if (item.isQueueableCmd()) {
            AdTaskQueue.instance().popTask(item.task_key);
        }
    }
}
