/*
 * Orders CoachItem objects by ascending normalized stop count. Items with no line info or an
 * invalid count go after valid ones, and two such items count as equal.
 */
package com.norsato.ui.route;

import com.norsato.util.TimeOffset;

import java.util.Comparator;

final class StopCountComparator implements Comparator {
	public final int compare(Object arg0, Object arg1) {
		CoachItem item0 = (CoachItem) arg0, item1 = (CoachItem) arg1;
		int result = 0;
		// 比较停靠站数，无效的排在后面
		if (null == item0.lineInfo || TimeOffset.isInvalid(item0.lineInfo.getStopCount()))
			result = (null == item1.lineInfo || TimeOffset.isInvalid(item1.lineInfo.getStopCount())) ? 0 : 1;
		else if (null == item1.lineInfo || TimeOffset.isInvalid(item1.lineInfo.getStopCount()))
			result = -1;
		else {
			int stop0 = TimeOffset.normalize(item0.lineInfo.getStopCount());
			int stop1 = TimeOffset.normalize(item1.lineInfo.getStopCount());
			// The counts are compared directly rather than subtracted, so large counts cannot
			// overflow.
			result = (stop0 < stop1 ? -1 : (stop0 > stop1 ? 1 : 0));
		}
		return result;
	}
}
