/*
 * Stores one course search entry, created from a city, with a name, a timestamp and an int mode
 * flag where only 1 counts as flagged. refresh stamps the timestamp, then flushes and persists.
 * markFlagged sets the flag to 1 and persists without a flush or a new timestamp.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

public class CourseMode extends AbstractPersistent {

	private String city;

	private Date timestamp;

	private String name;

	private int modeFlag = 0;

	public CourseMode(CourseQuery sp, String city) {
		super(sp, city);
	}

	public void refresh() {
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}

	public String getCity() {
		return city;
	}

	public String getName() {
		return name;
	}

	public void setModeFlag(int modeFlag) {
		this.modeFlag = modeFlag;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getModeFlag() {
		return modeFlag;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public boolean isFlagged() {
		// setModeFlag accepts any int, but only 1 reads as flagged.
		return 1 == modeFlag;
	}

	public void markFlagged() {
		this.modeFlag = 1;
		persistChanges();
	}
}
