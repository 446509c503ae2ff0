package com.norsato;

/**
 * A name and what it names, e.g. a city's alias and the city.
 */
public final class NameEntry {
	public final Object key;
	public final Object city;

	public NameEntry(Object key, Object city) {
		this.key = key;
		this.city = city;
	}
}
