package com.norsato.zuoche.traffic;

import java.io.Serializable;

/**
 * A line found by part of its name (the server's courseMatch): its id, name and subject.
 */
public class CourseMatch implements Serializable {
	private final String id;
	private String name;
	private String subject;

	public CourseMatch(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
