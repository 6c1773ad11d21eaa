/*
 * Last step of the delayed cancel chain: sends the cancel_dialog command to the page script
 * through the parent's bridge.
 */
package com.velbevan.ezadsystem;

class CancelDialogTask implements Runnable {
    final DelayedCancelDialog parent;

    CancelDialogTask(DelayedCancelDialog delayedCancelDialog) {
        this.parent = delayedCancelDialog;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("cancel_dialog", null);
    }
}
