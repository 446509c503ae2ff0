/*
 * Holds bitmaps in one shared, lazily created map keyed by any object. Each bitmap is wrapped in a
 * SoftReference, so the garbage collector may reclaim it under memory pressure.
 */
package com.norsato.ui.app;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	private Map cache;
	static private BitmapCache instance;

	private BitmapCache() {
		cache = new HashMap();
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void put(Object key, Bitmap bmp) {
		// A null bitmap is ignored, so any earlier entry under the key stays.
		if (bmp != null) {
			cache.put(key, new SoftReference(bmp));
		}
	}

	public Bitmap get(Object key) {
		if (key == null) {
			return null;
		}
		SoftReference ref = (SoftReference) cache.get(key);
		// A reference the collector has cleared reads as a miss, the same as an absent key.
		if (ref != null && ref.get() != null) {
			return (Bitmap) ref.get();
		}
		return null;
	}
}
