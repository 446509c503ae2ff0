/*
 * Checks that a Note, an AbstractPersistent entity, reaches its SQLite table only when the
 * StoreManager is flushed, and that a new table object can read it back. Notes find their table
 * through LOOKUP, which returns the static field table, so table is assigned before any Note is
 * constructed. NOTE maps the id and text columns.
 */
package com.norsato.tern.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ResolverFactory;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.mobile.persistence.SqliteTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreTest {
	/**
	 * LOOKUP returns whatever this holds at the moment it is asked, so reassigning it redirects
	 * later Notes.
	 */
	static ResolverFactory table;
	static final HandlerLookup LOOKUP = new HandlerLookup() {
		public ResolverFactory findHandler(Class entityClass) {
			return table;
		}
	};

	public static class Note extends AbstractPersistent {
		String text;

		Note(String id, String text) {
			super(LOOKUP, id);
			this.text = text;
		}

		void setText(String text) {
			this.text = text;
			// After notifyChanged the row is still absent until manager.flush writes it, as the
			// counts in the test check.
			notifyChanged();
		}
	}

	static final Accessor NOTE = new Accessor() {
		final RecordType type = RecordType.createFromClass(Note.class, Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "text"));

		public Object readValue(EntityType source) {
			return new Note(source.get("id").getString(), source.get("text").getString());
		}

		public void writeValue(Object entity, EntityType target) {
			// The id column holds the plain id, n1 in the test, while get below is given the key
			// Note$n1.
			target.setProperty("id", Variant.valueOf(((Note) entity).getKey().getPlainId()));
			target.setProperty("text", Variant.valueOf(((Note) entity).text));
		}

		public RecordType getMetadata() {
			return type;
		}
	};

	@Test
	public void changesAreWrittenOnFlushAndLoadedBack() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		StoreManager manager = new StoreManager(32, 1024);
		table = new SqliteTable(NOTE, db, "Note", manager);
		Note note = new Note("n1", "a");
		note.setText("b");
		assertEquals("nothing written before the flush", 0, count(db));
		manager.flush();
		assertEquals(1, count(db));

		// A new StoreManager holds no cached Note, so get has to read the row from the database.
		table = new SqliteTable(NOTE, db, "Note", new StoreManager(32, 1024));
		Note loaded = (Note) ((PersistentStore) table).get("Note$n1");
		assertEquals("b", loaded.text);
		assertNull(((PersistentStore) table).get("Note$none"));
	}

	private static int count(SQLiteDatabase db) {
		// The square brackets quote the table name in SQLite.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM [Note]", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
