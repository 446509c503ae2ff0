/*
 * Holds a time and a list of items for that time.
 */
package com.norsato.zuoche.traffic.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Schedule {
	private List items;
	private Date time;

	public List getItems() {
		// The list is created on first access, so callers never get null and can add to it
		// directly.
		if (items == null) {
			items = new ArrayList();
		}
		return items;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
