/*
 * Base for persistent objects that find their ResolverFactory through a HandlerLookup keyed by
 * runtime class and write themselves to it with put. A volatile flag word carries a removed bit
 * and a dirty bit. While the removed bit is set, notifyChanged and persistChanges do nothing, and
 * flushChanges clears it and writes once. Static helpers join keys into a semicolon-separated
 * string and resolve id arrays back to objects.
 */
package com.norsato.tern.ext;

import app.store.LazyValueList;
import app.value.Listener;
import app.value.ProviderRegistry;
import app.value.QualifiedName;
import app.value.Resolver;
import app.value.ResolverFactory;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractPersistent implements Resolver, Listener {

    /**
     * A LazyValueList gives its keys directly, and any other list must hold Resolver objects; keys
     * a and b give "a;b".
     */
    public static String join(List list) {
        if (list.size() == 0) return "";
        if (list instanceof LazyValueList) {
            String[] ids = ((LazyValueList) list).getKeys();
            if (ids.length == 1) return ids[0];
            StringBuilder sb = new StringBuilder(ids.length * 16);
            sb.append(ids[0]);
            for (int i = 1; i < ids.length; i++)
                sb.append(';').append(ids[i]);
            return sb.toString();
        }

        if (list.size() == 1) return ((Resolver) list.get(0)).getKey().toString();

        StringBuilder sb = new StringBuilder(list.size() * 16);
        sb.append(((Resolver) list.get(0)).getKey().toString());
        for (int i = 1; i < list.size(); i++)
            sb.append(';').append(((Resolver) list.get(i)).getKey().toString());

        return sb.toString();
    }

    /**
     * Positive flags set those bits, negative flags clear the bits of their absolute value, and
     * zero clears every flag, e.g. -STATE_REMOVED drops only the removed bit.
     */
    protected void updateFlags(int flags) {
        if (flags > 0) _flags |= flags;
        else if (flags < 0) _flags &= ~(-flags);
        else _flags = 0;
    }

    public void onAdded(ResolverFactory rf) {
        _flags &= ~STATE_REMOVED;
    }

    public QualifiedName getKey() {
        return _id;
    }

    public void onChanged(ResolverFactory rf) {
        updateFlags(0);
    }

    public void onRemoved(ResolverFactory source) {
        _flags |= STATE_REMOVED;
        // An object removed before it has an id receives one here, and allocateId throws if an id
        // is already set.
        if (QualifiedName.isEmpty(_id)) allocateId();
    }

    public void flush() {
        getHandler().flush(this);
    }

    protected void allocateId() {
        if (!QualifiedName.isEmpty(_id))
            throw new UnsupportedOperationException("不能重复初始化ID：" + _id);
        _id = getHandler().newId();
    }

    private static final int STATE_REMOVED = 0x20000000, STATE_DIRTY = 0x10000000;

    private final HandlerLookup _provider;
    private volatile int _flags;
    protected QualifiedName _id;

    protected AbstractPersistent(HandlerLookup provider, String id) {
        this(provider, id, true);
    }

    /** With no id: a provider gives a fresh one. */
    protected AbstractPersistent(HandlerLookup provider) {
        this(provider, null);
    }

    protected HandlerLookup getProvider() {
        return _provider;
    }

    protected ResolverFactory getHandler() {
        return _provider.findHandler(getClass());
    }

    public void notifyChanged() {
        if (_provider != null && STATE_REMOVED != (_flags & STATE_REMOVED)) {
            getHandler().put(this);
        }
    }

    protected void flushChanges() {
        boolean removed = STATE_REMOVED == (_flags & STATE_REMOVED);
        if (removed) {
            _flags &= ~STATE_REMOVED;
            persistChanges();
        }
    }

    protected void persistChanges() {
        if (_provider != null && STATE_REMOVED != (_flags & STATE_REMOVED)) {
            ResolverFactory rf = getHandler();
            rf.put(this);
        }
    }

    /** _provider可为空，只创建一个脱离系统持久化的实例 */
    protected AbstractPersistent(HandlerLookup provider, String id, boolean dirty) {
        _provider = provider;
        // The id is typed by the runtime class. With a provider, an empty plain id is logged and
        // replaced by a new one from the handler; with no provider it is kept.
        _id = QualifiedName.valueOf(id).withTypeOf(getClass());
        if (_provider != null && _id.getPlainId().length() == 0) {
            CodecUtil.log.error("忽略构造传入的无效ID:" + id);
            _id = getHandler().newId();
        }
        // A dirty value of false also sets the removed bit, so the object stays out of the store
        // until flushChanges writes it.
        _flags = dirty ? STATE_DIRTY : STATE_REMOVED | STATE_DIRTY;
    }

    /**
     * Ids the registry cannot resolve are logged and skipped, so the result may be shorter than
     * ids but keeps their order.
     */
    public static List resolveAll(String[] ids, ProviderRegistry tr) {
        if (ids == null || ids.length == 0) return Collections.emptyList();

        ArrayList list = new ArrayList(ids.length);
        Resolver r;
        for (String s : ids) {
            r = tr.get(s);
            if (r == null) CodecUtil.log.error("notfind: " + s);
            else list.add(r);
        }
        return list;
    }
}
