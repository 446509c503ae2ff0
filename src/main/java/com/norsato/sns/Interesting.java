/*
 * Extends Comment with a flag telling whether an image exists; loadImage fetches that image under
 * the entity's own key id, or returns null when there is none.
 */
package com.norsato.sns;

import android.graphics.Bitmap;

import com.norsato.sns.image.BitmapLoader;

public class Interesting extends Comment {
	private boolean hasImage;

	public Interesting(BitmapLoader store, String id) {
		super(store, id);
	}

	public final boolean getHasImage() {
		return hasImage;
	}

	public final void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public final Bitmap loadImage() {
		return hasImage ? ((BitmapLoader) getProvider()).loadBitmap(getKey()
				.getId()) : null;
	}
}
