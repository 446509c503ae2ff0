/*
 * Wraps the java.util.logging logger of one name and maps trace, debug, info, warn and error onto
 * FINEST, FINE, INFO, WARNING and SEVERE. The constructor is package-private, so callers get
 * instances through LoggerFactory. packLogs zips the file whose path LoggerFactory.initFileLogger
 * records.
 */
package common.logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's one logger facade over java.util.logging; the many logger imports of the code point here.
 */
public class Logger {
	final java.util.logging.Logger target;

	Logger(String name) {
		target = java.util.logging.Logger.getLogger(name);
	}

	public boolean isTraceEnabled() { return target.isLoggable(Level.FINEST); }
	public boolean isDebugEnabled() { return target.isLoggable(Level.FINE); }
	public boolean isInfoEnabled() { return target.isLoggable(Level.INFO); }
	public boolean isWarnEnabled() { return target.isLoggable(Level.WARNING); }

	public void trace(String msg) { target.log(Level.FINEST, msg); }
	public void debug(String msg) { target.log(Level.FINE, msg); }
	public void info(String msg) { target.log(Level.INFO, msg); }
	public void warn(String msg) { target.log(Level.WARNING, msg); }
	public void warn(String msg, Throwable e) { target.log(Level.WARNING, msg, e); }
	public void error(String msg) { target.log(Level.SEVERE, msg); }
	public void error(String msg, Throwable e) { target.log(Level.SEVERE, msg, e); }

	/**
	 * The log file written since initFileLogger, zipped; null when there is none.
	 */
	public static byte[] packLogs() {
		// logFile is set by LoggerFactory.initFileLogger, so before that call, or when the file
		// was never created, there is nothing to pack.
		File file = LoggerFactory.logFile;
		if (file == null || !file.exists()) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry(file.getName()));
			// The whole file is read into memory and stored as a single zip entry under its own
			// name.
			zip.write(Files.readAllBytes(file.toPath()));
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			// A read failure gives the same null as a missing file.
			return null;
		}
	}
}
