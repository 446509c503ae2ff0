/*
 * Pairs a Course with its LineInfo. COMPARATOR orders items by stop count and puts missing or
 * invalid counts last.
 */
package com.norsato.ui.route;

import com.norsato.traffic.Course;
import com.norsato.traffic.LineInfo;

import java.util.Comparator;

/**
 * 班车实例项
 * 
 */
public final class CoachItem {
	/**
	 * 默认排序
	 */
	public static final Comparator COMPARATOR = new StopCountComparator();
	/**
	 * 班车
	 */
	public final Course course;
	/**
	 * 线信息
	 */
	public final LineInfo lineInfo;

	public CoachItem(Course c, LineInfo li) {
		this.course = c;
		this.lineInfo = li;
	}
}
