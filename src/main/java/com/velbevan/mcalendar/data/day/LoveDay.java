/*
 * Draws the adapter's love image as a square sized from the cell, shrunk when forTwin, and reports
 * weight 10.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;
import com.bralatix.util.RectUtil;

public class LoveDay extends Day {

	@Override
	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {
		Bitmap image = calendar.imageLove;
		Rect rcImage;
		// The base side is 7/30 of width plus height: a 90x90 cell gives 42, and twin mode gives
		// 25 through the 6/10 factor.
		int baseSize = (cellRect.width() + cellRect.height()) * 7 / 30;
		if (forTwin) {
			rcImage = RectUtil.translationRect(cellRect,
					new Rect(0, 0, baseSize * 6 / 10, baseSize * 6 / 10), 0.1, 0.1);
		} else {
			rcImage = RectUtil.translationRect(cellRect, 
					new Rect(0, 0, baseSize, baseSize), 0.5, 0.5);
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// A null source rect draws the whole bitmap, scaled with filtering into rcImage.
		canvas.drawBitmap(image, null, rcImage, paint);
	}

	@Override
	public long weight() {
		return 10;
	}
}
