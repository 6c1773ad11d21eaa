/*
 * Task-queue callback that casts the task's userInfo to an AdItem and exposes it. It returns false
 * if the cast or the exposure throws.
 */
package com.velbevan.ezadsystem;

class AdExposeBlock implements AdTaskQueue.Block {
	final AdExposer exposer;
	
	AdExposeBlock(AdExposer exposer) {
		this.exposer = exposer;
	}

	@Override
	public boolean callback(AdTaskQueue.Task task) {
		boolean ret = false;
		
		try {
			AdItem adItem = (AdItem)task.userInfo;
			exposer.exposeAdItem(adItem);
			ret = true;
		} catch(Exception e) {

		}
		
		return ret;
	}
}
