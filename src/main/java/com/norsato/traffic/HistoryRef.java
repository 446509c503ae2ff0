/*
 * Serializable pair of a stop id and a name. It is built from a CourseHistory's key id and token
 * value, or from a name alone with an empty id.
 */
package com.norsato.traffic;

import java.io.Serializable;

public final class HistoryRef implements Serializable {
	public final String stopId;
	public final String name;

	public HistoryRef(final CourseHistory ch) {
		name = ch.getTokenValue();
		stopId = ch.getKey().getId();
	}

	public HistoryRef() {
		stopId = name = "";
	}

	public HistoryRef(final String name) {
		stopId = "";
		this.name = name;
	}
}
