/*
 * A stop on a Course, identified by its QualifiedName reference. Equality uses only that
 * reference, so two stops with the same reference are equal whatever their course, selection or
 * note. The display name is derived lazily from the reference suffix and cached. The Station is
 * looked up from the owning course on each call.
 */
package com.norsato.traffic;

import app.value.QualifiedName;

/**
 * 站点
 *
 */
public final class CourseStop {
	/**
	 * 当前站点所属的线路。
	 */
	public final Course course;
	/**
	 * 当前站点的位置标示
	 */
	public final QualifiedName stationRef;
	/**
	 * 当前站点是否被选中
	 */
	public boolean selected;
	
	public CourseStop(final Course course, final QualifiedName stationRef) {
		this.course = course;
		this.stationRef = stationRef;
	}
	
	/**
	 * 获取当前站点的名称，去掉末尾的“(地铁)”后缀
	 */
	public final String getName() {
		if (cachedName == null) {
			final String name = stationRef.getSuffix();
			final int i = name.indexOf("(地铁)");
			// The suffix is cut only when "(地铁)" first occurs exactly four characters from the
			// end; for example, "A(地铁)" becomes "A", while a name without it is kept whole.
			cachedName = (-1 != i) && (i == name.length() - 4) ? name.substring(0, name.length() - 4) : name;
		}
		return cachedName;
	}
	
	/**
	 * 从所属线路中获得该站点信息
	 */
	public final Station getStation() {
		return course.findStation(stationRef);
	}
	
	@Override
	public final String toString() {
		return stationRef.toString();
	}
	
	@Override
	public final boolean equals(final Object obj) {
		return (this == obj) || ((obj instanceof CourseStop) && stationRef.equals(((CourseStop) obj).stationRef));
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(final String note) {
		this.note = note;
	}
	
	private String cachedName;
	
	private String note;
}
