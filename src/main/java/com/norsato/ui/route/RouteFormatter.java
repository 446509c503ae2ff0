/*
 * Formats route values for display: minutes as HH:mm, fares from cents, and a direction label.
 */
package com.norsato.ui.route;

import com.norsato.traffic.Course;

import java.text.DecimalFormat;

public final class RouteFormatter {
	private static DecimalFormat fareFormat = new DecimalFormat("0.##");
	/**
	 * 格式化时间<br/>
	 * 格式如下：<br/>
	 * HH:mm<br/>
	 * 次日HH:mm
	 * 
	 * @param minutes -1，返回空串；&gt;1440，加前缀"次日"
	 */
	public static String formatTime(short minutes) {
		final String result;
		if (-1 == minutes) {
			result = "";
		} else {
			StringBuilder sb = new StringBuilder();
			// Example: 1500 minutes gives 次日 followed by 60 minutes, so "次日01:00"; exactly 1440 is
			// not adjusted and prints 24:00.
			if (minutes > 1440) {
				minutes -= 1440;
				sb.append("次日");
			}
			// HH:mm
			int hh = minutes / 60;
			int mm = minutes % 60;
			if (hh < 10)
				sb.append('0');
			sb.append(hh).append(':');
			if (mm < 10)
				sb.append('0');
			sb.append(mm);
			result = sb.toString();
		}
		return result;
	}
	public static String formatFare(int fareInCent) {
		final double fare = (fareInCent / 100.0d);
		final String result;
		// A negative value means the fare is charged by section; 250 cents prints 2.5 through the
		// 0.## pattern.
		if (fare < 0) {
			result = "分段收费";
		} else if (0 == fare) {
			result = "-";
		} else
			result = fareFormat.format(fare);
		return result;
	}
	/**
	 * @param c 班车
	 * @return 行驶方向
	 */
	public static String getDirectionLabel(Course c) {
		// 方向
		return ("往" + c.getLastStationName());
	}
}
