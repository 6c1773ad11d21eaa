/*
 * Draws one cell of a month grid: a background for today and for a selected cell, the day number,
 * then icons for the date's events fetched from the shared CalendarAdapter. frame gives the cell's
 * position, and viewMonth, the month being shown, decides whether the date belongs to it.
 */
package com.velbevan.mcalendar.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velbevan.mcalendar.data.day.Day;
import com.velbevan.mcalendar.data.day.LoveDay;
import com.velbevan.mcalendar.data.day.MemoDay;
import com.velbevan.mcalendar.data.day.OvulationDay;
import com.velbevan.mcalendar.data.day.PillDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarDay {
	public Calendar date;
	/**
	 * 1-based month, compared with Calendar.MONTH + 1.
	 */
	public int viewMonth;
	public int weekDay;
	public RectF frame;
	public RectF rectParent;

	public boolean selected;

	public CalendarDay(Calendar date, int viewMonth, int weekDay, RectF frame, RectF rect) {
		this.date = date;
		this.viewMonth = viewMonth;
		this.weekDay = weekDay;
		this.frame = frame;
		this.rectParent = rect;
	}


	private GregorianCalendar today() {
		return new GregorianCalendar();
	}

	private boolean isToday() {
		GregorianCalendar c = today();

		return  c.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
				c.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
				c.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
	}

	public void draw(Canvas c) {
		String dayString = String.format(Locale.ENGLISH, "%d", date.get(Calendar.DAY_OF_MONTH));

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect();
		paint.getTextBounds(dayString, 0, dayString.length(), rect);
		RectF rcCell = new RectF(frame);

		if (isToday()) {
			Paint backPaint = new Paint();
			backPaint.setAntiAlias(true);
			backPaint.setColor(0xccdaf5ff);
			c.drawRect(rcCell, backPaint);
		}

		// Drawn after the today fill, so on a selected today the selection colour lies over it.
		if (selected) {
			Paint backPaint = new Paint();
			backPaint.setAntiAlias(true);
			backPaint.setColor(0xccfffbcd);
			c.drawRect(rcCell, backPaint);
		}


		int color;
		// Number size scales with the cell: a 120 px wide cell gives 30 px, or 20 px for a day
		// outside viewMonth.
		float fontSize = rcCell.width() / 4;

		if (viewMonth != date.get(Calendar.MONTH) + 1) {
			color = 0x90505050;
			fontSize = fontSize * 2 / 3;
		} else {
			if (weekDay == Calendar.SUNDAY)
				color = 0xFFFE5D85;
			else if (weekDay == Calendar.SATURDAY)
				color = 0xFF668CFF;
			else
				color = 0xFF505050;
		}

		paint.setColor(color);
		paint.setTextSize(fontSize);

		float x = rcCell.left + rcCell.width() / 15;
		// y is the text baseline, one font size plus a fifteenth of the height below the top, so
		// the number sits in the upper left corner.
		float y = rcCell.top + fontSize + rcCell.height() / 15;

		c.drawText(dayString, x, y, paint);

		// draw event days
		CalendarAdapter calendarAdapter = CalendarAdapter.instance();
		ArrayList<Day> arDays = calendarAdapter.dayEventsForDate(date, false);
		// No icons are drawn when the adapter returns null.
		if (arDays == null)
			return;

		int cxIcon = 0;

		Rect rectDay;

		boolean twoReverse = false;

		int nTop = (int)(frame.top + frame.height() - frame.height() / 3);
		int width = (int)(frame.width() / 3);
		int height = (int)(frame.height() / 3);

		int nCntLove = 0;
		for (Day day : arDays) {
			if (day instanceof LoveDay)
				nCntLove++;
		}

		for (Day day : arDays) {
			rectDay = new Rect((int)frame.left, (int)frame.top, (int)frame.right, (int)frame.bottom);
			if (day instanceof PillDay)
				continue;
			if (day instanceof MemoDay)
				continue;

			// Every event except pills and memos draws across the whole cell; an ovulation day
			// gets true when a love day shares the date.
			if (nCntLove > 0 && day instanceof OvulationDay)
				day.drawIcon(c, rectDay, calendarAdapter, true);
			else
				day.drawIcon(c, rectDay, calendarAdapter, false);
		}
		// Pill and memo icons go in a row along the bottom third, each a third of the cell wide:
		// for a 90 x 90 cell at (0, 0) the first gets (1, 60, 30, 90) and the second (31, 60, 60,
		// 90).
		for (Day day : arDays) {
			rectDay = new Rect((int)frame.left, (int)frame.top, (int)frame.right, (int)frame.bottom);
			if (day instanceof PillDay || day instanceof MemoDay) {
				int nLeft = (int) (cxIcon * width + frame.left);
				rectDay.set(nLeft + 1, nTop, nLeft + width, nTop + height);

				day.drawIcon(c, rectDay, calendarAdapter, twoReverse);
				cxIcon++;
			}
		}
	}
}
