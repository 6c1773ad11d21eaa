/*
 * Last step of the delayed show chain: sends the show_bubble command to the page script through
 * the parent's bridge.
 */
package com.velbevan.ezadsystem;

class ShowBubbleTask implements Runnable {
    final DelayedShowBubble parent;

    ShowBubbleTask(DelayedShowBubble delayedShowBubble) {
        this.parent = delayedShowBubble;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("show_bubble", null);
    }
}
