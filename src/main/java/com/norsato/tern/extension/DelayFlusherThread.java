/*
 * Background loop that waits up to 300 seconds on the flusher's current thread object and then
 * flushes. It exits once the flusher's thread field no longer refers to it.
 */
package com.norsato.tern.extension;

import com.norsato.tern.util.StringUtils;

final class DelayFlusherThread extends Thread {
	private DelayedFlusher flusher;
	private final int delaySeconds;

	DelayFlusherThread(final DelayedFlusher fl, final String name) {
		super(name);
		this.flusher = fl;
        delaySeconds = 5 * 60;
	}

	public final void run() {

		final long wait = delaySeconds * 1000L;

		// 本循环不能用沉睡方式，必须用wait()才能被及时发现中止
		while (flusher.thread == this) {
			synchronized (flusher.thread) {
				// Checked again under the monitor, because restartThread may have replaced this
				// thread while the loop was between checks.
				if (flusher.thread != this) {
					return;
				}
				
				try {
					flusher.thread.wait(wait);
				} catch (InterruptedException ex) {
					StringUtils.log.warn(StringUtils.formatError(ex, null)
							.toString());
				}
			}

			flusher.flush();
		}
	}

}
