/*
 * Stores one trip-planning entry with start, middle and end place names, start and end cities, a
 * tag, a timestamp and an int mode flag. markFlagged sets the flag to 1 only in memory. The change
 * reaches storage when refresh runs, which stamps the timestamp, then flushes and persists.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.query.CourseQuery;

import java.util.Date;

public class PlanMode extends AbstractPersistent {

	private Date timestamp;

	private String startCity;

	private String endCity;

	private int modeFlag = 0;

	private String tag;

	/** 出发地名称 */
	private String startName;

	private String midName;

	private String endName;

	public PlanMode(CourseQuery sp, String city) {
		super(sp, city);
	}

	public void markFlagged() {
		// Nothing is persisted here; call refresh afterwards to store the flag.
		this.modeFlag = 1;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void refresh() {
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}

	public void setMidName(String midName) {
		this.midName = midName;
	}

	public String getMidName() {
		return midName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public void setModeFlag(int modeFlag) {
		this.modeFlag = modeFlag;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getStartName() {
		return startName;
	}

	public int getModeFlag() {
		return modeFlag;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public boolean isFlagged() {
		// Only 1 counts as flagged. setModeFlag accepts any int, so 0 or any other value reads as
		// unflagged.
		return 1 == modeFlag;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getEndCity() {
		return endCity;
	}
}
