/*
 * Logs each uncaught exception through the app logger, then hands it to the default handler
 * captured when this handler was created.
 */
package com.norsato.zuoche;

/**
 * 捕捉系统异常处理
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	CrashHandler(ZuocheApplication app) {
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		try {
			ZuocheApplication.LOG.error(ex.toString(), ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, ex);
		}
	}

}
