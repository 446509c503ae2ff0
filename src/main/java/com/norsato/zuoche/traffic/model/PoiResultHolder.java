package com.norsato.zuoche.traffic.model;

import com.norsato.zuoche.traffic.SearchResult;

/**
 * Hands one POI search result, with the city it was searched in, from a search task's background
 * thread to its progress update.
 */
public class PoiResultHolder {

	private final String city;
	private final SearchResult result;

	public PoiResultHolder(String city, SearchResult result) {
		this.city = city;
		this.result = result;
	}

	/** Null when the search failed. */
	public SearchResult getResult() {
		return result;
	}
}
