package com.norsato;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.store.TempFileWriter;

import com.norsato.ui.app.ToastHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloaded files (banner and comment images) kept in the app's files directory under their
 * name. A new file is written beside the old one and moved over it by TempFileWriter.
 */
public final class FileCache {
	/** A file older than this is fetched again. */
	private static final long MAX_AGE = 24L * 60 * 60 * 1000;

	private final Context context;

	private final ToastHandler ui;

	private final TempFileWriter writer;

	public FileCache(Context context, ToastHandler ui) {
		this.context = context;
		this.ui = ui;
		this.writer = new TempFileWriter((Application) context.getApplicationContext());
	}

	public File getFile(String name) {
		return context.getFileStreamPath(name);
	}

	/** True when the file is missing or was written more than a day ago. */
	public boolean isStale(String name) {
		File f = getFile(name);
		return !f.exists()
				|| System.currentTimeMillis() - f.lastModified() > MAX_AGE;
	}

	/** Writes the stream under name; a null stream writes nothing and keeps the old file. */
	public void saveStream(String name, InputStream in) throws IOException {
		File tmp = context.getFileStreamPath(name + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			}
		} finally {
			out.close();
		}
		writer.replaceFileAtomically(name, null);
	}

	public boolean remove(String name) {
		return getFile(name).delete();
	}

	/** The file decoded as a bitmap, or null when it is missing or not an image. */
	public Bitmap getBitmap(String name, BitmapFactory.Options options) {
		File f = getFile(name);
		return f.length() > 0 ? BitmapFactory.decodeFile(f.getPath(), options) : null;
	}
}
