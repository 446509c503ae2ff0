package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers for bitmaps and scheduled services.
 */
public final class CommonUtils {
	private CommonUtils() {
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
