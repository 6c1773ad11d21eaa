/*
 * Static date helpers that treat Calendar values as whole days: conversion to and from a
 * year-month-day integer, day arithmetic and comparison, and formatting.
 */
package com.velbevan.mcalendar.data;

import com.bralatix.util.StringUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayUtil {
	public static int dayLength(Calendar date1, Calendar date2) {
		// Counts whole 24-hour spans between the instants, truncated toward zero, so 47 hours
		// gives 1 and a backward span gives a negative count.
		return (int)((date2.getTimeInMillis() - date1.getTimeInMillis()) / (24 * 3600 * 1000));
	}

	public static int number(Calendar date) {
		return date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DATE);
	}

	/**
	 * day is a long, so the millisecond product is computed in long; the result is a new calendar
	 * in the default time zone, and null in gives null out.
	 */
	public static Calendar nextDay(Calendar date, long day) {
		Calendar c;

		if (date == null)
			c = null;
		else {
			c = new GregorianCalendar();
			c.setTimeInMillis(date.getTimeInMillis() + day * 24 * 3600 * 1000);
		}

		return c;
	}

	public static Calendar dateWithNumber(Integer dateNumber) {
		// Splits the integer made by number(); its month digits are 1-based, hence month - 1 for
		// set.
		int day = dateNumber;
		int year = day / 10000;
		int month = (day % 10000) / 100;
		int d = (day % 10000) % 100;

		Calendar date = new GregorianCalendar();
		date.set(year, month - 1, d);
		nomalize(date);

		return date;
	}

	/**
	 * Compares calendar days only; the time of day is ignored.
	 */
	public static int compare(Calendar date1, Calendar date2) {
		int n1 = date1.get(Calendar.YEAR) * 10000 + (date1.get(Calendar.MONTH) + 1) * 100 + date1.get(Calendar.DATE);
		int n2 = date2.get(Calendar.YEAR) * 10000 + (date2.get(Calendar.MONTH) + 1) * 100 + date2.get(Calendar.DATE);
		if (n1 < n2)
			return -1;
		else if (n1 == n2)
			return 0;
		else
			return 1;
	}

	public static String toString(Calendar date) {
		return String.format("%d-%d-%d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
	}

	public static String toString2(Calendar date) {
		return String.format("%d-%02d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
	}

	public static String toStringLocale(Calendar date) {
		DateFormat format2 = DateFormat.getDateInstance(DateFormat.MEDIUM);
		return StringUtil.trim(format2.format(date.getTime()), ".");
	}

	/**
	 * Fixes the clock at 01:00:00.000 while keeping the date, so normalized dates of different
	 * days differ by whole days apart from daylight-saving shifts.
	 */
	public static void nomalize(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 1);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
