/*
 * Immutable, serializable lookup key of city, name and type.
 */
package com.norsato.traffic;

import java.io.Serializable;

public final class PlaceKey implements Serializable {
	public final String city;
	public final String name;
	public final int type;

	public PlaceKey(final String city, final String name, final int type) {
		this.city = city;
		this.name = name;
		this.type = type;
	}

	@Override
	public final String toString() {
		// The type follows the name with no separator; for example, city A, name B and type 2 give
		// "A-B2".
		return new StringBuilder(String.valueOf(city)).append("-").append(name).append(type).toString();
	}
}
