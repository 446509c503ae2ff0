/*
 * Collects usage statistics in memory and hands them to the StatFlusher thread started when the
 * class loads. onResume, onPause, onPageStart and onEvent queue timestamped entries marked +, -, +
 * and !. The three taking a Context also keep the application context, which the flusher needs to
 * open stat.dat and getVersion needs for the version name. readCompressedStats suspends flushing
 * and returns the file gzipped. Flushing resumes only after a clearStats call, which can also
 * delete the file.
 */
package com.norsato;

import android.content.Context;
import android.os.SystemClock;

import app.cache.core.CodecUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class StatLogger {
	final static class StatEntry {

		private String type;
		private String name;
		private String extra;
		private long timestamp;

		StatEntry(String type, String name, String extra) {
			super();
			this.type = type;
			this.name = name;
			this.extra = extra;
			this.timestamp = System.currentTimeMillis();
		}

		@Override
		public final String toString() {
			final String v = StatLogger.getVersion();
			// A line is the type, the name, an optional |extra, an optional /version, then a tab
			// and the formatted time; an event share labelled map under version 2.1 reads
			// !share|map/2.1 before the tab.
			return type
					+ name
					+ (extra != null ? "|" + extra : "")
					+ ((v != null) ? "/" + v : "")
					+ "\t"
					+ CodecUtil.formatDate(new Date(timestamp));
		}
	}

	final static List pendingEntries = new LinkedList();
	static boolean suspended = false;
	static Object statLock = new Object();
	static Context appContext;
	static OutputStream statStream;

	private static final Thread flusher = new StatFlusher("stat_flusher");
	static {
		flusher.start();
	}

	public final static void onResume(final Context c) {
		synchronized (pendingEntries) {
			pendingEntries.add(new StatEntry("+", c.getClass().getSimpleName(), null));
		}
		if (appContext == null) {
			appContext = c.getApplicationContext();
		}
	}

	public final static void onPause(final Context c) {
		synchronized (pendingEntries) {
			pendingEntries.add(new StatEntry("-", c.getClass().getSimpleName(), null));
		}
		if (appContext == null) {
			appContext = c.getApplicationContext();
		}
	}

	/** A page (such as a fragment) shown, by name. */
	public final static void onPageStart(final String name) {
		synchronized (pendingEntries) {
			pendingEntries.add(new StatEntry("+", name, null));
		}
	}

	public final static void onEvent(final Context c, final String eventId,
			final String eventLabel) {
		synchronized (pendingEntries) {
			pendingEntries.add(new StatEntry("!", eventId, eventLabel));
		}
		if (appContext == null) {
			appContext = c.getApplicationContext();
		}
	}

	/**
	 * Returns null when the file is missing or any read fails; suspended stays true either way
	 * until clearStats.
	 */
	public static final byte[] readCompressedStats(final Context context) {
		synchronized (statLock) {
			suspended = true;
			// stop and clear stream
			if (statStream != null) {
				try {
					statStream.close();
				} catch (Exception ex) {
				}
				statStream = null;
			}

			// read file and put content into bytebuffer
			BufferedInputStream bis = null;
			GZIPOutputStream zos = null;
			try {
				bis = new BufferedInputStream(
						context.openFileInput("stat.dat"));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				zos = new GZIPOutputStream(bos);
				byte[] buf = new byte[8192];
				int len;

				while ((len = bis.read(buf)) != -1) {
					zos.write(buf, 0, len);
				}

				zos.finish();
				byte[] retval = bos.toByteArray();

				return retval;
			} catch (Exception ex) {
				return null;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException ex) {
					}
				}
				if (zos != null) {
					try {
						zos.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}

	public final static void clearStats(final Context context, final boolean clear) {
		synchronized (statLock) {
			if (clear) {
				context.deleteFile("stat.dat");
			}
			suspended = false;
		}
	}

	static private String cachedVersion;

	/**
	 * Cached after the first success; while appContext is unset or the lookup fails, it returns
	 * null and tries again on the next call.
	 */
	private static String getVersion() {
		if (cachedVersion != null)
			return cachedVersion;
		if (appContext != null) {
			try {
				cachedVersion = appContext.getPackageManager().getPackageInfo(
						appContext.getPackageName(),
						8192).versionName;
			} catch (Exception ex) {
			}
		}
		return cachedVersion;
	}

	/**
	 * 唤醒写入线程并关闭统计文件流
	 */
	public static void flushAndStop() {
		// Wakes the flusher from its wait and sleeps 100 ms so it can write, then closes the
		// stream under statLock; the next flush reopens the file.
		synchronized (flusher) {
			flusher.notifyAll(); // trigger flusher
		}
		SystemClock.sleep(100); // wait for the flusher
		synchronized (statLock) {
			if (statStream != null) {
				try {
					statStream.close();
				} catch (Exception ex) {
				}
				statStream = null;
			}
		}
	}
}
