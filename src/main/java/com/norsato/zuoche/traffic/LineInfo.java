/*
 * Plain data holder for one transit line: origin and destination names, name, id, type, and first
 * and last service times, each with its own getter and setter.
 */
package com.norsato.zuoche.traffic;

public class LineInfo {
	private String origin, destination, name, id, type;
	/**
	 * Stored as short, so callers must narrow an int time before calling setFirstTime or
	 * setLastTime; both read 0 until set.
	 */
	private short firstTime, lastTime;

	public void setFirstTime(short firstTime) {
		this.firstTime = firstTime;
	}

	public void setLastTime(short lastTime) {
		this.lastTime = lastTime;
	}

	public short getFirstTime() {
		return firstTime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public short getLastTime() {
		return lastTime;
	}

	public String getDestination() {
		return destination;
	}

	public String getOrigin() {
		return origin;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
