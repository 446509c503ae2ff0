package com.norsato.ui.app;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's helpers for text, dates and paths.
 */
public final class AppUtils {
	private AppUtils() {
	}

	public static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The day of a date, e.g. "2026-12-15". */
	public static String formatDate(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/** A date as shown to the user, e.g. "12月15日 08:30". */
	public static String formatDisplayDate(Date d) {
		return new SimpleDateFormat("MM月dd日 HH:mm").format(d);
	}

	/** The app's cache folder on the external storage, ending with a separator. */
	public static String getCachePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.example" + File.separator + "zuoche" + File.separator + "cache");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public static void toast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
