/*
 * Draws the same top-left square as MensDay, (width+height)/11 on a side, but fills it with the
 * adapter's imageMensNext; weight stays 100.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;

public class MensPredictionDay extends MensDay {

	@Override
	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {
		Bitmap image = calendar.imageMensNext;
		Rect rcImage = new Rect(cellRect.left, cellRect.top, cellRect.left + (cellRect.width() + cellRect.height()) / 11, cellRect.top + (cellRect.width() + cellRect.height()) / 11);
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rcImage, null);
	}

}
