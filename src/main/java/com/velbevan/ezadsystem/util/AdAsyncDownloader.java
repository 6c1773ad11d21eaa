package com.velbevan.ezadsystem.util;

import android.content.Context;

import com.bralatix.util.AsyncDownloader;

/**
 * AsyncDownloader that gives its user data back and reports to a delegate of its own type.
 */
public class AdAsyncDownloader extends AsyncDownloader {
	public interface AsyncDownloaderDelegate {
		void onResult(AdAsyncDownloader downloader, boolean ok);
	}

	private final Object userData;

	public AdAsyncDownloader(String identifier, Context context, String url, final AsyncDownloaderDelegate delegate, Object userData) {
		super(identifier, context, url, new AsyncDownloader.AsyncDownloaderDelegate() {
			@Override
			public void onResult(AsyncDownloader d, boolean ok) {
				delegate.onResult((AdAsyncDownloader)d, ok);
			}
		}, userData);
		this.userData = userData;
	}

	public Object getUserData() {
		return userData;
	}
}
