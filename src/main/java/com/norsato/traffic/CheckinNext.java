/*
 * Immutable holder for a station, a point, an interval and a token, all set once in the
 * constructor; toString prints them in alphabetical field order.
 */
package com.norsato.traffic;

public class CheckinNext {

	public final String station;
	
	public final String point;
	
	public final int interval;
	
	public final int token;
	
	public CheckinNext(String station, String point, int interval, int token) {
		this.station = station;
		this.point = point;
		this.interval = interval;
		this.token = token;
	}

	@Override
	public String toString() {
		return "CheckinNext [interval=" + interval + ", point=" + point + ", station=" + station + ", token=" + token
				+ "]";
	}
}
