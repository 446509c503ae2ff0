package com.norsato.tern.ext;

import app.value.Listener;
import app.value.QualifiedName;
import app.value.Resolver;
import app.value.ResolverFactory;

/**
 * Base of the stores that keep one type of object: lookups and writes go through the shared
 * StoreManager, which calls back load and keyOf (the write) of the store for the object's type.
 */
public abstract class PersistentStore implements ResolverFactory {
    protected final StoreManager manager;
    private final String name;
    private int sequence;

    protected PersistentStore(StoreManager manager, String name) {
        this.manager = manager;
        this.name = name;
        manager.addStore(this);
    }

    public String getName() {
        return name;
    }

    /** Loads the object with the given key from the storage, or returns null. */
    protected abstract Resolver load(String key);

    /** Writes the object to the storage. */
    protected abstract String keyOf(Resolver e);

    public Resolver resolve(QualifiedName qVal) {
        return (Resolver) manager.get(qVal.withType(name).getId());
    }

    public Resolver get(String key) {
        return resolve(QualifiedName.valueOf(key));
    }

    public synchronized QualifiedName newId() {
        String id = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(++sequence);
        return QualifiedName.create(id, name, null);
    }

    /** Keeps the object and writes it on the next flush. */
    public void put(Object o) {
        manager.storeEntry(((Resolver) o).getKey().getId(), o);
    }

    /** Writes the object now. */
    public void flush(Object o) {
        manager.updateEntry(((Resolver) o).getKey().getId(), o);
    }

    /** Writes what is pending and drops the cached objects. */
    public void clear() {
        manager.flush();
        manager.removeAll();
    }

    Object loadEntry(String key) {
        Resolver r = load(key);
        if (r instanceof Listener) ((Listener) r).onAdded(this);
        return r;
    }

    void saveEntry(Object o) {
        keyOf((Resolver) o);
        if (o instanceof Listener) ((Listener) o).onChanged(this);
    }
}
