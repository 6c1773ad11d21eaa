/*
 * Keeps a process-wide, in-memory cache of downloaded bitmaps keyed by URL, plus the delegates
 * waiting on each URL. add() records a bitmap and keeps the cache at 50 entries in order of last
 * addition. onResult takes a finished download, removes its waiting delegates, caches the bitmap
 * on success and tells each waiter the outcome.
 */
package com.bralatix.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageContainer implements AsyncDownloader.AsyncDownloaderDelegate {
	private static ImageContainer _instance = new ImageContainer();
	public static ImageContainer instance() {
		return _instance;
	}
	public boolean memoryCache = true;
	public void setMemoryCache(boolean b) { memoryCache = b; }
	private HashMap<String, Bitmap> _images = new HashMap<String, Bitmap>();
	private ArrayList<String> _imageKeys = new ArrayList<String>();
	private HashMap<String, ArrayList<ImageContainerDelegate>> _delegates = new HashMap<String, ArrayList<ImageContainerDelegate>>();
	
	public interface ImageContainerDelegate {
		void onReceived(String url, Bitmap bitmap);
		void onError(String url);
	}
	
	public void add(String url, Bitmap bitmap) {
		synchronized (this) {
			_images.remove(url);
			_images.put(url, bitmap);
			// Removing then appending moves a re-added URL to the end, so eviction at index 0
			// drops the URL added least recently; the 51st distinct URL evicts the first.
			_imageKeys.remove(url);
			_imageKeys.add(url);
			// keep at most 50 images, dropping the oldest
			if (_imageKeys.size() > 50) {
				_images.remove(_imageKeys.get(0));
				_imageKeys.remove(0);
			}
		}		
	}
	@Override
	public void onResult(AsyncDownloader downloader, boolean isOK) {
		// Delegates are called while this lock is held; the nested add() works because Java
		// monitors are reentrant.
		synchronized (this) {
			ArrayList<ImageContainerDelegate> arr = _delegates.get(downloader.getURL());
			if (arr == null)
				return;
			// Waiters are removed before notifying, so a second result for the same URL finds none
			// and returns.
			_delegates.remove(downloader.getURL());
			if (isOK) {
				Bitmap bm = downloader.getBitmap();
				add(downloader.getURL(), bm);
				for (ImageContainerDelegate delegate : arr) {
					if (delegate != null) {
						delegate.onReceived(downloader.getURL(), bm);
					}
				}
			} else {
				for (ImageContainerDelegate delegate : arr) {
					if (delegate != null)
						delegate.onError(downloader.getURL());
				}
			}
		}
	}
}
