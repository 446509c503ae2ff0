package com.norsato.mobile.persistence;

import android.database.sqlite.SQLiteDatabase;

import com.norsato.mobile.remote.Param;
import com.norsato.mobile.remote.RemoteCaller;
import com.norsato.mobile.remote.Response;
import com.norsato.tern.Accessor;
import com.norsato.tern.IdProvider;
import com.norsato.tern.PersisterRegistry;
import com.norsato.tern.ScopedName;
import com.norsato.tern.exception.WrappedObjectException;
import com.norsato.tern.extension.StoreManager;
import com.norsato.tern.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A SQLite cache that fetches missing or stale records through the remote "get" call.
 */
public final class RemoteStore extends SqliteStore {
	private RemoteCaller remoteClient;

	/**
	 * Ids whose remote fetch is suppressed. The entry "#all" blocks every fetch.
	 */
	private ArrayList blockedIds;

	public RemoteStore(Accessor accessor, SQLiteDatabase database,
	                   final String tableName, RemoteCaller client,
	                   StoreManager db) {
		super(accessor, database, tableName, db);
		this.remoteClient = client;
		this.blockedIds = new ArrayList();
	}

	private synchronized void blockId(ScopedName name) {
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
    protected final IdProvider readObject(String localName) {
		RemotePersistent record = (RemotePersistent) super
				.readObject(localName);
		boolean fetch = null == record || record.isStale();
		if (fetch) {
			// 无效数据。
			if (blockedIds.contains("#all")
					|| blockedIds.contains(localName)) {
				StringUtils.log.info("禁止获取远程对象："
						+ localName);
				throw new WrappedObjectException(record);
			}
			// The call uses the plain id. If the call fails or returns no result, the local record
			// is wrapped and thrown the same way.
			String id = ScopedName.parse(localName).getPlainId();
			Response response = remoteClient.invoke("get",
					Param.of("id", id), Param.UNNOTIFY);
			if (!response.isSuccess() || response.result == null) {
				StringUtils.log.warn("没能获取远程对象："
						+ localName);
				throw new WrappedObjectException(record);
			}
			RemotePersistent localRecord = (RemotePersistent) response.result;
			// State is copied from the old record before flush, so the saved row includes it.
			localRecord.copyStateFrom(record);
			localRecord.onFetched();
			localRecord.flush();
			StringUtils.log.info("获取远程对象："
					+ localName);
			// If the fetched record has a different root id, the old row is evicted so only one
			// copy remains.
			if (null != record
					&& !record.getRootId().equals(
							localRecord.getRootId())) {
				// 删除旧数据。
				String oldId = record.getRootId().getId();
				evict(oldId);
				StringUtils.log.info("删除旧对象：" + oldId);
			}
			record = localRecord;
		}
		return record;
	}

	@Override
	public final IdProvider loadRecord(ScopedName rootId) {
		return getLocal(rootId);
	}

	private RemotePersistent getLocal(final ScopedName rootId) {
		RemotePersistent record;
		try {
			record = (RemotePersistent) super.loadRecord(rootId);
		} catch (WrappedObjectException e) {
			record = (RemotePersistent) e.getObject();
		}
		return record;
	}

	/**
	 * Saves records obtained elsewhere. Blocking each id keeps getLocal from fetching remotely
	 * while the old local copy is read for copyStateFrom, and that copy may be null. Each record's
	 * type must map to a RemoteStore.
	 */
	public static void refreshAll(List objs, PersisterRegistry registry) {
		if (null == objs || objs.size() == 0) {
			return;
		}
		RemotePersistent record;
		ScopedName rootId;
		RemoteStore remote;
		for (Iterator i = objs.iterator(); i.hasNext();) {
			record = (RemotePersistent) i.next();
			rootId = record.getRootId();
			remote = (RemoteStore) registry.findPersister(rootId
					.getType());
			remote.blockId(rootId);
			RemotePersistent old = remote.getLocal(rootId);
			record.copyStateFrom(old);
			record.onFetched();
			record.flush();
			remote.blockedIds.remove(rootId.getId());
		}
	}
}
