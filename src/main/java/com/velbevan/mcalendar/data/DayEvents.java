/*
 * A list of Day events for one date that keeps at most one event of each class when filled through
 * addEvent; lookups and removal match by class, subclasses included.
 */
package com.velbevan.mcalendar.data;

import com.velbevan.mcalendar.data.day.Day;

import java.util.ArrayList;

public class DayEvents extends ArrayList<Day> {
	public DayEvents() {

	}

	public boolean isContain(Class<?> c) {
		for (int i = 0; i < size(); i++) {
			Day day = get(i);
			if (c.isInstance(day))
				return true;
		}
		return false;
	}

	public void addEvent(Day event) {
		if (!isContain(event.getClass()))
			add(event);
	}

	public void removeEvent(Class<?> c) {
		for (int i = 0; i < size(); i++) {
			Day day = get(i);
			if (c.isInstance(day)) {
				// Only the first matching event is removed.
				remove(i);
				break;
			}
		}
	}
}
