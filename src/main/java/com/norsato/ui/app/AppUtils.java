package com.norsato.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's helpers for text, dates, paths, images and settings.
 */
public final class AppUtils {
	private static final String PREFS = "share_value";
	private static final String[] DAYS = { "前天", "昨天", "今天", "明天", "后天" };
	private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private AppUtils() {
	}

	public static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	public static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	/** The text of an input, trimmed; "" for none. */
	public static String toText(CharSequence text) {
		return text == null ? "" : text.toString().trim();
	}

	/** The day of a date, e.g. "2026-12-15". */
	public static String formatDate(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/** How long before now a date was: "刚刚", "5分钟前", "3小时前", else its day. */
	public static String formatTimeAgo(Date d, Date now) {
		if (d == null) return "";
		long minutes = ((now == null ? new Date() : now).getTime() - d.getTime()) / 60000;
		if (minutes < 1) return "刚刚";
		if (minutes < 60) return minutes + "分钟前";
		if (minutes < 24 * 60) return (minutes / 60) + "小时前";
		return formatDate(d);
	}

	/** The time of a date on the day of now, e.g. "08:30", else its day; "" for none. */
	public static String formatDateOrTime(Date d, Date now) {
		if (d == null) return "";
		return formatDate(d).equals(formatDate(now)) ? formatTime(d) : formatDate(d);
	}

	/** The screen that shows a kept item: a plan search's plans, a line's course; else null. */
	public static Class getActivityClass(Class itemClass) {
		return itemClass == com.norsato.traffic.TrafficPlanSet.class ? com.norsato.ui.PlanActivity.class
				: itemClass == com.norsato.traffic.Course.class ? com.norsato.ui.CourseActivity.class : null;
	}

	/** A picture of the assets named after a thing (e.g. a coach company's logo); null when none. */
	public static Bitmap loadAssetBitmap(String name, android.content.res.AssetManager assets) {
		try {
			java.io.InputStream in = assets.open(name + ".png");
			try {
				return android.graphics.BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** The day of a date in Chinese, e.g. "2026年12月15日". */
	public static String formatChineseDate(Date d) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(d);
	}

	/** A date as shown to the user, e.g. "12月15日 08:30". */
	public static String formatDisplayDate(Date d) {
		return new SimpleDateFormat("MM月dd日 HH:mm").format(d);
	}

	/** The time of day, e.g. "08:30". */
	public static String formatTime(Date d) {
		return new SimpleDateFormat("HH:mm").format(d);
	}

	/** A day by its distance from today ("昨天", "今天", "明天", ...), else its date. */
	public static String describeDay(Date d, int daysFromToday) {
		int i = daysFromToday + 2;
		return i >= 0 && i < DAYS.length ? DAYS[i] : new SimpleDateFormat("MM月dd日").format(d);
	}

	public static String formatWeekday(Date d) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(d);
		return WEEKDAYS[c.get(java.util.Calendar.DAY_OF_WEEK) - 1];
	}

	/** A duration in minutes, e.g. "1小时5分钟". */
	public static String formatDuration(int minutes) {
		if (minutes < 60) return minutes + "分钟";
		return (minutes / 60) + "小时" + (minutes % 60 > 0 ? (minutes % 60) + "分钟" : "");
	}

	/** A time of day given as minutes after midnight, e.g. 330 gives "05:30"; "" when unset. */
	public static String formatClock(short minutes) {
		if (minutes < 0) return "";
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	public static int dipToPx(DisplayMetrics metrics, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
	}

	/** The width of a text in half-width characters: a Chinese character counts two. */
	public static int getDisplayWidth(CharSequence text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return width;
	}

	/**
	 * The text cut into pieces of at most width (getDisplayWidth), the first of at most first when
	 * first is positive.
	 */
	public static List splitByWidth(String text, int first, int width) {
		List pieces = new ArrayList();
		int max = first > 0 ? first : width, start = 0, w = 0;
		for (int i = 0; i < text.length(); i++) {
			int cw = text.charAt(i) < 0x80 ? 1 : 2;
			if (w + cw > max && i > start) {
				pieces.add(text.substring(start, i));
				start = i;
				w = 0;
				max = width;
			}
			w += cw;
		}
		if (start < text.length()) {
			pieces.add(text.substring(start));
		}
		return pieces;
	}

	/** The reminder sounds of getAudioList as the ring options of the plan's reminders. */
	public static List getRings(Activity activity) {
		List rings = new ArrayList();
		for (Object o : getAudioList(activity)) {
			rings.add(new RingOption(((SoundOption) o).title, ((SoundOption) o).summary));
		}
		return rings;
	}

	/** The text in a colour, as HTML for Html.fromHtml. */
	public static String colorText(String text, String color) {
		return "<font color=\"" + color + "\">" + text + "</font>";
	}

	public static boolean isMobileNumber(String s) {
		return s != null && Pattern.matches("1\\d{10}", s);
	}

	/** What is wrong with a mobile number, or "" when it is fine. */
	public static String checkMobile(String s) {
		return isMobileNumber(s) ? "" : "请输入正确的11位手机号";
	}

	public static boolean isValidEmail(String s) {
		return s != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", s);
	}

	public static String getQueryParameter(Uri uri, String name) {
		return uri.getQueryParameter(name);
	}

	/**
	 * A parameter of an address's query, or of a bare query string ("a=1&b=2" as some token
	 * answers come), decoded; null when absent.
	 */
	public static String getUrlParameter(String url, String name) {
		if (url == null) {
			return null;
		}
		for (String pair : url.substring(url.indexOf('?') + 1).split("[&#]")) {
			if (pair.startsWith(name + "=")) {
				return Uri.decode(pair.substring(name.length() + 1).replace('+', ' '));
			}
		}
		return null;
	}

	public static boolean isNetworkEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void toast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void callPhone(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/** The app's folder on the external storage, ending with a separator. */
	public static String getCachePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.example" + File.separator + "zuoche" + File.separator + "cache");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** A new file name for a photo in the cache folder. */
	public static String createImagePath() {
		return getCachePath() + "img" + System.currentTimeMillis() + ".jpg";
	}

	/** The file path of a picked content or file uri; null when it has none. */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c == null) return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static File getFileFromUri(Context context, Uri uri) {
		String path = getPathFromUri(context, uri);
		return path == null ? null : new File(path);
	}

	/** Asks the system's crop screen for a size x size square of the image, written to output. */
	public static void cropImage(Uri input, Activity activity, int requestCode, int size, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The bytes of the files under a folder that the filter accepts (all when null). */
	public static long getFolderSize(String path, FileFilter filter) {
		long size = 0;
		File[] files = new File(path).listFiles(filter);
		if (files == null) return 0;
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f.getPath(), filter) : f.length();
		}
		return size;
	}

	/** Deletes the files under a folder that the filter accepts (all when null). */
	public static void deleteFolder(String path, FileFilter filter) {
		File[] files = new File(path).listFiles(filter);
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) deleteFolder(f.getPath(), filter);
			f.delete();
		}
	}

	public static String toMegabytes(long bytes, int scale) {
		return new BigDecimal(bytes).divide(new BigDecimal(1024 * 1024), scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The plan list's simple mode, kept in the settings. */
	public static void setSimpleMode(Context context, boolean on) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("simple_mode", on).commit();
	}

	public static boolean isNightMode(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("simple_mode", false);
	}

	public static void setNotificationEnabled(Context context, boolean on) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("notification_enabled", on).commit();
	}

	public static boolean isNotificationEnabled(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("notification_enabled", true);
	}

	/**
	 * The reminder sounds: the app's own first, then the phone's alarm sounds; the summary is the
	 * sound's uri.
	 */
	public static java.util.List getAudioList(Activity activity) {
		java.util.List list = new java.util.ArrayList();
		list.add(new SoundOption("默认铃声", "android.resource://" + activity.getPackageName() + "/"
				+ com.norsato.R.raw.awoke));
		android.media.RingtoneManager ringtones = new android.media.RingtoneManager(activity);
		ringtones.setType(android.media.RingtoneManager.TYPE_ALARM);
		Cursor cursor = ringtones.getCursor();
		for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
			list.add(new SoundOption(cursor.getString(android.media.RingtoneManager.TITLE_COLUMN_INDEX),
					ringtones.getRingtoneUri(i).toString()));
		}
		return list;
	}

	/** The sound of this title; the app's own when none has it. */
	public static SoundOption findAudioByTitle(String title, Activity activity) {
		java.util.List list = getAudioList(activity);
		for (int i = 0; i < list.size(); i++) {
			if (((SoundOption) list.get(i)).title.equals(title)) {
				return (SoundOption) list.get(i);
			}
		}
		return (SoundOption) list.get(0);
	}
}
