/*
 * Exposes one ad item, then records its cid as exposed in the tracker; if exposing throws, nothing
 * is recorded.
 */
package com.velbevan.ezadsystem;

class ExposeTask implements Runnable {

    final AdExposer exposer;
    private final AdItem item;

    ExposeTask(AdExposer exposer, AdItem item) {
        this.exposer = exposer;
        this.item = item;
    }

    @Override
    public void run() {
        exposer.exposeAdItem(item);
        AdManager.instance().getTracker().markExposed(item.cid);
    }
}
