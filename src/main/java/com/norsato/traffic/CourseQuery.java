package com.norsato.traffic;

import java.io.Serializable;

/**
 * A line search: the city and the name typed, passed to the line screen under "object".
 */
public final class CourseQuery implements Serializable {
	public final String city;
	public final String name;
	public final int option;

	public CourseQuery(final String city, final String name, final int option) {
		this.city = city;
		this.name = name;
		this.option = option;
	}
}
