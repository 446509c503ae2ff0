/*
 * Extends Ad with a topic, an appearance date and a favourite date, and serves as a Record whose
 * date is the favourite date and whose key is the subject.
 */
package com.norsato.ad;

import com.norsato.ad.image.ImageLoader;
import com.norsato.system.Record;

public class Coupon extends Ad implements Record {

	public Coupon(ImageLoader imageLoader, String objectId) {
		super(imageLoader, objectId);
	}

	private String topic;
	private java.util.Date appearDate;

    public final java.util.Date getAppearDate() {
        return appearDate;
    }

    public final void setAppearDate(java.util.Date appearDate) {
        this.appearDate = appearDate;
    }

	public final String getTopic() {
		return topic;
	}

	public final void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * The record date is the favourite date. CouponAccessor stores this value in the fav_date column.
	 */
	public java.util.Date getRecordDate() {
		return this.favDate;
	}

	private java.util.Date favDate;

	public final void setFavDate(java.util.Date date) {
		this.favDate = date;
	}

	/**
	 * Uses the subject as the key, so two coupons with the same subject give the same record key.
	 */
	public String getRecordKey() {
		return this.getSubject();
	}
	
}
