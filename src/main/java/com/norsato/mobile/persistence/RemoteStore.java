/*
 * Extends the SQLite store so that a missing or stale local record is fetched from the remote
 * service with a "get" call, stored locally and returned. Ids can be blocked, one at a time or all
 * at once through the "#all" marker, to forbid remote fetches. A blocked or failed fetch throws
 * WrappedObjectException carrying the local record, and resolve catches it to return that record,
 * possibly null. refreshAll writes records that were already obtained back through their own
 * stores.
 */
package com.norsato.mobile.persistence;

import app.cache.core.CodecUtil;

import android.database.sqlite.SQLiteDatabase;

import com.norsato.mobile.remote.Param;
import com.norsato.mobile.remote.RemoteCaller;
import com.norsato.mobile.remote.Response;
import app.value.Accessor;
import app.value.Resolver;
import app.value.ProviderRegistry;
import app.value.QualifiedName;
import com.norsato.tern.exception.WrappedObjectException;
import com.norsato.tern.ext.StoreManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RemoteStore extends SqliteStore {
	private RemoteCaller remoteClient;

	private ArrayList blockedIds;

	public RemoteStore(Accessor accessor, SQLiteDatabase database,
	                   final String tableName, RemoteCaller client,
	                   StoreManager db) {
		super(accessor, database, tableName, db);
		this.remoteClient = client;
		this.blockedIds = new ArrayList();
	}

	private synchronized void blockId(QualifiedName name) {
		String id = name.getId();
		if (!blockedIds.contains(id)) {
			blockedIds.add(id);
		}
	}

	public final synchronized void blockAll() {
		if (!blockedIds.contains("#all")) {
			blockedIds.add("#all");
		}
	}

	public final void unblockAll() {
		blockedIds.remove("#all");
	}

	@Override
    protected final Resolver load(String key) {
		RemotePersistent record = (RemotePersistent) super
				.load(key);
		boolean fetch = null == record || record.isStale();
		if (fetch) {
			// 无效数据。
			if (blockedIds.contains("#all")
					|| blockedIds.contains(key)) {
				CodecUtil.log.info("禁止获取远程对象："
						+ key);
				throw new WrappedObjectException(record);
			}
			String id = QualifiedName.valueOf(key).getPlainId();
			Response response = remoteClient.invoke("get",
					Param.of("id", id), Param.UNNOTIFY);
			if (!response.isSuccess() || response.result == null) {
				CodecUtil.log.warn("没能获取远程对象："
						+ key);
				throw new WrappedObjectException(record);
			}
			RemotePersistent fetched = (RemotePersistent) response.result;
			fetched.copyFrom(record);
			fetched.refresh();
			flush(fetched);
			CodecUtil.log.info("获取远程对象："
					+ key);
			// When the remote key differs from the local one, the row under the old id is deleted
			// so that it does not remain beside the fetched record.
			if (null != record
					&& !record.getKey().equals(
							fetched.getKey())) {
				// 删除旧数据。
				String oldId = record.getKey().getId();
				evict(oldId);
				CodecUtil.log.info("删除旧对象：" + oldId);
			}
			record = fetched;
		}
		return record;
	}

	@Override
	public final Resolver resolve(QualifiedName rootId) {
		return getLocal(rootId);
	}

	private RemotePersistent getLocal(final QualifiedName rootId) {
		RemotePersistent record;
		try {
			record = (RemotePersistent) super.resolve(rootId);
		} catch (WrappedObjectException e) {
			record = (RemotePersistent) e.getObject();
		}
		return record;
	}

	/**
	 * The class of every record must map to a RemoteStore in the registry, because the provider is
	 * cast to RemoteStore.
	 */
	public static void refreshAll(List objs, ProviderRegistry registry) {
		if (null == objs || objs.size() == 0) {
			return;
		}
		RemotePersistent record;
		QualifiedName rootId;
		RemoteStore remote;
		for (Iterator i = objs.iterator(); i.hasNext();) {
			record = (RemotePersistent) i.next();
			rootId = record.getKey();
			remote = (RemoteStore) registry.getProvider(record.getClass());
			// Blocking the id first makes getLocal return only what is stored locally: a load for
			// this key stops at the block check instead of fetching remotely.
			remote.blockId(rootId);
			RemotePersistent old = remote.getLocal(rootId);
			record.copyFrom(old);
			record.refresh();
			remote.flush(record);
			// Unblocks the same getId value that blockId added.
			remote.blockedIds.remove(rootId.getId());
		}
	}
}
