/*
 * start begins one download per URL, stores each result at that URL's index, and counts
 * completions in pending. The delegate is called once, when the count reaches zero.
 */
package com.velbevan.ezadsystem.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Downloads several images at once and reports once all are in; a missing or failed one is null.
 */
public final class AdBitmapRequest {
	public interface AdBitmapRequestDelegate {
		void onResult(AdBitmapRequest request);
	}

	private final Context context;
	private final String[] urls;
	private final Bitmap[] bitmaps;
	private final AdBitmapRequestDelegate delegate;
	private final Object userData;
	private int pending;

	public AdBitmapRequest(Context context, String[] urls, AdBitmapRequestDelegate delegate, Object userData) {
		this.context = context;
		this.urls = urls;
		this.bitmaps = new Bitmap[urls.length];
		this.delegate = delegate;
		this.userData = userData;
	}

	/**
	 * Call on the main thread; the delegate hears on it too.
	 */
	public void start() {
		// One extra count is held until the loop ends. This keeps downloads that finish during the
		// loop, and skipped URLs, from reaching zero early. For example, two URLs start the count
		// at 3, and the final done() removes the extra one.
		pending = urls.length + 1;
		for (int i = 0; i < urls.length; i++) {
			final int index = i;
			// A null or empty URL counts as done at once and leaves its slot null.
			if (urls[i] == null || urls[i].length() == 0) {
				done();
				continue;
			}
			new AdAsyncDownloader("bitmap", context, urls[i], new AdAsyncDownloader.AsyncDownloaderDelegate() {
				@Override
				public void onResult(AdAsyncDownloader d, boolean ok) {
					bitmaps[index] = ok ? d.getBitmap() : null;
					done();
				}
			}, null).start();
		}
		done();
	}

	private void done() {
		// With an empty URL array, pending starts at 1, so the final done() reports at once.
		if (--pending == 0 && delegate != null)
			delegate.onResult(this);
	}

	public Bitmap getBitmap(int index) {
		// An index out of range gives null instead of throwing.
		return index >= 0 && index < bitmaps.length ? bitmaps[index] : null;
	}

	public Object getUserData() {
		return userData;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
