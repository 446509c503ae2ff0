/*
 * Orders Poi objects so that three fixed display names come first in a set order and the rest
 * follow by record date. Both arguments are cast to Poi, so any other element type throws
 * ClassCastException.
 */
package com.norsato.traffic;

import java.util.Comparator;
import java.util.Date;

/**
 * POI类比较器
 *
 */
final class PoiOrder implements Comparator {

	/***
	 * “我的家”、“我的公司”、“我的学校”依次排在最前，
	 * 其余按记录时间从新到旧排序，没有记录时间的排在后面。
	 */
	@Override
	public final int compare(Object a1, Object a2) {
		
		int result = 0;
		
		final Poi p1 = (Poi) a1;
		final Poi p2 = (Poi) a2;
		
		// Each named check returns at once, so two entries with the same fixed name compare as 0.
		// The date step is reached only when neither entry has one of the three names.
		if ("我的家".equals(p1.getDisplayName()))
			return "我的家".equals(p2.getDisplayName()) ? 0 : -1;
		
		if ("我的家".equals(p2.getDisplayName()))
			return 1;
		
		if ("我的公司".equals(p1.getDisplayName()))
			return "我的公司".equals(p2.getDisplayName()) ? 0 : -1;
		
		if ("我的公司".equals(p2.getDisplayName()))
			return 1;
		
		if ("我的学校".equals(p1.getDisplayName()))
			return "我的学校".equals(p2.getDisplayName()) ? 0 : -1;
		
		if ("我的学校".equals(p2.getDisplayName()))
			return 1;
		
		final Date d1 = p1.getRecordDate();
		final Date d2 = p2.getRecordDate();
		
		// Comparing d2 to d1 puts the later date first; two undated entries stay at 0.
		if (d1 != null && d2 == null) {
			result = -1;
		} else if (d1 == null && d2 != null) {
			result = 1;
		} else if (d1 != null && d2 != null) {
			result = d2.compareTo(d1);
		}
		
		return result;
	}
}
