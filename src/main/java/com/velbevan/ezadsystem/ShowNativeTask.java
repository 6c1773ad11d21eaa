/*
 * Last step of the delayed show chain: sends the show_native command to the page script through
 * the parent's bridge.
 */
package com.velbevan.ezadsystem;

class ShowNativeTask implements Runnable {
    final DelayedShowNative parent;

    ShowNativeTask(DelayedShowNative delayedShowNative) {
        this.parent = delayedShowNative;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("show_native", null);
    }
}
