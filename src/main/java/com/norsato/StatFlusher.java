/*
 * Background thread that wakes every 15 seconds, or sooner when notified, and appends StatLogger's
 * pending entries to the private stat.dat file, one line each. Each pass holds
 * StatLogger.statLock, so it never writes while readCompressedStats reads, and it skips passes
 * while suspended is set. A failed write closes and drops the stream and leaves the entries
 * queued; a later pass reopens the file.
 */
package com.norsato;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class StatFlusher extends Thread 
{
	StatFlusher(String threadname) {
		super(threadname);
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (this) {
				try {
					wait(1000 * 15);
				} catch (InterruptedException ex) {
				}
			}
			synchronized (StatLogger.statLock) {
				if (StatLogger.suspended) {
					continue;
				}
				if (StatLogger.pendingEntries.size() > 0) {
					List temp = null;
					// serialize stats
					synchronized (StatLogger.pendingEntries) {
						temp = new ArrayList(StatLogger.pendingEntries);
					}
					StringBuilder sb = new StringBuilder();
					for (Iterator it = temp.iterator(); it.hasNext(); sb.append("\n")) {
						StatLogger.StatEntry e = (StatLogger.StatEntry) it.next();
						sb.append(e.toString());
					}
					// write to file
					try {
						if (StatLogger.statStream == null) {
							StatLogger.statStream = new BufferedOutputStream(
									StatLogger.appContext.openFileOutput(
											"stat.dat",
											32768));
						}
						StatLogger.statStream.write(sb.toString().getBytes("utf-8"));
						StatLogger.statStream.flush();
						// remove from queue
						synchronized (StatLogger.pendingEntries) {
							// Only the snapshotted entries are removed, so entries added during
							// the write stay for the next pass.
							StatLogger.pendingEntries.removeAll(temp);
						}
					} catch (Exception ex) {
						if (StatLogger.statStream != null) {
							try {
								StatLogger.statStream.close();
							} catch (Exception iex) {
							}
							StatLogger.statStream = null;
						}
					}
				}
			}
		}
	}
}
