/*
 * Last step of the delayed cancel chain: sends the cancel_bubble command to the page script
 * through the parent's bridge.
 */
package com.velbevan.ezadsystem;

class CancelBubbleTask implements Runnable {
    final DelayedCancelBubble parent;

    CancelBubbleTask(DelayedCancelBubble delayedCancelBubble) {
        this.parent = delayedCancelBubble;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("cancel_bubble", null);
    }
}
