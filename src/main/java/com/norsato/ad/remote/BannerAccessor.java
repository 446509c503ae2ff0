package com.norsato.ad.remote;

import com.norsato.ad.Banner;
import com.norsato.tern.Accessor;
import com.norsato.tern.DataType;
import com.norsato.tern.Field;
import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.ScopedName;
import com.norsato.tern.TypedValue2;

/**
 * The keys written by store, read by load and declared in getSchema must stay identical.
 */
final class BannerAccessor implements Accessor {

    private com.norsato.ad.remote.AdService.AdImageLoader imageLoader;

    BannerAccessor(com.norsato.ad.remote.AdService.AdImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

	public final void store(Object object, Scope scope) {
		Banner ad = (Banner)object;
		scope.put("id", TypedValue2.ofString(ad.getRootId().getId()));

		// Writes the remote key, which equals the remote id, so setRemoteId on load restores the
		// same value.
		scope.put("remote_id", TypedValue2.ofString(ad.getRemoteKey())); 

		scope.put("end_time", TypedValue2.ofDate(ad.getEndTime()));
		scope.put("timestamp", TypedValue2.ofDate(ad.getTimestamp()));

		scope.put("url", TypedValue2.ofString(ad.getUrl()));
	}

	public final Object load(Scope scope) {
		// 持久化：
		String id = scope.get("id").getString();
		
		// The stored id is qualified with the Banner class before it is used as the object id.
		Banner ad = new Banner(imageLoader.adService.imageLoader, 
				ScopedName.qualify(id, Banner.class));
		ad.setRemoteId(scope.get("remote_id").getString());
		// setEndTime also runs saveIfDirty on the banner that was just built.
		ad.setEndTime(scope.get("end_time").getDate());
		ad.setTimestamp(scope.get("timestamp").getDate());

        ad.setUrl(scope.get("url").getString());

		return ad;
	}
	
	public final Schema getSchema() {
		return Schema.ofClass(Banner.class,
				Field.ID,
				Field.of(DataType.STRING, "remote_id"),
				Field.of(DataType.DATE, "end_time"),
		        Field.of(DataType.DATE, "timestamp"),
		        Field.of(DataType.STRING, "url"));
	}
}
