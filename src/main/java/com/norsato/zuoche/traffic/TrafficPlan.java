/*
 * Stores one travel plan that pairs a start Poi with an end Poi and carries a validity time;
 * isStale always reports false. refresh stamps validTime, persists and then flushes. copyFrom
 * takes the other plan's validity time and both Poi references. The protected constructor passes a
 * null provider and key, so instances come from subclasses.
 */
package com.norsato.zuoche.traffic;

import com.norsato.mobile.persistence.RemotePersistent;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.system.SystemMarker;

import java.util.Date;

/**
 * 交通方案，包含出发地和目的地
 */
public class TrafficPlan extends AbstractPersistent implements
		RemotePersistent, SystemMarker {

	protected Date validTime;

	/** 目的地 */
	protected Poi endPoi;

	/** 出发地 */
	protected Poi startPoi;

	@Override
	public void refresh() {
		// Here refresh stamps validTime rather than a timestamp.
		validTime = new Date();
		persistChanges();
		flushChanges();
	}

	@Override
	public boolean isStale() {
		return false;
	}

	public void copyFrom(TrafficPlan rhs) {
		if (rhs != null) {
			setValidTime(rhs.getValidTime());
			// The setters assign references, so both plans share the same Poi objects afterwards.
			setStartPoi(rhs.getStart());
			setEndPoi(rhs.getEndPoi());
		}
	}

	@Override
	public void copyFrom(Object rhs) {
		// A non-TrafficPlan argument throws ClassCastException; a null one reaches the overload,
		// which ignores it.
		copyFrom((TrafficPlan) rhs);
	}

	public Poi getEndPoi() {
		return endPoi;
	}

	public void setEndPoi(Poi endCourse) {
		this.endPoi = endCourse;
	}

	public void setStartPoi(Poi starCourse) {
		this.startPoi = starCourse;
	}

	public Poi getStart() {
		return startPoi;
	}

	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	protected TrafficPlan() {
		super(null, null);
	}

}
