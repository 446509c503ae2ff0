/*
 * Cache entry that WriteBackCache also chains into its write queue through prevQueued and
 * nextQueued, a chain that ends in null after the queue head.
 */
package com.norsato.tern.ext;

import app.cache.core.CacheEntry;

class LruEntry extends CacheEntry {
    protected LruEntry(int hash, CacheEntry next, Object key, Object value) {
        super(hash, next, key, value);
    }

    /**
     * Splices this entry in directly after the given entry in the prevQueued/nextQueued chain.
     */
    protected void insertAfter(LruEntry lruEntry) {
        prevQueued = lruEntry;
        nextQueued = lruEntry.nextQueued;
        prevQueued.nextQueued = this;
        if (nextQueued != null) nextQueued.prevQueued = this;
    }

    protected void unlink() {
        if (prevQueued != null) prevQueued.nextQueued = nextQueued;
        if (nextQueued != null) nextQueued.prevQueued = prevQueued;
        // Both links end up null, which WriteBackCache reads as not queued; unlinking an entry
        // that is not queued changes nothing.
        prevQueued = nextQueued = null;
    }

    volatile LruEntry prevQueued;
    volatile LruEntry nextQueued;
}
