package com.norsato.traffic;

import com.norsato.system.Token;
import com.norsato.tern.ScopedName;
import com.norsato.tern.extension.AbstractPersistent;
import com.norsato.tern.util.StringUtils;
import com.norsato.traffic.service2.RouteService;

import java.util.Date;

public class CourseHistory extends AbstractPersistent implements Token {

	public CourseHistory(String name, RouteService store) {
		super(store, name, false);
	}

	/**
	 * The id is derived from the subject key, so equal subjects map to one record. An empty
	 * subject gets a fresh id.
	 */
	public CourseHistory(RouteService store, String subject) {
		super(store, (byte) 0);
		if (!StringUtils.isEmpty(subject)) {
			this.persistentId = ScopedName.createIn(StringUtils.toKey(subject),
					getClass());
		} else {
			regenerateId();
		}
		this.subject = subject;
	}

	/**
	 * Saves only if the timestamp change left the record dirty.
	 */
	public final void touch() {
		this.timestamp = new Date();
		saveIfDirty();
	}

	private String subject;

	@Override
	public final String getTokenValue() {
		return this.subject;
	}

	private Date timestamp;

	@Override
	public final Date getTokenTime() {
		return this.timestamp;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}
}
