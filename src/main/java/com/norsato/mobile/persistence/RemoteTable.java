/*
 * Extends the SQLite table so that records missing locally or marked stale are fetched from a
 * remote client. load reads the local row first and returns it unchanged when it is not a
 * RemotePersistent. Otherwise it asks the client for the object by escaped id, copies the local
 * values into the answer and refreshes it. When the key or "#all" is listed in noRemoteNames, or
 * the remote answer fails or is of another kind, load throws an ObjectCarrierException carrying
 * the local object, possibly null. resolve catches that exception from super.resolve and returns
 * the carried object instead.
 */
package com.norsato.mobile.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.core.CodecUtil;
import app.value.Accessor;
import app.value.QualifiedName;
import app.value.Resolver;

import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Response;
import com.norsato.tern.ext.StoreManager;

import java.util.ArrayList;

public class RemoteTable extends SqliteTable {
	final RemoteClient remoteClient;
	/**
	 * Keys that must never be fetched remotely; the entry "#all" blocks every key. The list starts
	 * empty.
	 */
	final ArrayList noRemoteNames;

	public RemoteTable(Accessor objectFactory, SQLiteDatabase db,
			String tableName, RemoteClient rc, StoreManager ws) {
		super(objectFactory, db, tableName, ws);
		remoteClient = rc;
		noRemoteNames = new ArrayList();
	}

	protected Resolver load(String resolverKey) {
		Resolver ret;
		String keyValue = QualifiedName.valueOf(resolverKey).getPlainId();
		final String tn = getName();
		StringBuilder sb = new StringBuilder("[");
		sb.append(tn).append("]");

		Cursor c = database.query(sb.toString(), null, keyColumn + "=?",
				new String[] { keyValue }, null, null, null);

		if (!c.moveToFirst()) {
			c.close();
			ret = null;
		} else {
			ret = (Resolver) objectFactory.readValue(new CursorProperties(c));
			c.close();
		}

		// A record that is no remote object (the G2 modes kept in these tables) is never stale.
		if (ret != null && !(ret instanceof RemotePersistent)) {
			return ret;
		}
		RemotePersistent rp = (RemotePersistent) ret;
		// A fetch happens when there is no local row or the local copy is stale.
		if ((null == rp) || rp.isStale()) {
			// 重新获取远程数据
			if (noRemoteNames.contains("#all")
					|| noRemoteNames.contains(resolverKey)) {
				CodecUtil.log.info("" + resolverKey);
				throw new ObjectCarrierException(rp);
			}
			String escapedId = QualifiedName.valueOf(resolverKey).getEscapedId();
			Response resp = remoteClient.invoke("get",
					new Option("id", escapedId), Option.UNNOTIFY);
			// An answer that is no remote object (another kind under the same escaped id) is none.
			if (!resp.isSuccess() || !(resp.result instanceof RemotePersistent)) {
				// 没能获取远程信息，返回（可能为）旧数据
				CodecUtil.log.warn("没能获取远程对象：" + resolverKey);
				throw new ObjectCarrierException(rp);
			}
			rp = (RemotePersistent) resp.getResult();
			// 将旧有的信息拷贝过来
			rp.copyFrom(ret);
			rp.refresh();
			ret = rp;
			CodecUtil.log.info("获取远程对象：" + resolverKey);
		}
		return ret;
	}

	public Resolver resolve(QualifiedName q) {
		Resolver o = null;
		try {
			o = super.resolve(q);
		} catch (ObjectCarrierException e) {
			o = (Resolver) e.getObject();
		}
		return o;
	}

}
