/*
 * Holds a search's status code and a raw list of points of interest; isActive is true only when
 * status equals 1, so the default 0 counts as inactive.
 */
package com.norsato.zuoche.traffic;

import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.List;

public class SearchResult {
	private int status;
	private List pois;
	
	public SearchResult(CourseQuery cl){
		
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List getPois() {
		return pois;
	}
	
	public int getStatus() {
		return status;
	}

	public boolean isActive() {
		return this.status == 1;
	}

	public void setPois(List pois) {
		this.pois = pois;
	}
}
