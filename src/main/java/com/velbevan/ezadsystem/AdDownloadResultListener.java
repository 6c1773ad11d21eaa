/*
 * Receives the end of an async image download and passes the AdItem kept as the downloader's user
 * data to exposer.sendNoti. The bitmap is passed only on success; a failed download still calls
 * sendNoti, with a null image.
 */
package com.velbevan.ezadsystem;

import com.velbevan.ezadsystem.util.AdAsyncDownloader;

class AdDownloadResultListener implements AdAsyncDownloader.AsyncDownloaderDelegate {
	final AdExposer exposer;
	
	AdDownloadResultListener(AdExposer exposer) {
		this.exposer = exposer;
	}

	@Override
	public void onResult(AdAsyncDownloader downloader, boolean success) {
		try {
			if(success && downloader.getUserData() != null) {
				exposer.sendNoti((AdItem)downloader.getUserData(), downloader.getBitmap(), null, null);
			} else {
				exposer.sendNoti((AdItem)downloader.getUserData(), null, null, null);
			}
		} catch(Exception e) {
			Common.log(e);
		}
	}
}
