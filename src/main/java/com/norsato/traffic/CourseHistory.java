/*
 * Persisted search-history entry for a line query, exposed as a Token whose value is the query
 * text and whose time is updated by touch.
 */
package com.norsato.traffic;

import app.cache.core.CodecUtil;

import com.norsato.system.Token;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;

import java.util.Date;

public class CourseHistory extends AbstractPersistent implements Token {

	public CourseHistory(String name, RouteService store) {
		super(store, name, false);
	}

	/**
	 * A non-empty subject becomes the id after URL-encoding, so repeated searches for the same
	 * text map to one record; an empty subject gets an allocated id instead.
	 */
	public CourseHistory(RouteService store, String subject) {
		super(store);
		if (!CodecUtil.isNullOrEmpty(subject)) {
			this._id = QualifiedName.createForClass(CodecUtil.urlEncode(subject),
					getClass());
		} else {
			allocateId();
		}
		this.subject = subject;
	}

	public final void touch() {
		this.timestamp = new Date();
		persistChanges();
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
