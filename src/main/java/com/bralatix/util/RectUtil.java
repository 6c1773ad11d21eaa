/*
 * Places a client-sized rectangle inside a container, or grows a float rectangle.
 */
package com.bralatix.util;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {
	public static Rect translationRect(Rect rc, Rect rcClient, double xr, double yr) {
		// The ratios choose a point in the spare room: 0 is left or top, 1 is right or bottom. For
		// example, rc left 0 width 100, client width 20 and xr 0.5 give x 40.
		int x = rc.left + (int) ((float) (rc.width() - rcClient.width()) * xr);
		int y = rc.top + (int) ((float) (rc.height() - rcClient.height()) * yr);

		return new Rect(x, y, x + rcClient.width(), y + rcClient.height());
	}
	
	public static Rect bottomRect(Rect rc, Rect rcClient) {
		// Centred horizontally and flush with the bottom edge.
		int x = rc.left + (rc.width() - rcClient.width()) / 2;
		int y = rc.top + (rc.height() - rcClient.height());
		return new Rect(x, y, x + rcClient.width(), y + rcClient.height());
	}
	
	public static RectF inflateRect(RectF rc, float xx, float yy) {
		float x = rc.left - xx;
		float y = rc.top - yy;
		return new RectF(x, y, x + rc.width() + xx * 2, y + rc.height() + 2 * yy);
	}
}
