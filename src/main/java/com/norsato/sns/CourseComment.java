/*
 * Holds one course review as a persistent entity: author, course id, coach name, two integer
 * scores, the date taken, text, creation date and a local timestamp. SnsServiceImpl's
 * CourseCommentAdapter copies every field to and from a stored record, and listCourseComments
 * calls touch and then flush on each review the server returns. The author string is parsed as a
 * QualifiedName, and its id part is the key for the author's avatar.
 */
package com.norsato.sns;

import android.graphics.Bitmap;

import com.norsato.sns.image.BitmapLoader;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;

import java.util.Comparator;
import java.util.Date;

public class CourseComment extends AbstractPersistent {
	private String author;
	private String courseId;
	private String coachName;
	private int environment;
	private int service;
	private Date takeDate;
	private String content;
	private Date createDate;
	private Date timestamp;

	/**
	 * Hands the store straight to AbstractPersistent; loadAvatar later reads it back through
	 * getProvider and casts it to BitmapLoader.
	 */
	public CourseComment(BitmapLoader store, String id) {
		super(store, id);
	}

	public final String getAuthor() {
		return author;
	}

	public final void setAuthor(String author) {
		this.author = author;
	}

	public final String getCourseId() {
		return courseId;
	}

	public final void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public final String getCoachName() {
		return coachName;
	}

	public final void setCoachName(String coachName) {
		this.coachName = coachName;
	}

	public final int getEnvironment() {
		return environment;
	}

	public final void setEnvironment(int environment) {
		this.environment = environment;
	}

	public final int getService() {
		return service;
	}

	public final void setService(int service) {
		this.service = service;
	}

	public final Date getTakeDate() {
		return takeDate;
	}

	public final void setTakeDate(Date takeDate) {
		this.takeDate = takeDate;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final Date getCreateDate() {
		return createDate;
	}

	public final void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Stamps the current time before persistChanges, so the timestamp column written by the
	 * adapter reflects the latest local save.
	 */
	public final void touch() {
		this.timestamp = new Date();
		persistChanges();
	}

	static private Comparator comparator = new CourseCommentComparator();

	/**
	 * Parses author again on each call; this id is what listCourseComments downloads the avatar
	 * under and what loadAvatar passes to loadBitmap.
	 */
	public final String getAuthorId() {
		return QualifiedName.valueOf(getAuthor()).getId();
	}

	public final Bitmap loadAvatar() {
		return ((BitmapLoader) getProvider()).loadBitmap(getAuthorId());
	}
}
