/*
 * Holds one candidate route: an id fixed at construction, a start name and code, a list of
 * segments, and three durations for riding, walking and waiting.
 */
package com.norsato.zuoche.traffic;

import java.util.List;

public class Route {
	private String start, startCode, id;
	/**
	 * Raw List with no element type, so callers cast on read; getSegments returns the very list
	 * that was set, so changes made by either side are shared.
	 */
	private List segments;
	private int rideTime, walkTime, waitTime;

	public Route(String id) {
		this.id = id;
	}

	public void setStartCode(String startCode) {
		this.startCode = startCode;
	}

	public String getStartCode() {
		return startCode;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setRideTime(int duration) {
		this.rideTime = duration;
	}

	public void setWaitTime(int duration) {
		this.waitTime = duration;
	}

	public void setWalkTime(int duration) {
		this.walkTime = duration;
	}

	public String getId() {
		return id;
	}

	public String getStart() {
		return start;
	}

	public void setSegments(List segments) {
		this.segments = segments;
	}

	public int getRideTime() {
		return rideTime;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public int getWalkTime() {
		return walkTime;
	}

	public List getSegments() {
		return segments;
	}

}
