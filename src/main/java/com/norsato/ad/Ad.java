/*
 * Holds the fields shared by ad entities (subject, content, and start, end and timestamp dates) on
 * top of AbstractPersistent, which is constructed with an ImageLoader and an object id. Most
 * setters only assign a field. setEndTime also calls persistChanges, and touchTimestamp stamps the
 * current time and calls flushChanges, so only those two do more than store a value.
 */
package com.norsato.ad;

import com.norsato.ad.image.ImageLoader;
import app.value.ResolverFactory;
import com.norsato.tern.ext.AbstractPersistent;

/**
 * loadImage relies on getProvider() being an ImageLoader.
 */
public abstract class Ad extends AbstractPersistent{

	public Ad(ImageLoader imageLoader, String objectId) {
		super(imageLoader, objectId, false);
	}

    private java.util.Date timestamp;
	private java.util.Date startTime;
	private java.util.Date endTime;
	private String subject, content;

    public final void setSubject(String subject) {
    	this.subject = subject;
    }
    
    public final void setContent(String content) {
    	this.content = content;
    }
    
    public final void setStartTime(java.util.Date startTime) {
    	this.startTime = startTime;
    }

    public final void setEndTime(java.util.Date endTime) {
    	this.endTime = endTime;
    	// Unlike the other setters, this also calls persistChanges, so every caller, including the
    	// accessors' readValue, triggers it once per call.
    	this.persistChanges();
    }

    public final String getSubject() {
    	return this.subject;
    }
    
    public final String getContent() {
    	return this.content;
    }

    public final java.util.Date getStartTime() {
    	return this.startTime;
    }

    public final java.util.Date getEndTime() {
    	return this.endTime;
    }
    
    public android.graphics.Bitmap loadImage() {
        return ((ImageLoader)getProvider()).loadBitmap(getKey().getId());
    }

    @Override
	public final void onChanged(ResolverFactory persister) {
		// Delegates unchanged but is declared final, so subclasses cannot replace the change
		// callback.
		super.onChanged(persister);
	}

	public final java.util.Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(java.util.Date timestamp) {
		this.timestamp = timestamp;
	}

	public final void touchTimestamp() {
		this.timestamp = new java.util.Date();
		this.flushChanges();
	}
}
