/*
 * Collects caches with pending writes and flushes them together, either when flush is called or
 * from a DelayFlushThread started by startDelayed. Registered caches form a FlushNode list with
 * the newest first. Each flush empties the list, so a cache must register again after its next
 * change, which WriteBackCache.storeEntry does.
 */
package com.norsato.tern.ext;

import app.cache.core.CacheMarker;
import app.cache.core.CodecUtil;
import app.cache.core.TaskMarker;

import java.util.concurrent.locks.ReentrantLock;

public class DelayFlusher implements TaskMarker {
    private volatile FlushNode head;
    Thread flusherThread;
    private final ReentrantLock lock = new ReentrantLock();

    public void flush() {
        // Read without the lock as a quick exit, then checked again once locked.
        if (head == null) return;
        lock.lock();
        FlushNode node = null;
        try {
            if (head == null) return;
            if (CodecUtil.traceEnabled) CodecUtil.log.trace("flushing...");
            node = head;
            while (node != null) {
                ((WriteBackCache) node.cache).flush();
                node = node.next;
            }
            head = null;
        }
        catch (RuntimeException e) {
            // The list is dropped even on failure; the log names the caches already flushed, the
            // one that threw and the ones not reached.
            FlushNode done = head;
            head = null;
            StringBuilder sb = new StringBuilder("惨了，只有部分flushing成功 ！\n");
            sb.append("已完成releaseFlush的项--->\n");
            while (done != node) {
                sb.append(done.cache).append('\n');
                done = done.next;
            }
            if (node != null) {
                sb.append("出错的releaseFlush的项--->\n").
                        append(node.cache).append('\n');
                sb.append("未完成releaseFlush的项--->\n");
                while (node != null) {
                    sb.append(node.cache).append('\n');
                    node = node.next;
                }
            }
            CodecUtil.log.error(CodecUtil.appendStackTrace(e, sb).toString());
        }
        finally {
            lock.unlock();
        }
    }

    public synchronized void startDelayed(int delaySecond) {
        // The old thread is cleared first and then notified, so when it wakes it sees it is no
        // longer current and leaves its loop after at most one more flush.
        if (flusherThread != null) {
            Thread old = flusherThread;
            flusherThread = null;
            synchronized (old) {
                old.notify();
            }
        }
        flusherThread = new DelayFlushThread(this, "DelayFlusher runnable", delaySecond);
        flusherThread.setDaemon(true);
        flusherThread.start();
    }

    public void register(CacheMarker cache) {
        lock.lock();
        try {
            if (head != null) {
                FlushNode node = head;
                while (node != null) {
                    // Duplicates are found by identity, so each cache is listed once.
                    if (node.cache == cache) return;
                    node = node.next;
                }
                head = new FlushNode(head, cache);
            } else head = new FlushNode(null, cache);
        }
        finally {
            lock.unlock();
        }
    }

}
