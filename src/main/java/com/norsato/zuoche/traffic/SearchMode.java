/*
 * Stores one place search entry, created from a city and a kind, with a name, a point as a string,
 * an address, a district, a timestamp and an int mode flag. refresh stamps the timestamp, then
 * flushes and persists. markFlagged sets the flag to 1 and persists directly, leaving the
 * timestamp as it was.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

public class SearchMode extends AbstractPersistent {

	private String city;

	private Date timestamp;

	private String name;

	private String point;

	private String address;

	/** The place's district ("我的位置" for the user's own place), kept while the mode lives. */
	private String district;

	/**
	 * Set only in the constructor and read through getKind; there is no setter, so it stays fixed
	 * for the object's life.
	 */
	private int kind;

	private int modeFlag = 0;

	public SearchMode(CourseQuery sp, String city, int kind) {
		super(sp, city);
		this.kind = kind;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void refresh() {
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getName() {
		return name;
	}

	public String getPoint() {
		return point;
	}

	public void setModeFlag(int modeFlag) {
		this.modeFlag = modeFlag;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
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

	public int getKind() {
		return this.kind;
	}

	public boolean isFlagged() {
		// Only 1 counts as flagged; setModeFlag accepts any int.
		return 1 == modeFlag;
	}

	public void markFlagged() {
		this.modeFlag = 1;
		persistChanges();
	}
}
