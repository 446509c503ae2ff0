package com.norsato.sns.image;

import android.graphics.Bitmap;

import com.norsato.tern.extension.SessionProvider;

/**
 * Loads images from an address; as a SessionProvider it also serves sessions.
 */
public interface BitmapLoader extends SessionProvider {

	/**
	 * 加载图象。
	 * 
	 * @param url 图象资源的地址
	 * @return 图象
	 */
	Bitmap loadBitmap(String url);

}
