/*
 * Last step of the delayed cancel chain: sends the cancel_wall command to the page script through
 * the parent's bridge.
 */
package com.velbevan.ezadsystem;

class CancelWallTask implements Runnable {
    final DelayedCancelWall parent;

    CancelWallTask(DelayedCancelWall delayedCancelWall) {
        this.parent = delayedCancelWall;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("cancel_wall", null);
    }
}
