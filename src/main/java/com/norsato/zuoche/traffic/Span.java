/*
 * Serializable named range with int start and end; nothing keeps start at or below end, and both
 * read 0 until set.
 */
package com.norsato.zuoche.traffic;

import java.io.Serializable;

public class Span implements Serializable {
	private int end, start;
	private String name;

	public void setEnd(int end) {
		this.end = end;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
