/*
 * Holds one system message: title, date, content, source, remark and an integer type, each set and
 * read through plain accessors that neither persist nor notify. A separate timestamp changes only
 * in touchTimestamp, which is also the only method here that calls persistChanges and
 * notifyChanged.
 */
package com.norsato.zuoche.message;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.message.persistence.PersistenceContext;

import java.util.Date;

public class SystemMsgVo extends AbstractPersistent {
	/**
	 * Kept apart from date: callers set date freely, while only touchTimestamp writes this field.
	 */
	private Date timestamp;

	private String title;
	private Date date;
	private String content;
	private String source;
	private String remark;
	
	private int   type;

	public SystemMsgVo(PersistenceContext context, String tmpId) {
		super(context, tmpId);
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final Date getDate() {
		return date;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String text) {
		this.content = text;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}
	
	public final Date getTimestamp() {
		return timestamp;
	}

	/**
	 * The new time is assigned before persistChanges and notifyChanged run, so both calls come
	 * after the value has changed.
	 */
	public final void touchTimestamp() {
		this.timestamp = new Date();
		
		persistChanges();
        notifyChanged();
	}
}
