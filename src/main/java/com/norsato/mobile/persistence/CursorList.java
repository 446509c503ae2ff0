/*
 * Wraps a cursor that holds one key per row as a paged result: get(index) moves the cursor to that
 * row and looks up the key in column 0 through the source store, returning null when the position
 * does not exist. The cursor stays open until closeCursor, closeQuietly or finalization closes it.
 */
package com.norsato.mobile.persistence;

import android.database.Cursor;

import app.value.PagedIterator;
import app.value.Resolver;
import app.value.ResolverFactory;

import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.tern.ext.PersistentStore;

/**
 * 基于光标的查询结果
 */
public class CursorList extends AbstractPagedIterator {
	public final Cursor cursor;
	final ResolverFactory source;

	public CursorList(Cursor cursor, ResolverFactory source) {
		this.cursor = cursor;
		this.source = source;
	}

	/**
	 * 关闭光标
	 * 
	 * @param pi
	 */
	public static void closeQuietly(PagedIterator pi) {
		if (null == pi)
			return;
		try {
			// If the iterator is not a CursorList, this cast throws and the catch below ignores
			// it, so that iterator is left untouched.
			CursorList cl = (CursorList) pi;
			cl.closeCursor();
		} catch (Exception e) {
		}
	}

	public void closeCursor() {
		try {
			super.finalize();
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		cursor.close();
	}

	protected Object get(int index) {
		Resolver ret = null;
		if (cursor.moveToPosition(index)) {
			ret = ((PersistentStore) source).get(cursor.getString(0));
		}

		return ret;
	}

	public int getCount() {
		return cursor.getCount();
	}

}
