/*
 * Orders CityItem rows by section: 附近, 历史 and 热门 come first in that order, then "@", then other
 * sections by String.compareTo, with "#" last; equal sections compare as 0.
 */
package com.norsato.ui.myview.sortlist;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		CityItem p1 = (CityItem) o1;
		CityItem p2 = (CityItem) o2;
		
		int result = 0;
		if ("附近".equals(p1.getSection()) && "附近".equals(p2.getSection())) {
		} else if ("附近".equals(p1.getSection())) {
			result = -1;
		} else if ("附近".equals(p2.getSection())) {
			result = 1;
		} else if ("历史".equals(p1.getSection()) && "历史".equals(p2.getSection())) {
		} else if ("历史".equals(p1.getSection())) {
			result = -1;
		} else if ("历史".equals(p2.getSection())) {
			result = 1;
		}else if ("热门".equals(p1.getSection()) && "热门".equals(p2.getSection())) {
		} else if ("热门".equals(p1.getSection())) {
			result = -1;
		} else if ("热门".equals(p2.getSection())) {
			result = 1;
		} else if (p1.getSection().equals(p2.getSection())) {
		} else if (p1.getSection().equals("@") || p2.getSection().equals("#")) {
			result = -1;
		} else if (p1.getSection().equals("#") || p2.getSection().equals("@")) {
			result = 1;
		} else {
			// Compares by character code, e.g. "A" against "C" gives -2.
			result = p1.getSection().compareTo(p2.getSection());
		}
		return result;
	}
}
