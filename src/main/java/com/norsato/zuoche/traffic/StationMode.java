/*
 * Stores one station search entry, created from a city, with a name, a timestamp and an int mode
 * flag where only 1 counts as flagged. markFlagged sets the flag only in memory; refresh stamps
 * the timestamp, then flushes and persists.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

public class StationMode extends AbstractPersistent {

	private Date timestamp;

	 
	private String city;

	private String name;

	 

	private int modeFlag = 0;

	public StationMode(CourseQuery sp, String city) {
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

	public void setModeFlag(int typeFlag) {
		this.modeFlag = typeFlag;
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
		return 1 == modeFlag;
	}

	public void markFlagged() {
		// Not persisted until refresh runs.
		this.modeFlag = 1;
	}
}
