/*
 * Routes web view events for an ad dialog to the dialog, to a dismiss task posted on a Handler,
 * and to the shared task queue. A finished page or a 'show_dialog' script command cancels the
 * pending dismiss task and shows the dialog if the view is not yet marked loaded. 'cancel_dialog',
 * hide, dismiss and load errors end the dialog or pop the item's queued task. Every callback
 * either swallows its exceptions or logs them.
 */
package com.velbevan.ezadsystem;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import java.util.Map;

class DialogWebListener implements AdWebView.AdWebViewListener {

    private final AdItem item;
    private final Handler handler;
    private final Runnable dismissTask;
    private final AdDialog dialog;

    DialogWebListener(AdItem item,
                      Handler handler, Runnable dismissTask, AdDialog dialog) {
        this.item = item;
        this.handler = handler;
        this.dismissTask = dismissTask;
        this.dialog = dialog;
    }

    @Override
    public void closeApp() {
    }

    @Override
    public void hide(WebView w) {
        // This matches onDismiss: when the dialog is showing, only dismiss is called, and the
        // queue entry is popped here only when it is not showing.
        try {
            if (dialog.isShown()) {
                dialog.dismiss();
            }
            else if (item.isQueueableCmd()) {
                AdTaskQueue.instance().popTask(item.task_key);
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onDismiss(WebView w) {
        try {
            if (dialog.isShown()) {
                dialog.dismiss();
            }
            else if (item.isQueueableCmd()) {
                AdTaskQueue.instance().popTask(item.task_key);
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Common.debug_log("onPageFinished: " + view);
        try {
            // With dialog_hide_at_start set, a finished page neither shows the dialog nor cancels
            // the dismiss task.
            if (!item.dialog_hide_at_start) {
                try {
                    this.handler.removeCallbacks(this.dismissTask);
                } catch (Exception e) { }

                // The cast fails for a view that is not an AdWebView, and the outer catch then
                // pops the queued task and logs the error.
                if (!((AdWebView)view).isLoaded()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            if (item.isQueueableCmd()) {
                AdTaskQueue.instance().popTask(item.task_key);
            }
            Common.log(e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Common.debug_log("onPageStarted " + url);
    }

    @Override
    public void onReceivedError(WebView view,
            int errorCode, String description, String failingUrl) {
        Common.logw("dialog data received error: + " + description +
                ", " + "failingUrl: " + failingUrl);
        // An error pops the queue entry but leaves the dialog as it is.
        if (item.isQueueableCmd()) {
            AdTaskQueue.instance().popTask(item.task_key);
        }
    }

    @Override
    public void onScriptCommand(WebView view, String cmd, Map param) {
        Common.debug_log(cmd + ", " + Thread.currentThread());
        try {
            // A null cmd throws here and is only logged.
            if (cmd.equalsIgnoreCase("show_dialog")) {
                try {
                    this.handler.removeCallbacks(this.dismissTask);
                } catch (Exception e) { }

                if (!((AdWebView)view).isLoaded()) {
                    dialog.show();
                }
            }
            else if (cmd.equalsIgnoreCase("cancel_dialog")) {
                try {
                    // The dismiss task runs at once, and its pending post is then removed so it
                    // does not run a second time later.
                    this.dismissTask.run();
                    this.handler.removeCallbacks(this.dismissTask);
                } catch (Exception e) { }
            }
        } catch (Exception e) {
            Common.log(e);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Common.debug_log("shouldOverrideUrlLoading " + url);
        return false;
    }
}
