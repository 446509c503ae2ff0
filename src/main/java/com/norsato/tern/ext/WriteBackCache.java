/*
 * Bounded cache that queues changed entries after queueHead and writes them out through saveEntry.
 * storeEntry only updates and queues an entry, then registers the cache with its DelayFlusher so a
 * later flush walks the queue. updateEntry writes the entry at once and restores the old value if
 * the write fails. The queue is changed only under the cache lock.
 */
package com.norsato.tern.ext;

import app.value.ResolverFactory;
import app.cache.core.BoundedCache;
import app.cache.core.CacheEntry;
import app.cache.core.CacheMarker;
import app.cache.core.TaskMarker;

import java.util.concurrent.locks.Lock;

/**
 * Entries waiting to be written are chained after queueHead through prevQueued/nextQueued. If
 * queueHead.nextQueued is null, nothing is queued.
 */
public class WriteBackCache extends BoundedCache implements CacheMarker {
    transient TaskMarker flusher;
    final transient LruEntry queueHead = new LruEntry(0, null, null, null);

    public WriteBackCache(int initSize, int maxSize) {
        super(initSize, maxSize, (short) 75, null);
        queueHead.prevQueued = queueHead;
    }

    public void setFlusher(TaskMarker flusher) {
        this.flusher = flusher;
    }

    public boolean updateEntry(Object k, Object v) {
        if (v == null) throw new NullPointerException("param 'value' is null");
        Lock lock = getLock();
        lock.lock();
        LruEntry e = null;
        Object bak = null;
        boolean saved = false;
        try {
            e = (LruEntry) lookup(k, false);
            // An unqueued entry whose value is the same object is left unwritten and counts as
            // success.
            boolean queued = !(e.prevQueued == null && e.nextQueued == null);
            if (!queued && e.value == v) {
                if (ResolverFactory.INFO_ENABLED) {
                    ResolverFactory.LOG.warn("Ignore flush operation,object not changed " + k + " => " + v);
                }
                return true;
            }
            bak = e.value;
            // A new value moves the entry to the front of the write queue before it is saved.
            if (bak != v) {
                e.value = v;
                e.unlink();
                e.insertAfter(queueHead);
            }
            // On failure or an exception the entry stays in the write queue, even though its old
            // value is restored below.
            if (!saveEntry(e)) {
                ResolverFactory.LOG.warn("saveEntry failed! " + k + " => " + v);
                return false;
            }
            moveToFront(e);
            saved = true;
            return true;
        }
        finally {
            // restore the previous value when the entry was not saved
            if (!saved && bak != null) e.value = bak;
            lock.unlock();
        }
    }

    // Not supported by this class; always throws NullPointerException.
    protected boolean saveEntry(CacheEntry entry) {
        throw null;
    }

    public void flush() {
        if (queueHead.nextQueued == null) return;
        Lock lock = getLock();
        lock.lock();
        long st = System.currentTimeMillis();
        try {
            LruEntry e = queueHead.nextQueued;
            int flushed = 0;
            while (e != null) {
                // The next link is read before saveEntry, so the walk does not depend on the
                // entry's links after it is saved.
                LruEntry tmp = e.nextQueued;
                if (saveEntry(e)) flushed++;
                e = tmp;
            }
            // Nothing is logged when no entry was written.
            if (flushed > 0) {
                if(ResolverFactory.DEBUG_ENABLED) ResolverFactory.LOG.info(toString() + " => flush done(" + flushed + "/" + size() + ") use up(ms) " + (System.currentTimeMillis() - st));
            }
        }
        finally {
            lock.unlock();
        }
    }

    public boolean storeEntry(Object key, Object value) {
        if (value == null) throw new NullPointerException("param 'value' is null");
        Lock lock = getLock();
        lock.lock();
        try {
            LruEntry e = (LruEntry) lookup(key, false);
            e.value = value;
            moveToFront(e);
            e.unlink();
            e.insertAfter(queueHead);
        }
        finally {
            lock.unlock();
        }
        // Registration happens after the cache lock is released, and it requires the flusher to be
        // a DelayFlusher.
        if (flusher != null) ((DelayFlusher) flusher).register(this);
        return true;
    }

    /**
     * Flushes, clears the cache, then re-creates each entry from the old chain and inserts it
     * directly after queueHead.
     */
    public void resetOrder() {
        Lock lock = getLock();
        lock.lock();
        try {
            flush();
            super.removeAll();
            // The old queue is detached, and each key is re-created in turn right after queueHead,
            // which reverses the order, e.g. A, B, C becomes C, B, A. The old entries keep their
            // links, so the walk still follows the old chain.
            LruEntry e = queueHead.nextQueued;
            queueHead.nextQueued = null;
            while (e != null) {
                LruEntry ne = (LruEntry) lookup(e.key, false);
                ne.value = e.value;
                ne.insertAfter(queueHead);
                e = e.nextQueued;
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Every entry the cache creates is an LruEntry, which is what the casts of lookup results in
     * this class need.
     */
    protected CacheEntry newEntry(int hash, CacheEntry next, Object key, Object value) {
        return new LruEntry(hash, next, key, value);
    }
}
