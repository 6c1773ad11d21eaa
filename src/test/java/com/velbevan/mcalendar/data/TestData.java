package com.velbevan.mcalendar.data;

import android.content.Context;

/** CalendarAdapter is a process-wide singleton: each test starts it on its own fresh databases. */
public class TestData {
	public static CalendarAdapter restart(Context context) {
		CalendarAdapter ca = CalendarAdapter.instance();
		ca._periodsData = null;
		ca._eventData = null;
		ca.setContext(context);
		ca.load();
		return ca;
	}
}
