/*
 * Persistent record of a name and an integer type, built from a CourseQuery that is passed as the
 * only superclass argument; no accessor here persists or notifies.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

public class CourseItem extends AbstractPersistent {

	private String name;
	private int type;

	public CourseItem(CourseQuery source) {
		super(source);
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}
}
