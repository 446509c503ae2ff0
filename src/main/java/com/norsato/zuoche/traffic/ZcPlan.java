/*
 * Persistent plan record built on AbstractPersistent, holding start, via and destination details,
 * counts, a mode and three dates. markCreated, markFinished and reopen each stamp or clear a date
 * and then call persistChanges, while plain setters only change fields in memory. equals
 * identifies plans by the escaped id of their key, and copyFrom copies the route fields of one
 * plan into another.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.system.SystemMarker;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

public class ZcPlan extends AbstractPersistent implements SystemMarker {
	private String startCode, start, viaName, endCode, destination, startCity;
	private String content;
	private String startName;
	private Date endTime, createTime;
	/**
	 * setDate, setDateValue and setPlanDate all write this one field.
	 */
	private Date date;
	private int time, count, mode;
	private int transferCount;

	public ZcPlan(CourseQuery objectContainer, String escapedId) {
		super(objectContainer, escapedId);
	}

	public void setStartCode(String s) {
		startCode = s;
	}

	public String getStartCode() {
		return startCode;
	}

	public void setStart(String s) {
		start = s;
	}

	public int getCount() {
		return count;
	}

	public void setStartCity(String s) {
		startCity = s;
	}

	public int getTransferCount() {
		return transferCount;
	}

	public void setViaName(String s) {
		viaName = s;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setEndCode(String endCode) {
		this.endCode = endCode;
	}

	public String getViaName() {
		return viaName;
	}

	public String getEndCode() {
		return endCode;
	}
	
	/**
	 * Stamps createTime with the current time, then runs flushChanges and persistChanges in that
	 * order; markFinished and reopen call only persistChanges.
	 */
	public void markCreated(){
		createTime = new Date();
		flushChanges();
		persistChanges();
	}

	/**
	 * Copies start, start code, start name, destination, end time, plan date and via name; a null
	 * source changes nothing, and end code, city, counts, mode, time, content and createTime stay
	 * as they were.
	 */
	public void copyFrom(ZcPlan src) {
		if (src != null) {
			setStart(src.getStart());
			setStartCode(src.getStartCode());
			setStartName(src.getStartName());
			setDestination(src.getDestination());
			setEndTime(src.getEndTime());
			setPlanDate(src.getDate());
			setViaName(src.getViaName());
		}
	}
	
	public void markFinished(){
		endTime = new Date();
		persistChanges();
	}

	/**
	 * Null and non-ZcPlan objects are rejected first; two distinct instances are equal when their
	 * keys' escaped ids are equal.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ZcPlan))
			return false;
		if (this == obj)
			return true;
		return getKey().getEscapedId().equals(
				((ZcPlan) obj).getKey().getEscapedId());
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public int getMode() {
		return mode;
	}

	public String getStart() {
		return start;
	}

	public String getStartName() {
		return startName;
	}

	public int getTime() {
		return time;
	}
	
	public Date getEndTime(){
		return endTime;
	}

	public void setEndTime(Date date){
		this.endTime = date;
	}
	
	public void setDateValue(Date v) {
		date = v;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPlanDate(Date planDate) {
		this.date = planDate;
	}

	public void setTransferCount(int transferCount) {
		this.transferCount = transferCount;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * A plan counts as finished when endTime is set, so copyFrom from a finished plan also marks
	 * the target finished, and reopen undoes this by clearing endTime.
	 */
	public boolean isFinished() {
		return this.endTime != null;
	}

	public void reopen() {
		this.endTime = null;
		persistChanges();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public void setTime(int duration) {
		this.time = duration;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}

}
