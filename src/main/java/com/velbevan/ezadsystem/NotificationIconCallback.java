/*
 * Receives the downloaded notification bitmaps and passes them to AdExposer.sendNoti with the ad
 * item stored as the request's user data.
 */
package com.velbevan.ezadsystem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.velbevan.ezadsystem.util.AdBitmapRequest;

class NotificationIconCallback implements AdBitmapRequest.AdBitmapRequestDelegate {
	final AdExposer exposer;
	
	NotificationIconCallback(AdExposer exposer) {
		this.exposer = exposer;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onResult(AdBitmapRequest req) {
		Bitmap icon = null;
		Bitmap largeIcon = req.getBitmap(1);
		if (largeIcon != null) {
			// Scales to a square two thirds of the platform large icon width; for example, a 64 px
			// width gives 42 px. If scaling fails, the unscaled bitmap is kept, and the small icon
			// is always passed as null.
			int size = exposer.context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width)*2/3;
			try {
				largeIcon = AdBitmapRequest.scaleBitmap(largeIcon, size, size);
			} catch (Exception e) {}
		}
		exposer.sendNoti((AdItem)req.getUserData(), icon, req.getBitmap(0), largeIcon);
	}
}
