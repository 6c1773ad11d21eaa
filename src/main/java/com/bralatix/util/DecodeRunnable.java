/*
 * Decodes a local image file on the thread that runs it, then posts back to the handler's thread
 * to save the bitmap to the cache path and give it to the listener.
 */
package com.bralatix.util;

import android.graphics.Bitmap;
import android.os.Handler;

class DecodeRunnable implements Runnable { 
	private final String path;
	private final int maxWidth;
	private final Handler handler;
	private final String cachePath;
	private final ImageUtil.OnDecodeListener l;
	
	DecodeRunnable(String path, int maxWidth, Handler handler, String cachePath, ImageUtil.OnDecodeListener l) { 
		this.path = path;
		this.maxWidth = maxWidth;
		this.handler = handler;
		this.cachePath = cachePath;
		this.l = l;
	}
	@Override
	public void run() { 
		final Bitmap bitmap = ImageUtil.decodeImage(path, maxWidth);
		// Saving and the callback both run on the thread that owns the handler, so the listener is
		// called there; any exception the listener throws is swallowed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageUtil.saveBitmap(bitmap, cachePath);
				try	{l.onDecode(bitmap);} catch (Exception ex) {}
			}
		});
	} 
}
