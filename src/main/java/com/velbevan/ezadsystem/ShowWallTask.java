/*
 * Last step of the delayed show chain: sends the show_wall command to the page script through the
 * parent's bridge.
 */
package com.velbevan.ezadsystem;

class ShowWallTask implements Runnable {
    final DelayedShowWall parent;

    ShowWallTask(DelayedShowWall delayedShowWall) {
        this.parent = delayedShowWall;
    }

    @Override
    public void run() {
        this.parent.jsInterface.notifyScriptCommand("show_wall", null);
    }
}
