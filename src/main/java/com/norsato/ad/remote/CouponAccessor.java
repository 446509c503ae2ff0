/*
 * Maps a Coupon to and from a record with id, subject, content, start and end times, timestamp,
 * topic, appearance date and favourite date, for the Coupon repository that the remote AdService
 * registers. Column names must match across writeValue, readValue and getMetadata, or values would
 * be written to or read from the wrong column.
 */
package com.norsato.ad.remote;

import com.norsato.ad.Banner;
import com.norsato.ad.Coupon;
import app.value.Accessor;
import app.value.ScalarType;
import app.value.Field2;
import app.value.RecordType;
import app.value.EntityType;
import app.value.Variant;

final class CouponAccessor implements Accessor {

    private com.norsato.ad.remote.AdService.AdImageLoader imageLoader;

    CouponAccessor(com.norsato.ad.remote.AdService.AdImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

	public final void writeValue(Object object, EntityType scope) {
		Coupon ad = (Coupon)object;
		scope.setProperty("id", Variant.valueOf(ad.getKey().getId()));

        scope.setProperty("subject", Variant.valueOf(ad.getSubject()));
        scope.setProperty("content", Variant.valueOf(ad.getContent()));

        scope.setProperty("start_time", Variant.ofDate(ad.getStartTime()));
		scope.setProperty("end_time", Variant.ofDate(ad.getEndTime()));
		scope.setProperty("timestamp", Variant.ofDate(ad.getTimestamp()));
		scope.setProperty("topic", Variant.valueOf(ad.getTopic()));
        scope.setProperty("appear_date", Variant.ofDate(ad.getAppearDate()));
        // Writes getRecordDate(), which returns the favDate that load sets.
        scope.setProperty("fav_date", Variant.ofDate(ad.getRecordDate()));
	}

	public final Object readValue(EntityType scope) {
		// 持久化：
		Coupon ad = new Coupon(imageLoader.adService.imageLoader, scope.get("id").getString()); 

        ad.setSubject(scope.get("subject").getString());
        ad.setContent(scope.get("content").getString());

        ad.setStartTime(scope.get("start_time").getDate());
		// setEndTime calls persistChanges, so each coupon load triggers it once. At that point the
		// subject, content and start time are already set, but the timestamp, topic and dates read
		// after it are not.
		ad.setEndTime(scope.get("end_time").getDate());
		ad.setTimestamp(scope.get("timestamp").getDate());
		ad.setTopic(scope.get("topic").getString());
        ad.setAppearDate(scope.get("appear_date").getDate());
        // favDate has no getter of its own; store writes it back through getRecordDate().
        ad.setFavDate(scope.get("fav_date").getDate());

		return ad;
	}
	
	public final RecordType getMetadata() {
		// Field2.STRING_ID supplies the id column, and the eight named fields follow in the same
		// order that writeValue sets them.
		return RecordType.createFromClass(Coupon.class,
				Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "subject"),
                Field2.of(ScalarType.STRING, "content"),
				Field2.of(ScalarType.DATE, "start_time"),
				Field2.of(ScalarType.DATE, "end_time"),
		        Field2.of(ScalarType.DATE, "timestamp"),
		        Field2.of(ScalarType.STRING, "topic"),
                Field2.of(ScalarType.DATE, "appear_date"),
                Field2.of(ScalarType.DATE, "fav_date"));
	}
}
