package com.norsato.ad.remote;

import com.norsato.ad.Banner;
import com.norsato.ad.Coupon;
import com.norsato.tern.Accessor;
import com.norsato.tern.DataType;
import com.norsato.tern.Field;
import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.TypedValue2;

/**
 * Unlike BannerAccessor, load uses the stored id as it is, without qualifying it by class.
 */
final class CouponAccessor implements Accessor {

    private com.norsato.ad.remote.AdService.AdImageLoader imageLoader;

    CouponAccessor(com.norsato.ad.remote.AdService.AdImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

	public final void store(Object object, Scope scope) {
		Coupon ad = (Coupon)object;
		scope.put("id", TypedValue2.ofString(ad.getRootId().getId()));

        scope.put("subject", TypedValue2.ofString(ad.getSubject()));
        scope.put("content", TypedValue2.ofString(ad.getContent()));

        scope.put("start_time", TypedValue2.ofDate(ad.getStartTime()));
		scope.put("end_time", TypedValue2.ofDate(ad.getEndTime()));
		scope.put("timestamp", TypedValue2.ofDate(ad.getTimestamp()));
		scope.put("topic", TypedValue2.ofString(ad.getTopic()));
        scope.put("appear_date", TypedValue2.ofDate(ad.getAppearDate()));
        // Writes getRecordDate(), which returns the end time, not the favDate that load sets.
        scope.put("fav_date", TypedValue2.ofDate(ad.getRecordDate()));
	}

	public final Object load(Scope scope) {
		// 持久化：
		Coupon ad = new Coupon(imageLoader.adService.imageLoader, scope.get("id").getString()); 

        ad.setSubject(scope.get("subject").getString());
        ad.setContent(scope.get("content").getString());

        ad.setStartTime(scope.get("start_time").getDate());
		// setEndTime runs saveIfDirty while the coupon is still only partly filled in.
		ad.setEndTime(scope.get("end_time").getDate());
		ad.setTimestamp(scope.get("timestamp").getDate());
		ad.setTopic(scope.get("topic").getString());
        ad.setAppearDate(scope.get("appear_date").getDate());
        // favDate has no getter, so store cannot write this value back.
        ad.setFavDate(scope.get("fav_date").getDate());

		return ad;
	}
	
	public final Schema getSchema() {
		return Schema.ofClass(Banner.class,
				Field.ID,
				Field.of(DataType.STRING, "subject"),
                Field.of(DataType.STRING, "content"),
				Field.of(DataType.DATE, "start_time"),
				Field.of(DataType.DATE, "end_time"),
		        Field.of(DataType.DATE, "timestamp"),
		        Field.of(DataType.STRING, "topic"),
                Field.of(DataType.DATE, "appear_date"),
                Field.of(DataType.DATE, "fav_date"));
	}
}
