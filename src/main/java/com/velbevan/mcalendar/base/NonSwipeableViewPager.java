/*
 * Returns false from both touch hooks, so no touch is handled. Pages change only through calls
 * such as setCurrentItem.
 */
package com.velbevan.mcalendar.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A pager that only changes pages from code.
 */
public class NonSwipeableViewPager extends ViewPager {
	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
