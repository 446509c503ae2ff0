/*
 * Stores one ticket search entry with start, end, via and travel date as strings, a timestamp and
 * an int mode flag. Equality goes through toString, which joins start, end and travel date with
 * semicolons. Two entries with the same values there are therefore equal whatever their key, via,
 * timestamp or flag. refresh stamps the timestamp, then flushes and persists.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

public class SearchTicketMode extends AbstractPersistent {


	private Date timestamp;

	private String end;

	private String start;

	private String travelDate;

	private String via;

	private int modeFlag = 0;

	public SearchTicketMode(CourseQuery sp, String city) {
		super(sp, city);
	}

	public void setTravelDate(String travelDate) {
		this.travelDate = travelDate;
	}

	public String getTravelDate() {
		return travelDate;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getVia() {
		return via;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return this.end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void refresh() {
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}

	@Override
	public boolean equals(Object rhs) {

		if (null == rhs) {
			return false;
		}
		if (!(rhs instanceof SearchTicketMode)) {
			return false;
		}
		SearchTicketMode gg = (SearchTicketMode) rhs;

		// Compares the toString forms, so a null field on both sides matches as the text "null".
		return this.toString().equals(gg.toString());
	}

	public String getStart() {

		return this.start;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setModeFlag(int modeFlag) {
		this.modeFlag = modeFlag;
	}

	public int getModeFlag() {
		return this.modeFlag;
	}

	@Override
	public String toString() {
		// For example, start "A", end "B" and travelDate "T" give "A;B;T;B"; via is left out.
		return start + ";" + end + ";" + travelDate + ";" + end;
	}

	public boolean isFlagged() {
		// Only 1 counts as flagged.
		return this.modeFlag == 1;
	}

}
