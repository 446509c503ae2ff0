/*
 * Formats a minute of the day as HH:mm, with a next-day prefix past midnight, and formats prices
 * given in cents as yuan text.
 */
package com.norsato.ui.app;

import java.text.DecimalFormat;

public class Formatter {
	static final DecimalFormat priceFormat = new DecimalFormat("0.##");

	public static String formatMinutes(short minutes) {
		if (-1 == minutes) {
			return "";
		}
		final StringBuilder text = new StringBuilder();
		// For example, 1500 becomes 60 with the next-day prefix, giving 01:00. Exactly 1440 is not
		// shifted and prints 24:00.
		if (minutes > 24 * 60) {
			minutes -= 24 * 60;
			text.append("次日");
		}
		final int hour = minutes / 60;
		final int minute = minutes % 60;
		if (hour < 10) {
			text.append('0');
		}
		text.append(hour).append(':');
		if (minute < 10)
			text.append('0');
		return text.append(minute).toString();
	}
	
	public static String formatPrice(int money){
		// For example, 1250 gives 12.5 yuan; negative amounts and zero get fixed labels instead.
		final double price = money / 100.0;
		if (price < 0)
			return "分段收费";
		if (price == 0)
			return "-";
		return priceFormat.format(price) + "元";
	}
}
