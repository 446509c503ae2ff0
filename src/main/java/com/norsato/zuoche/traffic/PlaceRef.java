/*
 * Serializable place reference with public, mutable city, name and type fields.
 */
package com.norsato.zuoche.traffic;

import java.io.Serializable;

public class PlaceRef implements Serializable {
	public String city, name;
	public int type;

	public PlaceRef(String city, String name, int type) {
		this.city = city;
		this.name = name;
		this.type = type;
	}

	/**
	 * Example: city A, name B and type 2 give A-B2.
	 */
	public String toString() {
		return city + "-" + name + type;
	}
}
