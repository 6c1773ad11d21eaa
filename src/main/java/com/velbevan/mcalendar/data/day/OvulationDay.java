/*
 * Draws the ovulation image like LoveDay: a square of (width+height)*7/30, scaled to 6/10 when
 * forTwin.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;
import com.bralatix.util.RectUtil;

public class OvulationDay extends Day {

	@Override
	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {
		Bitmap image = calendar.imageOvulation;
		Rect rcImage;
		int baseSize = (cellRect.width() + cellRect.height()) * 7 / 30;
		if (forTwin) {
			// In twin mode this passes 0.9, 0.1 to RectUtil.translationRect, where LoveDay passes
			// 0.1, 0.1, so a twin cell gives the two icons different fractions.
			rcImage = RectUtil.translationRect(cellRect,
					new Rect(0, 0, baseSize * 6 / 10, baseSize * 6 / 10), 0.9, 0.1);
		} else {
			rcImage = RectUtil.translationRect(cellRect, 
					new Rect(0, 0, baseSize, baseSize), 0.5, 0.5);
		}
		// Filtering and anti-aliasing smooth the downscaled bitmap.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rcImage, paint);
	}
}
