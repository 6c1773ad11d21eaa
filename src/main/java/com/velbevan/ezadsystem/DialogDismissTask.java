/*
 * Ends an ad dialog: it dismisses the dialog if it is showing, and otherwise pops a queueable
 * item's task from the shared task queue.
 */
package com.velbevan.ezadsystem;

class DialogDismissTask implements Runnable {

    private final AdWebView webView;
    private final AdDialog dialog;
    private final AdItem item;

    DialogDismissTask(AdWebView webView, AdDialog dialog, AdItem item) {
        this.webView = webView; this.dialog = dialog; this.item = item;
    }

    @Override
    public void run() {
        // The view is marked loaded in every case, before the branch runs.
        webView.markLoaded();
        if (dialog.isShown()) {
            dialog.dismiss();
        }
        else if (item.isQueueableCmd()) {
            AdTaskQueue.instance().popTask(item.task_key);
        }
    }
}
