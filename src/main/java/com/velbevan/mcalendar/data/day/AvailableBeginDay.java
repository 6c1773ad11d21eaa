/*
 * Swaps AvailableDay's image for the adapter's begin image, sizing it the same way.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;
import com.bralatix.util.RectUtil;

public class AvailableBeginDay extends AvailableDay {

	@Override
	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {
		Bitmap image = calendar.imageAvailableBegin;
		// Target is cell width by bitmap height, so the image stretches horizontally;
		// RectUtil.bottomRect places it in the cell.
		Rect rcImage = RectUtil.bottomRect(cellRect, new Rect(0, 0, cellRect.width(), image.getHeight()));
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rcImage, null);
	}

}
