/*
 * A persisted route search result holding the start and end Poi, the list of TrafficPlan options
 * and arrays of candidate start and end ids. Its subject, token value and directness come from the
 * first plan, with "" and true when there are no plans. stampUpdated sets updatedAt, which is read
 * as the token time, and refresh sets timestamp, each to the current time. pending is a one-shot
 * flag set by markPending and cleared by consumePending.
 */
package com.norsato.traffic;

import com.norsato.system.Token;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;

import java.util.Date;
import java.util.List;

/**
 * 
 * 表示一个线路规划（多个线路方案）。
 * 
 * 包括起止Poi和系列线路方案，并且提供返回相关摘要信息。
 * 
 * 是{@link TrafficPlan}线路方案的容器。
 * 
 */
public class TrafficPlanSet extends AbstractPersistent implements Token {
	public TrafficPlanSet(final RouteService plan, final String tokenSet) {
		super(plan, tokenSet, false);
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(final boolean h) {
		hidden = h;
	}

	public final boolean isPinned() {
		return pinned;
	}

	public final void setPinned(final boolean pin) {
		pinned = pin;
	}

	public final void setFrom(final Poi poi) {
		from = poi;
	}

	public final void setTo(final Poi poi) {
		to = poi;
	}

	public final void setPlans(final List list) {
		plans = list;
		// Non-empty plans set state to 1, and non-empty id arrays set it to 4, so the last such
		// call wins; null or empty input leaves state unchanged.
		if ((plans != null) && (plans.size() > 0))
			state = 1;
	}

	public final void setFromIds(final String[] ids) {
		fromIds = ids;
		if ((fromIds != null) && (fromIds.length > 0))
			state = 4;
	}

	public final void setToIds(final String[] ids) {
		toIds = ids;
		if ((toIds != null) && (toIds.length > 0))
			state = 4;
	}

	/**
	 * 返回对应起点
	 */
	public final Poi getFrom() {
		return from;
	}

	/**
	 * 返回对应终点
	 */
	public final Poi getTo() {
		return to;
	}

	/**
	 * 返回所有线路方案的集合（线路方案的容器）
	 */
	public final List getPlans() {
		return plans;
	}

	public final String[] getFromIds() {
		return fromIds;
	}

	public final String[] getToIds() {
		return toIds;
	}

	public final int getState() {
		return state;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(final Date t) {
		timestamp = t;
	}

	public final void refresh() {
		// Unlike TrafficPlan.refresh, this flushes before persisting; the timestamp is set before
		// either call.
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}

	public final boolean isDirect() {
		// The first element must be a TrafficPlan, or the cast throws.
		return (plans != null && plans.size() > 0) ? ((TrafficPlan) plans.get(0)).isDirect() : true;
	}

	/***
	 * 返回第一个线路方案的摘要信息。
	 */
	public final String getSubject() {
		return (plans != null && plans.size() > 0) ? ((TrafficPlan) plans.get(0)).getSubject() : "";
	}

	/**
	 * 设置更新此条线路信息的时间
	 */
	public final void stampUpdated() {
		updatedAt = new Date();
		persistChanges();
	}

	@Override
	public final String getTokenValue() {
		return getSubject();
	}

	@Override
	public final Date getTokenTime() {
		return updatedAt;
	}

	public final void clearUpdatedAt() {
		updatedAt = null;
		persistChanges();
	}

	public final void setUpdatedAt(Date updatedAtP) {
		this.updatedAt = updatedAtP;
	}

	public final int getSeatCount() {
		return seatCount;
	}

	public final void setSeatCount(int seatCountP) {
		this.seatCount = seatCountP;
	}
	
	/** Whether the start is a known place, not one of the candidates of an unclear name. */
	public final boolean isStartConfirmed() {
		return startConfirmed;
	}

	public final void setStartConfirmed(final boolean c) {
		startConfirmed = c;
	}

	public final void markPending() {
		pending = true;
	}
	
	/**
	 * 返回标志并将其复位
	 */
	public final boolean consumePending() {
		// Reading clears the flag, so only the first call after markPending returns true.
		boolean r = pending;
		pending = false;
		return r;
	}
	
	/**
	 * 所有出发站集合
	 */
	private String[] fromIds;

	/**
	 * 所有终点站集合
	 */
	private String[] toIds;

	private Poi from;

	private Poi to;

	private List plans;
	
	private Date timestamp;

	/**
	 * 更新时间
	 */
	private Date updatedAt;
	
	private boolean hidden;

	private boolean pinned;

	private int seatCount;

	/**
	 * State 3 holds until setPlans, setFromIds or setToIds receives non-empty input.
	 */
	private int state = 3;
	
	private boolean pending;

	private boolean startConfirmed;
}
