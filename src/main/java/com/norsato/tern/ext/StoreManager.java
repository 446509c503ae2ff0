package com.norsato.tern.ext;

import app.cache.core.CacheEntry;
import app.value.QualifiedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The write-back cache shared by all persistent stores of one database: objects are kept under
 * their typed id, loaded by the store of their type on a miss and written back by it on flush.
 */
public class StoreManager extends WriteBackCache {
    private final Map stores = new HashMap();

    public StoreManager(int initSize, int maxSize) {
        super(initSize, maxSize);
    }

    public void register(DelayFlusher flusher) {
        setFlusher(flusher);
    }

    void addStore(PersistentStore store) {
        synchronized (stores) {
            stores.put(store.getName(), store);
        }
    }

    PersistentStore storeOf(Object key) {
        synchronized (stores) {
            return (PersistentStore) stores.get(QualifiedName.valueOf(key.toString()).getType());
        }
    }

    protected Object create(Object key) {
        PersistentStore store = storeOf(key);
        return store == null ? null : store.loadEntry(key.toString());
    }

    protected boolean saveEntry(CacheEntry entry) {
        ((LruEntry) entry).unlink();
        PersistentStore store = storeOf(entry.key);
        if (store == null || entry.value == null) return false;
        store.saveEntry(entry.value);
        return true;
    }
}
