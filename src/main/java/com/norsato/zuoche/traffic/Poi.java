/*
 * Stores one map place with a name, address, city, Place point, visibility, validity and start
 * times, and a remote flag. Its display text falls back step by step: getAddress returns the
 * address or else getContent, which builds text from city and name. setStartTime, setCity and
 * markValid call notifyChanged, markInvalid persists, and refresh only stamps the timestamp and
 * flushes. lookupArea asks the CourseQuery provider for a point by this place's key.
 */
package com.norsato.zuoche.traffic;

import geo.GeoPoint;
import geo.Place;
import app.cache.core.CodecUtil;

import com.norsato.mobile.persistence.RemotePersistent;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.system.SystemMarker;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

/**
 * 表示地图上的某一地点
 */
public class Poi extends AbstractPersistent implements RemotePersistent,
		SystemMarker {

	private Date validTime;

	private Date timestamp;

	private Date startTime;

	private Place point;

	private String name;


	private String address;


	private boolean visible;

	private String city;

	 
	private boolean remoteFlag = false;

	public Poi(CourseQuery sp, String key) {

		super(sp, key);
	}

	public String getCity() {
		return city;
	}

	@Override
	public void refresh() {
		timestamp = new Date();
		// Only flushChanges runs here; persistChanges is not called.
		flushChanges();
	}

	public boolean isVisible() {
		return visible;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object rhs) {

		if (this == rhs) {
			return true;
		}
		if (rhs instanceof Poi) {
			Poi gg = (Poi) rhs;
			// Poi arguments are equal when their keys' ids match; anything else goes to the
			// superclass equals.
			return getKey().getId().equals(gg.getKey().getId());
		}
		return super.equals(rhs);
	}

	/**
	 * 通过提供者查找对应的区域。
	 * 
	 * @return 找不到时为 GeoPoint.INVALID
	 */
	public GeoPoint lookupArea(int rr) {
		final CourseQuery ww = (CourseQuery) getProvider();

		GeoPoint area = ww.findPoint(getKey(), rr);
		if (area == null) {
			area = GeoPoint.INVALID;
		}
		return area;
	}

	public Date getValidTime() {

		return validTime;
	}

	public String getAddress() {
		if (CodecUtil.isNullOrEmpty(this.address)) {
			// With no address, getContent skips its own address step and builds the text from city
			// and name.
			return getContent();
		}
		return this.address;
	}

	public Place getPoint() {
		return point;
	}

	@Override
	public boolean isStale() {
		// Always false, whatever the timestamps hold.
		return false;
	}

	public void markInvalid() {
		validTime = null;
		// Clears validity and stores it at once, while markValid only notifies.
		persistChanges();
	}

	public void markValid() {

		validTime = new Date();
		notifyChanged();
	}

	public void setValidTime(Date validExpired) {
		validTime = validExpired;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		notifyChanged();
	}

	/** 设置开始时间，不通知变更 */
	public void setStartTimeRaw(Date startTime) {
		this.startTime = startTime;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
		notifyChanged();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoint(Place point) {
		this.point = point;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void copyFrom(Object rhs) {

		// Casts the argument, so a non-Poi throws ClassCastException, and then calls the Poi
		// overload.
		copyFrom((Poi) rhs);
		return;
	}

	public void setRemoteFlag(boolean remoteFlag) {
		this.remoteFlag = remoteFlag;
	}

	public boolean isRemoteFlag() {
		return remoteFlag;
	}

	public void setTimestamp(Date xy) {
		this.timestamp = xy;
	}

	/**
	 * The slot of a saved place on the search screens' comment rows: 0 home, 1 company, 2 school,
	 * 3 one of the user's own places. Favourites are stored without a slot, so each is an own place.
	 */
	public int getType() {
		return 3;
	}

	public String getName() {
		return name;
	}


	public String getContent() {
		// Worked cases with an empty address: city "Shanghai" and name "Gate A" give "Shanghai
		// Gate A", city alone gives the city, name alone gives the name, and neither gives "".
		if (!CodecUtil.isNullOrEmpty(this.address)) {
			return this.address;
		}
		if (CodecUtil.isNullOrEmpty(this.name)
				&& CodecUtil.isNullOrEmpty(this.city)) {
			return "";
		}
		if (CodecUtil.isNullOrEmpty(this.name)
				&& !CodecUtil.isNullOrEmpty(this.city)) {
			return this.city;
		}
		if (CodecUtil.isNullOrEmpty(this.city)
				&& !CodecUtil.isNullOrEmpty(name)) {
			return this.name;
		}
		return this.city + " " + this.name;
	}

	public void copyFrom(Poi rhs) {
	}

}
