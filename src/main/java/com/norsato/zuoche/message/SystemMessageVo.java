/*
 * Holds a system notice as a persistent entity: title, text, picture and link URLs, type, and two
 * dates, all set through setters. Only refreshTimestamp assigns timestamp, because no setter
 * exists for it. refreshTimestamp is also the one method here that flushes and persists.
 */
package com.norsato.zuoche.message;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.message.persistence.PersistenceContext;

import java.util.Date;

public class SystemMessageVo extends AbstractPersistent {
	private String content,title,picUrl,linkUrl;
	private int type;
	private Date timestamp,sendTime;
	
	public SystemMessageVo(PersistenceContext carrier, String key) {
		super(carrier, key);
	}
	
	public Date getSendTime() {
		return sendTime;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void refreshTimestamp(){
		// The time is set before flushing so it is included in what gets persisted.
		timestamp = new Date();
		flushChanges();
		persistChanges();
	}
	
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

}
