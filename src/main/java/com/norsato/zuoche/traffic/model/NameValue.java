/*
 * Holds a serializable name and value pair of strings.
 */
package com.norsato.zuoche.traffic.model;

import java.io.Serializable;

public class NameValue implements Serializable {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Joins the two with a bar, so name "a" and value "b" print as "a|b", and unset fields print
	 * as "null".
	 */
	public String toString() {
		return name + "|" + value;
	}

	public String getValue() {
		return value;
	}
}
