/*
 * Holds a minute offset and formats minute counts as hh:mm text, adding a day prefix past 24 hours
 * and printing "-" for anything below minus one day. UNSET carries such a value.
 */
package com.norsato.util;

import java.util.Date;
import java.util.TimeZone;

public class TimeOffset {
	private static int systemRawOffsetMillis = TimeZone.getDefault().getRawOffset();

	private static int systemOffsetMinutes = systemRawOffsetMillis / (60 * 1000);

	private static Date epoch = new Date(0);

	private static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
	
	private static TimeZone gmt8Zone = TimeZone.getTimeZone("GMT+8:00");

	private static TimeOffset ZERO_OFFSET = new TimeOffset(0);

	private static TimeOffset offset4Hours = new TimeOffset(4 * 60);

	private static TimeOffset offset12Hours = new TimeOffset(12 * 60);

	public static final TimeOffset UNSET = new UnsetTimeOffset();

	public final int minutes;

	/**
	 * Anything below -1440 means no value; the package-private constructor uses -4096 for this.
	 */
	public static boolean isInvalid(int minutes) {
		return minutes < -(24 * 60);
	}

	TimeOffset() {
		this(-4096);
	}

	private TimeOffset(int minutes) {
		this.minutes = minutes;
	}

	@Override
	public String toString() {
		return appendTo(new StringBuilder(5), minutes).toString();
	}

	/**
	 * Wraps into 0 to 1440 inclusive; for example, -90 gives 1350 and 3000 gives 120.
	 */
	public static int normalize(int minutes) {
		if (minutes < 0) {
			do {
				minutes += (24 * 60);
			} while (minutes < 0);

		} else if (minutes > (24 * 60)) {
			do {
				minutes -= (24 * 60);
			} while (minutes > (24 * 60));
		}
		return minutes;
	}

	public static StringBuilder appendTo(StringBuilder sb, int minutes) {
		if (isInvalid(minutes)) {
			sb.append(UNSET.toString());
		} else {
			// For example, 3000 gives "第3日02:00", 1500 gives "次日01:00", exactly 1440 stays "24:00"
			// and -90 gives "-01:30".
			if (minutes >= 2 * 24 * 60) {
				sb.append("第").append((minutes / (24 * 60) + 1)).append("日");
				minutes = minutes % (24 * 60);
			} else if (minutes > (24 * 60)) {
				minutes -= (24 * 60);
				sb.append("次日");
			}
			if (minutes < 0) {
				sb.append('-');
				minutes = -minutes;
			}
			int diff = minutes / 60;
			if (diff > -10 && diff < 10) {
				sb.append('0');
			}
			sb.append(diff);
			sb.append(':');
			diff = Math.abs(minutes % 60);
			if (diff > -10 && diff < 10) {
				sb.append('0');
			}
			sb.append(diff);
		}
		return sb;
	}
}
