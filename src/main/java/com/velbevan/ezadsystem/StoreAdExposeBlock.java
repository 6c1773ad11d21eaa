/*
 * Task-queue callback that casts userInfo to StoreItems and passes it to exposeStoreItem. It
 * returns true unless the cast or the call throws.
 */
package com.velbevan.ezadsystem;

class StoreAdExposeBlock implements AdTaskQueue.Block {
	final AdExposer exposer;
	
	StoreAdExposeBlock(AdExposer exposer) {
		this.exposer = exposer;
	}

	@Override
	public boolean callback(AdTaskQueue.Task task) {
		boolean ret = false;
		
		try {
			StoreItems adItem = (StoreItems)task.userInfo;
			exposer.exposeStoreItem(adItem);
			ret = true;
		} catch(Exception e) {

		}
		
		return ret;
	}
}
