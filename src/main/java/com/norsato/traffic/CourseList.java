/*
 * Wraps a raw List of Course objects as an AbstractList. get casts each element to Course and size
 * delegates to the list, so a non-Course element fails only when it is read. The static of factory
 * stores the given list itself, and getCourses returns that same list. getStationNames turns the
 * list into key strings.
 */
package com.norsato.traffic;

import app.store.LazyValueList;

import java.util.AbstractList;
import java.util.List;

/**
 * <p>维护{@link Course}对象的集合，提供一些基本信息的读取方法；</p>
 * <p>该类比简单的List/Vector/ArrayList多提供了{@link #getStationNames()}方法，具体见注释。</p>
 */
public final class CourseList extends AbstractList {
	private List courses;
	
	private CourseList(final List courses) {
		this.courses = courses;
	}
	
	@Override
	public final Course get(final int i) {
		return (Course) courses.get(i);
	}
	
	@Override
	public final int size() {
		return courses.size();
	}
	
	/**
	 * <p>返回CourseList对象的静态套接方法。</p>
	 * <p>参数集合的元素须为{@link Course}对象。</p>
	 */
	public static CourseList of(final List list) {
		return new CourseList(list);
	}
	
	/** 返回当前维护的原始集合 */
	public final List getCourses() {
		return courses;
	}
	
	/**
	 * <p>返回当前维护集合的所有key集合</p>
	 * <p>如果集合不以StringListView为存储结构，则生成新的key集合返回；
	 * 否则直接调用StringListView的getKeys方法直接返回目地集合。</p>
	 */
	public final String[] getStationNames() {
		// A LazyValueList already holds its keys, so they are returned directly. Any other list is
		// walked once, and the toString of each Course key fills a new array; for example, three
		// courses give a three-element array.
		if (!(courses instanceof LazyValueList)) {
			String[] keys = new String[courses.size()];
			for (int i = 0; i < keys.length; i++)
				keys[i] = ((Course) courses.get(i)).getKey().toString();
			return keys;
		} else {
			return ((LazyValueList) courses).getKeys();
		}
	}
}
