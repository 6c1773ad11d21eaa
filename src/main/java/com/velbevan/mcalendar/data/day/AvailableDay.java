/*
 * Draws the adapter's available image in a day cell; AvailableBeginDay and AvailableEndDay reuse
 * this layout with other bitmaps.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;
import com.bralatix.util.RectUtil;

public class AvailableDay extends Day {

	@Override
	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {
		Bitmap image = calendar.imageAvailable;
		// Width follows the cell and height follows the bitmap; placement is left to
		// RectUtil.bottomRect.
		Rect rcImage = RectUtil.bottomRect(cellRect, new Rect(0, 0, cellRect.width(), image.getHeight()));
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rcImage, null);
	}
}
