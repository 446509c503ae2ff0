/*
 * Holds one announcement hotspot as a persistent entity: subject, text, issue and end dates,
 * source, a read flag and a local timestamp, all mapped by SnsServiceImpl's HotspotAdapter. The
 * service lists and counts only hotspots whose end date is set and later than today. After each
 * pull it saves the id of the hotspot with the latest issue date.
 */
package com.norsato.sns;

import com.norsato.sns.image.BitmapLoader;
import com.norsato.tern.ext.AbstractPersistent;

import java.util.Date;

public class Hotspot extends AbstractPersistent {
	private String subject;
	private String content;
	private Date issueDate;
	private Date endDate;
	private String source;
	private boolean readed;

	private Date timestamp;

	public Hotspot(BitmapLoader bitmapLoader, String id) {
		super(bitmapLoader, id, false);
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public final Date getIssueDate() {
		return issueDate;
	}

	public final String getContent() {
		return content;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public final void touch() {
		this.timestamp = new Date();
		flushChanges();
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final boolean getReaded() {
		return readed;
	}

	/**
	 * Unlike the other setters, this one persists at once through persistChanges, so changing the
	 * read flag needs no separate touch or flush.
	 */
	public final void setReaded(boolean readed) {
		this.readed = readed;
		persistChanges();
	}

	public final Date getEndDate() {
		return endDate;
	}

	public final void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public final String getSubject() {
		return subject;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}
}
