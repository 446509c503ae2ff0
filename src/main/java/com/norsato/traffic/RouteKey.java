/*
 * Identifies a route plan by its start and end names and ids, optional codes and a mutable count,
 * and can be serialized. It is built either from raw fields or from a TrafficPlanSet. The reversed
 * and withCount methods each return a new key rather than changing this one.
 */
package com.norsato.traffic;

import java.io.Serializable;

/**
 * <p>线路方案关键字。</p>
 */
public final class RouteKey implements Serializable {
	public final String fromName;
	public final String toName;
	public final String fromId;
	public final String toId;
	public final String fromCode;
	public final String toCode;
	public int count;

	/**
	 * Private shortcut used only for EMPTY: the ids double as the names, and the count is 0.
	 */
	private RouteKey(final String fromId, final String toId) {
		this(fromId, toId, fromId, toId, 0);
	}

	public RouteKey(final String fromName, final String toName, final String fromId, final String toId, final int n) {
		this.fromName = fromName;
		this.toName = toName;
		count = n;
		this.fromId = fromId;
		this.toId = toId;
		fromCode = "";
		toCode = "";
	}

	public RouteKey(final String fromName, final String toName, final String fromId, final String toId, final int n,
			final String fromCode, final String toCode) {
		this.fromName = fromName;
		this.toName = toName;
		count = n;
		this.fromId = fromId;
		this.toId = toId;
		this.fromCode = fromCode;
		this.toCode = toCode;
	}

	/**
	 * Takes names, key ids and custom names from the set's start and end Poi, and the count from
	 * its seat count; both Poi and their keys must be non-null.
	 */
	public RouteKey(final TrafficPlanSet tps) {
		final Poi f = tps.getFrom();
		final Poi t = tps.getTo();
		fromName = f.getName();
		toName = t.getName();
		fromId = f.getKey().getId();
		toId = t.getKey().getId();
		count = tps.getSeatCount();
		fromCode = f.getCustomName();
		toCode = t.getCustomName();
	}

	/**
	 * 返回与当前路线方案起止点相反的方案关键字
	 */
	public final RouteKey reversed() {
		// The five-argument constructor sets both codes to "", so the keys returned here and by
		// withCount drop any fromCode and toCode.
		return new RouteKey(toName, fromName, toId, fromId, count);
	}

	public final RouteKey withCount(final int n) {
		return new RouteKey(fromName, toName, fromId, toId, n);
	}

	/**
	 * 起点与终点各以“名称-ID-编码”表示，以“;”分隔，最后附上计数。
	 */
	@Override
	public final String toString() {
		// For example, names A and B, ids 1 and 2, empty codes and count 0 give "A-1-;B-2-;0".
		return new StringBuilder(String.valueOf(fromName)).append("-").append(fromId).append("-").append(fromCode).append(";").append(
				toName).append("-").append(toId).append("-").append(toCode).append(";").append(count).toString();
	}

	public static final RouteKey EMPTY = new RouteKey("", "");
}
