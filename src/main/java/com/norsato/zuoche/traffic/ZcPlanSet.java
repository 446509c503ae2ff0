/*
 * Result set of a route query between an origin and a destination. It holds a raw List of routes,
 * a count, direct and shared-bus flags, and stop id and stop name arrays. Most fields have only
 * setters, while origin, destination, routes and timestamp can also be read. The timestamp has two
 * setters that differ: touchTimestamp sets it to now and then calls persistChanges and
 * notifyChanged, and setTimestamp assigns a given time with neither call.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ZcPlanSet extends AbstractPersistent implements Serializable {

	private String origin;
	private String destination;
	/**
	 * Raw List, so no element type is checked when routes are set or read.
	 */
	private List routes;
	private int count;
	private boolean direct;
    
	private boolean sharedBus;
	
	/**
	 * setStopIds and setStopNames store the caller's array references as given.
	 */
	private String[] stopIds;
	private String[] stopNames;

	private Date timestamp;

	public ZcPlanSet(CourseQuery source, String id) {
		super(source, id);
	}

	public final String getOrigin() {
		return origin;
	}

	public final void setOrigin(String origin) {
		this.origin = origin;
	}

	public final String getDestination() {
		return destination;
	}

	public final void setDestination(String destination) {
		this.destination = destination;
	}

	public final List getRoutes() {
		return routes;
	}

	public final void setRoutes(List routes) {
		this.routes = routes;
	}

	public final void setStopNames(String[] stopsName) {
		this.stopNames = stopsName;
	}

	public final void setStopIds(String[] stopsId) {
		this.stopIds = stopsId;
	}

	public final void setCount(int count){
		this.count = count;
	}
	
	public final void touchTimestamp() {
		timestamp = new Date();

		persistChanges();
		notifyChanged();
	}

	public final Date getTimestamp() {
		return timestamp;
	}
    
	/**
	 * Unlike touchTimestamp, this neither persists nor notifies, so it suits restoring a known
	 * time.
	 */
	public final void setTimestamp(Date t){
		this.timestamp = t;
	}

	public final void setDirect(boolean direct) {
		this.direct = direct;
	}

	public final void setSharedBus(boolean sharedBus) {
		this.sharedBus = sharedBus;
	}

}
