package com.norsato.zuoche.traffic.model;

import com.norsato.zuoche.traffic.Poi;

/**
 * One of the user's common places on the search screens' comment rows: the place is a saved POI.
 */
public class CommentItem {

	private final Poi poi;

	public CommentItem(Poi poi) {
		this.poi = poi;
	}

	public Poi getPoi() {
		return poi;
	}
}
