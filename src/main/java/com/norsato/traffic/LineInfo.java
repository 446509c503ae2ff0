/*
 * Mutable, serializable bean describing a line: its name, description, code, stop list, first and
 * last times, stop count and interval, each reached through plain accessors. No value is checked
 * or linked to another. The code field has a setter but no getter here.
 */
package com.norsato.traffic;

import java.io.Serializable;
import java.util.List;

public class LineInfo implements Serializable {
	//线路名称
	private String name;
	//描述
	private String description;
	/**
	 * 线路代码
	 */
	private String code;

	/**
	 * 经过站点
	 */
	private List stops;

	private int firstTime;

	private int lastTime;

	/**
	 * 站点总数
	 */
	private int stopCount;

	private int interval;

	public final int getFirstTime() {
		return firstTime;
	}

	public final void setFirstTime(final int firstTime) {
		this.firstTime = firstTime;
	}

	public final int getLastTime() {
		return lastTime;
	}

	public final void setLastTime(final int lastTime) {
		this.lastTime = lastTime;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final void setCode(final String code) {
		this.code = code;
	}

	public final int getStopCount() {
		return stopCount;
	}

	/**
	 * Nothing keeps this equal to stops.size(); it holds whatever value was last set.
	 */
	public final void setStopCount(final int stopCount) {
		this.stopCount = stopCount;
	}

	public final int getInterval() {
		return interval;
	}

	public final void setInterval(final int interval) {
		this.interval = interval;
	}

	public final List getStops() {
		return stops;
	}

	public final void setStops(final List stops) {
		this.stops = stops;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(final String description) {
		this.description = description;
	}
}
