/*
 * Builds a download with chained setters, after with, then start calls onStart on the calling
 * thread and runs download on a new thread named apk-download. download streams the URL into
 * fileName plus .apk under the app's external files directory in 8192-byte chunks, and posts
 * progress, completion or the error to the main looper. install is separate and static: it opens a
 * view intent for the saved path as a package archive and tells an InstallCallback whether
 * startActivity threw.
 */
package com.norsato.updateapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file the server names into the app's files and hands it to the installer.
 */
public final class ApkUpdater {
	private final Context context;
	/**
	 * Bound to the main looper, so onProgress, onDownloaded and onError reach the callback on the
	 * main thread, whichever thread download runs on.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private String url;
	private String fileName;
	private DownloadCallback callback;

	private ApkUpdater(Context context) {
		this.context = context;
	}

	public static ApkUpdater with(Context context) {
		return new ApkUpdater(context);
	}

	public ApkUpdater url(String url) {
		this.url = url;
		return this;
	}

	public ApkUpdater fileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public ApkUpdater callback(DownloadCallback callback) {
		this.callback = callback;
		return this;
	}

	/** Downloads on a thread of its own; the callback hears of it on the main thread. */
	public void start() {
		callback.onStart();
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "apk-download").start();
	}

	void download() {
		final File file = new File(context.getExternalFilesDir(null), fileName + ".apk");
		OutputStream out = null;
		InputStream in = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength gives -1 when the server sends no length; range is then not
			// positive and no progress is posted.
			final long range = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long at = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				at += n;
				// A final copy of the running total lets each posted runnable report the count at
				// its own chunk, e.g. 8192, then 16384.
				final long done = at;
				if (range > 0) main.post(new Runnable() {
					public void run() {
						callback.onProgress(range, done);
					}
				});
			}
			out.close();
			in.close();
			main.post(new Runnable() {
				public void run() {
					callback.onDownloaded(file.getPath());
				}
			});
		} catch (final Exception e) {
			// A failed read or write leaves the streams open; they are closed here.
			if (out != null) try { out.close(); } catch (Exception ignore) { }
			if (in != null) try { in.close(); } catch (Exception ignore) { }
			main.post(new Runnable() {
				public void run() {
					callback.onError(e);
				}
			});
		}
	}

	/** Opens the system installer for the downloaded file. */
	public static void install(Context context, String path, InstallCallback callback) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			// Needed when the context is not an activity, as startActivity outside an activity
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			callback.onSuccess();
		} catch (Exception e) {
			callback.onError(e);
		}
	}
}
