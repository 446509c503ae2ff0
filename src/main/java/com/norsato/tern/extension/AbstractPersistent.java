/*
 * Base for objects that are saved through a Persister, obtained per class from a SessionProvider
 * and identified by a ScopedName. A flag word controls saving: the save methods call saveRecord
 * only when a store exists and bit 0x20000000 is clear. The id comes from the constructor string.
 * When that parses to an empty name, or when onFlush finds no id, a fresh key is taken from the
 * persister instead. joinIds renders a list of ids separated by semicolons.
 */
package com.norsato.tern.extension;

import com.norsato.StringListView;
import com.norsato.tern.IdProvider;
import com.norsato.tern.Persister;
import com.norsato.tern.PersisterListener;
import com.norsato.tern.ScopedName;
import com.norsato.tern.util.StringUtils;

import java.util.List;

/**
 * 持久化类。
 */
public abstract class AbstractPersistent implements PersisterListener, IdProvider {
	private final SessionProvider store;
	protected ScopedName persistentId;
	private volatile int flags;

	public final ScopedName getRootId() {
		return persistentId;
	}

	protected AbstractPersistent(final SessionProvider store, final byte unused) {
		this(store);
	}

	protected AbstractPersistent(final SessionProvider store, final String id) {
		this(store, id, true);
	}

	private AbstractPersistent(final SessionProvider store) {
		this.store = store;
		this.flags = 0x10000000;
	}

	protected AbstractPersistent(final SessionProvider store, final String id,
			final boolean update) {
		this.store = store;
		// The parsed name is tagged with the runtime class of this object.
		this.persistentId = ScopedName.parse(id).withType(getClass());

		// 忽略构造传入的无效ID
		if (store != null && this.persistentId.getName().length() == 0) {
			StringUtils.log.warn("忽略构造传入的无效ID:" + id);
			this.persistentId = this.getFactory().getRecordKey();
		}
		// Passing update as false also sets 0x20000000, which makes the save methods skip until
		// saveAndClearDirty or onDetach clears it.
		this.flags = update ? 0x10000000 : 0x20000000 | 0x10000000;
	}

	/**
	 * Calls deleteRecord on the persister, not saveRecord.
	 */
	public final void flush() {
		this.getFactory().deleteRecord(this);
	}

	protected final void saveAndClearDirty() {
		// Acts only when the bit is set: it clears the bit, so the following saveIfDirty passes
		// its flag test and saves whenever a store exists.
		if (0x20000000 == (this.flags & 0x20000000)) {
			this.flags &= ~0x20000000;

			this.saveIfDirty();
		}
	}

	protected final void saveIfDirty() {
		if (this.store != null
				&& 0x20000000 != (this.flags & 0x20000000)) {
			this.getFactory().saveRecord(this);
		}
	}

	protected final void saveIfDirtyNow() {
		if (this.store != null
				&& 0x20000000 != (this.flags & 0x20000000)) {
			this.getFactory().saveRecord(this);
		}
	}

	protected final Persister getFactory() {
		return this.store.getSession(this.getClass());
	}

	/**
	 * CAUTION:谨慎使用，防止数据不同步。
	 */
	protected final SessionProvider getStore() {
		return this.store;
	}

	/**
	 * Allowed only while the id is empty; calling it once an id exists throws.
	 */
	protected final void regenerateId() {
		if (!ScopedName.isEmpty(this.persistentId)) {
			throw new UnsupportedOperationException("不能重复初始化ID：" + this.persistentId);
		}

		this.persistentId = this.getFactory().getRecordKey();
	}

	public void onAttach(final Persister pu) {
		// Attaching clears every flag bit, which enables the save methods.
		this.flags = 0;
	}

	public final void onDetach() {
		this.flags &= ~0x20000000;
	}

	public final void onFlush() {
		if (ScopedName.isEmpty(this.persistentId)) {
			this.regenerateId();
		}
	}

	/**
	 * An empty list gives an empty string. A StringListView is joined from its keys, and any other
	 * list from each element's getRootId, so its elements must be IdProviders. For example, ids a
	 * and b give a;b.
	 */
	public static String joinIds(final List ids) {
		String str;
		if (ids.size() == 0) {
			str = "";
		} else if (ids instanceof StringListView) {
			final String[] keys = ((StringListView) ids).getKeys();
			if (keys.length == 1) {
				return keys[0];
			}
			final StringBuilder buffer = new StringBuilder(16 * keys.length);
			buffer.append(keys[0]);
			for (int i = 1; i < keys.length; i++) {
				buffer.append(';');
				buffer.append(keys[i]);
			}
			return buffer.toString();
		} else if (ids.size() == 1) {
			str = ((IdProvider) ids.get(0)).getRootId().toString();
		} else {
			final StringBuilder sb = new StringBuilder(ids.size() * 16);
			sb.append(((IdProvider) ids.get(0)).getRootId().toString());
			for (int i = 1; i < ids.size(); i++) {
				sb.append(';');
				sb.append(((IdProvider) ids.get(i)).getRootId().toString());
			}
			str = sb.toString();
		}

		return str;
	}
}
