/*
 * A ViewPager with only the constructor used when it is inflated from XML; it adds no behaviour of
 * its own.
 */
package com.velbevan.mcalendar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The month pager of f_calendar.
 */
public class CalendarPager extends ViewPager {
	public CalendarPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
