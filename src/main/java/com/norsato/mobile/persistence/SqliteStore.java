/*
 * Stores mapped records in one SQLite table whose columns are all TEXT and whose key is the
 * schema's default field. Construction and switchDatabase first align the table with the schema,
 * either creating it or adding missing columns. load reads one row by plain id through
 * CursorRecord, keyOf writes a record's row by update or insert, evict deletes a row, and the
 * query methods wrap cursors of matching ids in CursorList.
 */
package com.norsato.mobile.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.value.Accessor;
import app.value.Field2;
import app.value.Resolver;
import app.value.PagedIterator;
import app.value.RecordType;
import app.value.QualifiedName;
import app.value.EntityType;
import app.value.Variant;
import com.norsato.tern.ext.PersistentStore;
import com.norsato.tern.ext.ResettableList;
import com.norsato.tern.ext.StoreManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqliteStore extends PersistentStore {

	private String idColumn;

	private Accessor mapper;

	private SQLiteDatabase database;

	public SqliteStore(Accessor mapper, SQLiteDatabase database,
			final String tableName, StoreManager manager) {
		super(manager, tableName);
		syncColumns(mapper.getMetadata(), database, tableName);
		// The default field names the id column that every WHERE clause here matches against.
		this.idColumn = mapper.getMetadata().getDefaultField().name;
		this.mapper = mapper;
		this.database = database;
	}

	private static void syncColumns(RecordType schema, SQLiteDatabase database,
			final String tableName) {
		final String schemaQuery = "SELECT sql FROM sqlite_master WHERE type=? and name=? COLLATE NOCASE";
		Cursor cursor = database
				.rawQuery(schemaQuery, new String[] { "table", tableName });
		List actualColumns;
		if (!cursor.moveToFirst()) {
			actualColumns = null;
		} else {
			actualColumns = new ArrayList(schema.size());
			String createSql = cursor.getString(0);
			// Column names are read back from the stored CREATE statement by collecting each
			// bracketed name; for "CREATE TABLE t ([id] TEXT PRIMARY KEY,[name] TEXT )" this
			// yields id and name.
			int from = createSql.indexOf('[');
			while (-1 != from) {
				int end = createSql.indexOf(']', from);
				actualColumns.add(createSql.substring(from + 1, end));
				from = createSql.indexOf('[', end + 1);
			}
		}

		cursor.close();
		if (null == actualColumns || actualColumns.size() <= 0) {
			// Also taken when the table exists but its statement has no bracketed names; IF NOT
			// EXISTS then leaves that table as it is.
			createTable(schema, database, tableName);
		} else {
			List addedColumns = new ArrayList();
			String name;
			for (int i = 0; i < schema.size(); i++) {
				Field2 field = schema.get(i);
				name = field.name;
				// Columns are only added; a column that is absent from the schema stays in the
				// table.
				if (!actualColumns.contains(name)) {
					addedColumns.add(name);
				}
			}
			if (addedColumns.size() > 0) {
				addColumns(database, tableName, addedColumns);
			}
		}
	}

	private static Field2 createTable(RecordType schema, SQLiteDatabase database,
			final String tableName) {
		// 创建表。
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (");
		Field2 field;
		boolean first = true;
		Field2 emptyField = schema.getDefaultField();
		for (int i = 0; i < schema.size(); i++) {
			field = schema.get(i);
			if (first) {
				first = false;
			} else {
				sql.append(',');
			}
			sql.append('[').append(field.name).append(']').append(" TEXT ");
			// Only the schema's default field gets PRIMARY KEY, so that column holds unique ids.
			if (field == emptyField) {
				sql.append("PRIMARY KEY");
			}
		}
		sql.append(")");
		database.beginTransaction();
		database.execSQL(sql.toString());
		database.setTransactionSuccessful();
		database.endTransaction();
		return emptyField;
	}

	private static void addColumns(SQLiteDatabase database,
			final String tableName, List columns) {
		// 增加字段。
		database.beginTransaction();
		// All columns are added in one transaction, which is marked successful only after every
		// ALTER has run.
		for (Iterator i = columns.iterator(); i.hasNext();) {
			// ALTER TABLE table_name ADD column_name datatype
			StringBuilder alter = new StringBuilder();
			alter.append("ALTER TABLE ").append(tableName);
			alter.append(" ADD COLUMN [");
			alter.append(i.next()).append("]");
			alter.append(" TEXT;");
			database.execSQL(alter.toString());
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final boolean evict(String id) {
		// Qualified ids are reduced to their plain id, which is the form stored in the id column;
		// the result is true whether or not a row matched.
		id = QualifiedName.valueOf(id).getPlainId();
		database.delete(this.getName(), idColumn + "=?", new String[] { id });
		return true;
	}

	@Override
	protected Resolver load(String id) {
		id = QualifiedName.valueOf(id).getPlainId();
		Cursor cursor = database.query(this.getName(), null, idColumn + "=?",
				new String[] { id }, null, null, null);
		// No matching row gives null, and the cursor is closed on both paths after the mapper has
		// read the row.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		Resolver record = (Resolver) mapper.readValue(new CursorRecord(cursor));
		cursor.close();
		return record;
	}

	@Override
	protected final String keyOf(Resolver obj) {
		EntityType record = new ResettableList(mapper.getMetadata());
		mapper.writeValue(obj, record);

		ContentValues values = new ContentValues();
		String name;
		RecordType schema = record.getMetadata();
		for (int i = 0; i < schema.size(); i++) {
			Field2 field = schema.get(i);
			// 不用写入id
			name = field.name;
			// The id is left out of the update values and added only for an insert.
			if (name.equals(idColumn)) {
				continue;
			}
			Variant value = record.get(name);
			// Column keys are bracketed to match how the table names its columns, and a null value
			// is written as NULL.
			values.put('[' + name + ']',
					null == value ? null : value.getString());
		}
		String id = obj.getKey().getPlainId();
		int result = database.update(this.getName(), values, idColumn + "=?",
				new String[] { id });
		// Zero updated rows means there is no row for this id yet, so the same values plus the id
		// are inserted instead.
		if (result == 0) {
			values.put(this.idColumn, id);
			database.insert(this.getName(), null, values);
		}
		return null;
	}

	public final PagedIterator getIndexByName(String keyword) {
		// The keyword is the whole SQL condition after WHERE, not a value to match.
		String query = "SELECT " + this.idColumn + " FROM " + this.getName()
				+ " WHERE " + keyword;
		Cursor cursor = this.database.rawQuery(query, null);
		return new CursorList(cursor, this);
	}

	/**
	 * The ids of the rows that match the condition, whose values are given as parameters, in the
	 * given order (null for the table's order).
	 */
	public final PagedIterator query(String where, String[] args, String orderBy) {
		Cursor cursor = this.database.query(this.getName(), new String[] { this.idColumn }, where, args,
				null, null, orderBy);
		return new CursorList(cursor, this);
	}

	public final PagedIterator getIndex() {
		String query = null;
		String samplingField = "";
		if (samplingField.length() == 0) {
			// Selects the id of every row, with no filter and no order.
			query = "SELECT " + this.idColumn + " FROM " + this.getName();
			return new CursorList(this.database.rawQuery(query, null), this);
		} else {
			query = "SELECT " + this.idColumn + " FROM [" + getName()
					+ "] WHERE [" + idColumn + "]>='" +
					"' AND [" + idColumn + "]<'"
					+ "\uFFFD" + "'";
			return new CursorList(this.database.rawQuery(query, null), this);
		}
	}

	public final void switchDatabase(SQLiteDatabase updater,
			SQLiteDatabase finalUpdater) {
		// Nothing changes when the current database equals finalUpdater; otherwise updater is
		// first synced with the schema, and then this store switches to it.
		if (!this.database.equals(finalUpdater)) {
			syncColumns(this.mapper.getMetadata(), updater, getName());
			this.database = updater;
		}
	}

	public final boolean isReadOnly() {
		String query = "SELECT " + this.idColumn + " FROM " + this.getName();
		Cursor cursor = this.database.rawQuery(query, null);
		// Counts the rows; when there are any, every row is deleted, and the result is true only
		// if the delete removed some.
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			// The shared cache is written and emptied, so no deleted row is served from it.
			manager.flush();
			manager.removeAll();
			int result = database.delete(this.getName(), null, null);
			return result > 0;
		} else {
			return false;
		}
	}
}
