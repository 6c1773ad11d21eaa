/*
 * Last step of the delayed show chain: sends the show_dialog command to the page script through
 * the parent's bridge.
 */
package com.velbevan.ezadsystem;

class ShowDialogTask implements Runnable {
    final DelayedShowDialog parent;

    ShowDialogTask(DelayedShowDialog delayedShowDialog) {
        this.parent = delayedShowDialog;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("show_dialog", null);
    }
}
