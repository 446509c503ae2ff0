/*
 * Holds a serializable entry whose id is fixed at construction, with an optional extra string and
 * a name that is set later.
 */
package com.norsato.zuoche.traffic.model;

import java.io.Serializable;

public class NamedEntry implements Serializable {
	private String id;
	private String name;
	private String extra;

	/**
	 * The extra field stays null when this constructor is used.
	 */
	public NamedEntry(String id) {
		this.id = id;
	}

	public NamedEntry(String id, String extra) {
		this.id = id;
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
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

}
