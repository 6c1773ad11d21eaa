/*
 * Draws the memo image centred horizontally and bottom-aligned at four fifths of the cell width,
 * keeping the bitmap's aspect ratio; weight is 2.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;

public class MemoDay extends Day {

	@Override
	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {
		Bitmap image = calendar.imageMemo;
		int leftLen = cellRect.width() / 5;
		int w = cellRect.width() - leftLen;
		// A width of 100 gives leftLen 20 and w 80; a 160x40 bitmap then gets h 20 and x at
		// left+10, with its bottom on the cell's bottom edge.
		int h = w * image.getHeight() / image.getWidth();
		int x = cellRect.left + (cellRect.width() - w) / 2;
		int y = cellRect.top + (cellRect.height() - h);
		Rect rcImage = new Rect(x, y, x + w, y + h);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rcImage, paint);
	}

	@Override
	public long weight() {
		return 2;
	}
}
