/*
 * Base day marker: serializable with a memo, it draws nothing by default and reports weight 100
 * unless a subclass overrides it.
 */
package com.velbevan.mcalendar.data.day;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.velbevan.mcalendar.data.CalendarAdapter;

import java.io.Serializable;

public class Day implements Serializable {
	public String memo;

	public void drawIcon(Canvas canvas, Rect cellRect, CalendarAdapter calendar, boolean forTwin) {

	}

	public long weight() {
		return 100;
	}
}
