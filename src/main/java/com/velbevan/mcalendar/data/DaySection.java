/*
 * An inclusive range between two Calendar instants; containment compares milliseconds, and any
 * null bound or argument gives false.
 */
package com.velbevan.mcalendar.data;

import java.io.Serializable;
import java.util.Calendar;

public class DaySection implements Serializable {
	public Calendar beginDay;
	public Calendar endDay;

	public boolean isContain(Calendar c) {
		return c != null && beginDay != null && endDay != null &&
				beginDay.getTimeInMillis() <= c.getTimeInMillis() && c.getTimeInMillis() <= endDay.getTimeInMillis();
	}

	public boolean valid() {
		return beginDay != null;
	}
}
