/*
 * Recent-destination record with name, address, district and city strings and a sortOrder that
 * starts at 0, built from a CourseQuery and a name that are both handed to the superclass. Every
 * setter only assigns its field. The timestamp field has a getter but no setter or touch method in
 * this class.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

/**
 * 最近查询过的目的地
 */
public class SearchDestMode extends AbstractPersistent {

	private String name;
	private String address;
	private String district;
	private String city;
	private Date timestamp;

	/**
	 * 用于排序搜索历史记录项
	 */
	private int sortOrder = 0;

	/**
	 * The name argument goes only to the superclass; the name field starts null and is set
	 * separately through setName.
	 */
	public SearchDestMode(CourseQuery source, String name) {
		super(source, name);
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final int getSortOrder() {
		return sortOrder;
	}
	
	public final void setCity(String city){
		this.city = city;
	}
	
	public final String getCity(){
		return this.city;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDistrict() {
		return district;
	}

	public final void setDistrict(String district) {
		this.district = district;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

}
