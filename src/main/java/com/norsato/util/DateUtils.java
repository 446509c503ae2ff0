package com.norsato.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar days between dates.
 */
public final class DateUtils {
	private DateUtils() {
	}

	/** The calendar days from the second date to the first: 1 when the first is tomorrow. */
	public static int daysBetween(Date date, Date from) {
		return (int) (dayNumber(date) - dayNumber(from));
	}

	public static boolean isSameDay(Date a, Date b) {
		return dayNumber(a) == dayNumber(b);
	}

	private static long dayNumber(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		long local = date.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return Math.floorDiv(local, 86400000L);
	}
}
