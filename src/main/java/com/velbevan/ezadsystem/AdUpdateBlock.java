/*
 * Task-queue callback that shows an update dialog from the task's UpdateInfo. It returns
 * showUpdateDialog's result, or false if the cast or the call throws.
 */
package com.velbevan.ezadsystem;

class AdUpdateBlock implements AdTaskQueue.Block {
	final AdExposer exposer;
	
	AdUpdateBlock(AdExposer ex) {
		this.exposer = ex;
	}

	@Override
	public boolean callback(AdTaskQueue.Task task) {
		boolean ret = false;
		
		try {			
			AdRequester.UpdateInfo info = (AdRequester.UpdateInfo)task.userInfo;
			ret = exposer.showUpdateDialog(info);
		} catch(Exception e) {

		}
		
		return ret;
	}
}
