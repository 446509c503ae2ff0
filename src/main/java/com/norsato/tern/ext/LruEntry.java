package com.norsato.tern.ext;

import app.cache.core.CacheEntry;

class LruEntry extends CacheEntry {
    protected LruEntry(int hash, CacheEntry next, Object key, Object value) {
        super(hash, next, key, value);
    }

    /**
     * Splices this entry in directly after the given entry in the before2/after2 chain.
     */
    protected void insertAfter(LruEntry lruEntry) {
        before2 = lruEntry;
        after2 = lruEntry.after2;
        before2.after2 = this;
        if (after2 != null) after2.before2 = this;
    }

    /**
     * Null links on both sides mark the entry as not queued for writing.
     */
    protected void unlink() {
        if (before2 != null) before2.after2 = after2;
        if (after2 != null) after2.before2 = before2;
        before2 = after2 = null;
    }

    volatile LruEntry before2;
    volatile LruEntry after2;
}
