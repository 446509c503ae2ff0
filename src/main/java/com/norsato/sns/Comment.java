package com.norsato.sns;

import android.graphics.Bitmap;

import com.norsato.sns.image.BitmapLoader;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;

import java.util.Comparator;
import java.util.Date;

/**
 * A persisted comment on a topic. Its store must be a BitmapLoader, because loadAvatar casts
 * getProvider() to one.
 */
public class Comment extends AbstractPersistent {
	private String author;
	private String content;
	private String topic;
	private Date appearDate;
	private Date timestamp;

	public Comment(BitmapLoader bitmapLoader, String id) {
		super(bitmapLoader, id, false);
	}

	public final void setAuthor(String author) {
		this.author = author;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setTopic(String topic) {
		this.topic = topic;
	}

	public final void setAppearDate(Date appearDate) {
		this.appearDate = appearDate;
	}

	public final String getAuthor() {
		return author;
	}

	/**
	 * The display name is the suffix of the QualifiedName held in author. The author id comes from
	 * the same parsed name.
	 */
	public final String getAuthorName() {
		return QualifiedName.valueOf(author).getSuffix();
	}

	public final String getContent() {
		return content;
	}

	public final String getTopic() {
		return topic;
	}

	public final Date getAppearDate() {
		return appearDate;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The timestamp is set before saving, so the stored row carries the time of this call.
	 */
	public final void touch() {
		this.timestamp = new Date();
		flushChanges();
	}

	static private Comparator comparator = new CommentComparator();

	/**
	 * Avatars are keyed by the author id, which is the key the list methods in SnsServiceImpl
	 * download them under.
	 */
	public final Bitmap loadAvatar() {
		return ((BitmapLoader) getProvider()).loadBitmap(getAuthorId());
	}

	public final String getAuthorId() {
		return QualifiedName.valueOf(getAuthor()).getId();
	}
}
