/*
 * Stores records of one record type in an SQLite table whose columns are all TEXT, with rows keyed
 * by the string-id column. The constructor and switchDatabase first make sure the table has every
 * field of the type as a column, either creating the table or adding the missing columns. keyOf
 * writes a record by updating its row by key and inserts it when no row changed. load reads one
 * row back through the Accessor, and query returns a CursorList of the keys that match a raw WHERE
 * clause.
 */
package com.norsato.mobile.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.value.Accessor;
import app.value.Field2;
import app.value.PagedIterator;

import app.value.QualifiedName;
import app.value.RecordType;
import app.value.Resolver;
import app.value.ResolverFactory;
import app.value.Variant;

import com.norsato.tern.ext.MetadataRecord;
import com.norsato.tern.ext.PersistentStore;
import com.norsato.tern.ext.ResettableList;
import com.norsato.tern.ext.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class SqliteTable extends PersistentStore {
	final Accessor objectFactory;
	SQLiteDatabase database;
	final String keyColumn;

	public SqliteTable(Accessor objectFactory, SQLiteDatabase db, String db_name,
			StoreManager ws) {
		super(ws, db_name);
		// ensureTable gets the database and the type passed in, because the fields are not yet
		// assigned at this point.
		ensureTable(objectFactory.getMetadata(), db, db_name);
		this.keyColumn = Field2.STRING_ID.name;
		this.objectFactory = objectFactory;
		this.database = db;
	}

	private void ensureTable(RecordType rt, SQLiteDatabase db, String tb) {
		Cursor cursor = db.rawQuery(
				"SELECT sql FROM sqlite_master WHERE type=? and name=?",
				new String[] { "table", tb });
		List<String> columns = null;
		if (cursor.moveToFirst()) {
			// 查出表格的列信息
			columns = new ArrayList<String>(rt.size());
			// Names are read from between brackets in the stored CREATE statement; for "CREATE
			// TABLE [t] ([a] TEXT ,[b] TEXT )" the list becomes t, a, b, and it includes the table
			// name because that is bracketed too.
			String sql = cursor.getString(0);
			int start = sql.indexOf('[');
			while (-1 != start) {
				int end = sql.indexOf(']', start);
				columns.add(sql.substring(start + 1, end));
				start = sql.indexOf('[', end + 1);
			}
		}
		cursor.close();
		// If there is no stored table, or its SQL has no bracketed names, the table is created; IF
		// NOT EXISTS leaves an existing table as it is.
		if ((null == columns) || (columns.size() <= 0)) {
			final StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS [").append(tb).append("] (");
			final Field2 defaultField = rt.getDefaultField();
			boolean first = true;
			for (int i = 0; i < rt.size(); i++) {
				final Field2 f = rt.get(i);
				if (first) {
					first = false;
				} else {
					sb.append(',');
				}
				sb.append('[').append(f.name).append(']');
				sb.append(" TEXT ");
				// Only the type's default field becomes the primary key; for fields a and b with
				// default a the statement is "CREATE TABLE IF NOT EXISTS [t] ([a] TEXT PRIMARY
				// KEY,[b] TEXT )".
				if (f == defaultField) {
					sb.append("PRIMARY KEY");
				}
			}
			sb.append(")");
			db.beginTransaction();
			db.execSQL(sb.toString());
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			// 表中缺少的列
			List<String> missing = new ArrayList<String>();
			for (int i = 0; i < rt.size(); i++) {
				final String cn = rt.get(i).name;
				if (!columns.contains(cn)) {
					missing.add(cn);
				}
			}

			// Columns are only ever added, so columns no longer in the type stay in the table. All
			// the ALTER statements share one transaction.
			if (missing.size() > 0) {
				db.beginTransaction();
				for (String a : missing) {
					String sql = "ALTER TABLE [" + tb + "] ADD COLUMN [" + a
							+ "] TEXT;";
					db.execSQL("" + sql);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}

		}
	}

	public PagedIterator query(String clause) {
		try {
			// The clause is appended as raw SQL, so the caller must supply a complete WHERE
			// condition. The cursor holds only the key column, and CursorList turns each key into
			// a record through this store's get.
			String sql = "SELECT " + keyColumn + " FROM [" + getName()
					+ "] WHERE " + clause;
			Cursor cursor = database.rawQuery(sql, null);
			return new CursorList(cursor, this);
		} catch (Throwable t) {
			ResolverFactory.LOG.info("已关闭数据了却又进行存储");
		}
		return PagedIterator.EMPTY;
	}

	/**
	 * 根据主键 从数据库中得到一个对象;
	 * 
	 * @param key
	 *            主键;
	 */
	protected Resolver load(String key) {
		// Only the plain id of the qualified key is matched against the key column.
		String keyValue = QualifiedName.valueOf(key).getPlainId();
		final String tn = getName();
		StringBuilder sb = new StringBuilder("[");
		sb.append(tn).append("]");

		Cursor c = database.query(sb.toString(), null, keyColumn + "=?",
				new String[] { keyValue }, null, null, null);

		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		// Only the first matching row is read, and the cursor is closed after the Accessor has
		// built the object from it.
		Resolver result = (Resolver) objectFactory.readValue(new CursorProperties(c));
		c.close();
		return result;
	}

	/**
	 * 保存一个对象到数据库中
	 * 
	 */
	protected String keyOf(Resolver e) {
		// 将对象转换成MetadataRecord
		MetadataRecord values = new ResettableList(objectFactory.getMetadata());
		objectFactory.writeValue(e, values);

		// 转换到ContentValues中
		ContentValues cv = new ContentValues();
		RecordType rt = values.getMetadata();
		for (int i = 0; i < rt.size(); i++) {
			Field2 f = rt.get(i);
			// The key column is left out of the update values and added only for an insert, so an
			// update never rewrites the key.
			if (!f.name.equals(keyColumn)) {
				Variant v = values.get(f.name);
				// Absent values are stored as SQL NULL.
				cv.put("[" + f.name + "]", (null != v) ? v.getString() : null);
			}
		}
		// 先按主键更新,没有更新到记录再插入
		String value = e.getKey().getPlainId();
		try {
			int count = database.update("[" + getName() + "]", cv, keyColumn
					+ "=?", new String[] { value });
			// A count of zero means no row has this key yet, so a new row is inserted with the key
			// added.
			if (0 == count) {
				cv.put(keyColumn, value);
				database.insert("[" + getName() + "]", null, cv);
			}
		} catch (Throwable e1) {
			ResolverFactory.LOG.info("已关闭数据了却又进行存储");
		}
		return null;
	}

	public void switchDatabase(SQLiteDatabase ndb, SQLiteDatabase db) {
		// The new database gets the table and its columns before it replaces the current one.
		ensureTable(objectFactory.getMetadata(), ndb, getName());
		this.database = ndb;
	}
}
