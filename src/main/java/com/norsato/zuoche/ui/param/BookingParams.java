package com.norsato.zuoche.ui.param;

import app.cache.core.CodecUtil;

import java.util.Date;

/**
 * The query of the booking site's search page: start and destination (city and station codes)
 * and the departure date.
 */
public class BookingParams {
	public String fromCity;
	public String fromStation;
	public String toCity;
	public String toStation;
	public Date departDate;

	/**
	 * The same query the booking tab fragment sends: the date as CodecUtil.formatIsoBasic, the
	 * station values unencoded.
	 */
	public String toQuery() {
		return "kUp=" + fromCity + "&up=" + fromStation + "&kDown=" + toCity + "&down="
				+ toStation + "&date=" + CodecUtil.formatIsoBasic(departDate);
	}
}
