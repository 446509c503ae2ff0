/*
 * Maps a Banner to and from a five-column record (id, remote_id, end_time, timestamp, url) for the
 * repository that the remote AdService registers. writeValue, readValue and getMetadata must use
 * the same column names.
 */
package com.norsato.ad.remote;

import com.norsato.ad.Banner;
import app.value.Accessor;
import app.value.ScalarType;
import app.value.Field2;
import app.value.RecordType;
import app.value.EntityType;
import app.value.QualifiedName;
import app.value.Variant;

final class BannerAccessor implements Accessor {

    private com.norsato.ad.remote.AdService.AdImageLoader imageLoader;

    BannerAccessor(com.norsato.ad.remote.AdService.AdImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

	public final void writeValue(Object object, EntityType scope) {
		Banner ad = (Banner)object;
		scope.setProperty("id", Variant.valueOf(ad.getKey().getId()));

		scope.setProperty("remote_id", Variant.valueOf(ad.getRemoteKey())); 

		scope.setProperty("end_time", Variant.ofDate(ad.getEndTime()));
		scope.setProperty("timestamp", Variant.ofDate(ad.getTimestamp()));

		scope.setProperty("url", Variant.valueOf(ad.getUrl()));
	}

	public final Object readValue(EntityType scope) {
		// 持久化：
		String id = scope.get("id").getString();
		
		// The rebuilt banner shares the service's imageLoader, and its id is the stored id passed
		// through QualifiedName.createForClass for Banner.
		Banner ad = new Banner(imageLoader.adService.imageLoader, 
				QualifiedName.createForClass(id, Banner.class).getId());
		ad.setRemoteId(scope.get("remote_id").getString());
		// setEndTime also calls persistChanges, so loading a banner triggers it once.
		ad.setEndTime(scope.get("end_time").getDate());
		ad.setTimestamp(scope.get("timestamp").getDate());

        // Subject, content and start time are not stored for banners, so they come back null after
        // a load.
        ad.setUrl(scope.get("url").getString());

		return ad;
	}
	
	public final RecordType getMetadata() {
		return RecordType.createFromClass(Banner.class,
				Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "remote_id"),
				Field2.of(ScalarType.DATE, "end_time"),
		        Field2.of(ScalarType.DATE, "timestamp"),
		        Field2.of(ScalarType.STRING, "url"));
	}
}
