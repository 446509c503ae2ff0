/*
 * Hands out Logger wrappers by class or by name. It can also put one file handler on the root
 * logger, so every logger's records go to a file on external storage, and it keeps that file's
 * path for Logger.packLogs.
 */
package common.logging;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public final class LoggerFactory {
	static File logFile;

	private LoggerFactory() {
	}

	public static Logger getLogger(Class type) {
		return getLogger(type.getName());
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	/**
	 * Also writes every log record to name.log in the given folder of the external storage.
	 */
	public static void initFileLogger(String folder, String name, String version) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		logFile = new File(dir, name + ".log");
		try {
			FileHandler handler = new FileHandler(logFile.getPath(), true);
			handler.setFormatter(new SimpleFormatter());
			// The handler goes on the root logger, so the records of every named logger reach the
			// file. It appends across starts.
			java.util.logging.Logger.getLogger("").addHandler(handler);
			getLogger(name).info(name + " " + version);
		} catch (IOException e) {
			getLogger(name).warn("no log file " + logFile, e);
		}
	}
}
