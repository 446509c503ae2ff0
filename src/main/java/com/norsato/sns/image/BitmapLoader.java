package com.norsato.sns.image;

import android.graphics.Bitmap;

import com.norsato.tern.ext.HandlerLookup;

/**
 * Loads images from an address; as a HandlerLookup it also serves sessions.
 */
public interface BitmapLoader extends HandlerLookup {

	/**
	 * 加载图象。
	 * 
	 * @param url 图象资源的地址
	 * @return 图象
	 */
	Bitmap loadBitmap(String url);

}
