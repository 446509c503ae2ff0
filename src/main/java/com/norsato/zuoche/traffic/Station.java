/*
 * Stores one transit stop with its code, name, address, city, Place point and a timestamp set when
 * the object is made. Its text falls back in steps: getAddress returns the address or else
 * getContent, which builds text from city and name. setStationCode notifies a change, while the
 * other setters only assign. lookupArea asks the CourseQuery provider for a point by this stop's
 * key.
 */
package com.norsato.zuoche.traffic;

import geo.GeoPoint;
import geo.Place;
import app.cache.core.CodecUtil;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

/**
 * 站台
 */
public class Station extends AbstractPersistent {

	/** 时间戳 */
	private Date timestamp = new Date();

	/** 车站代码 */
	private String stationCode;

	private Place point;

	private String city;

	/**
	 * 站台名称
	 */
	private String name;


	private String address;

	public Station(CourseQuery sp, String code1) {

		super(sp, code1);
	}

	public void setPoint(Place point) {
		this.point = point;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 通过提供者查找对应的区域，找不到时为 GeoPoint.INVALID
	 */
	public GeoPoint lookupArea(int rr) {
		final CourseQuery ww = (CourseQuery) getProvider();

		GeoPoint area = ww.findPoint(getKey(), rr);
		if (area == null) {
			// A null from the provider becomes GeoPoint.INVALID, so callers always get a point
			// back.
			area = GeoPoint.INVALID;
		}
		return area;
	}

	public String getCity() {
		return city;
	}

	public String getContent() {
		// Worked cases with an empty address: city "Beijing" and name "North Gate" give "Beijing
		// North Gate", only one of them gives that one, and neither gives "".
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
		return city + " " + this.name;
	}

	public String getName() {
		return name;
	}

	public Place getPoint() {
		return point;
	}

	public void setStationCode(String stationCode2) {
		this.stationCode = stationCode2;
		// The only setter here that calls notifyChanged.
		this.notifyChanged();
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getStationCode() {
		return this.stationCode;
	}

	public String getAddress() {
		if (CodecUtil.isNullOrEmpty(this.address)) {
			return getContent();
		}
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setName(String name) {
		this.name = name;
	}

}
