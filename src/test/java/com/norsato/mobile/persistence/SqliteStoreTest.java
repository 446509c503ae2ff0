/*
 * Exercises SqliteStore against one in-memory SQLite database in three rounds, each with a new
 * StoreManager cache. The first round writes row a1 with the older schema that lacks city. The
 * second reopens the table with city added, reads a1 back, updates it and adds b2. The third
 * reopens again and reads everything. Tip entities reach the store through the static field store,
 * so that field is set before any Tip is built, and each write is followed by cache.flush.
 */
package com.norsato.mobile.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ResolverFactory;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.tern.ext.HandlerLookup;
import com.norsato.tern.ext.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G1 SqliteStore: rows written through the shared cache, columns added to an older table. */
@RunWith(RobolectricTestRunner.class)
public class SqliteStoreTest {
	/**
	 * Every Tip's HandlerLookup returns whatever this holds at call time, so reassigning it sends
	 * later Tips to the new store.
	 */
	static SqliteStore store;

	public static class Tip extends AbstractPersistent {
		String text, city;

		/** A loaded row is not dirty, as the G1 entities' load constructors. */
		Tip(String id, boolean loaded) {
			super(new HandlerLookup() {
				public ResolverFactory findHandler(Class c) {
					return store;
				}
			}, id, !loaded);
		}

		Tip set(String text, String city) {
			this.text = text;
			this.city = city;
			persistChanges();
			return this;
		}
	}

	/**
	 * withCity picks one of the two schemas: with false, readValue leaves city null and writeValue
	 * never sets it, matching a table that has no city column.
	 */
	static Accessor tips(final boolean withCity) {
		return new Accessor() {
			public Object readValue(EntityType s) {
				Tip t = new Tip(s.get("id").getString(), true);
				t.text = s.get("text").getString();
				t.city = withCity ? s.get("city").getString() : null;
				return t;
			}

			public void writeValue(Object o, EntityType s) {
				s.setProperty("text", Variant.valueOf(((Tip) o).text));
				if (withCity) s.setProperty("city", Variant.valueOf(((Tip) o).city));
			}

			public RecordType getMetadata() {
				return withCity
						? RecordType.createFromClass(Tip.class, Field2.STRING_ID, Field2.of(ScalarType.STRING, "text"), Field2.of(ScalarType.STRING, "city"))
						: RecordType.createFromClass(Tip.class, Field2.STRING_ID, Field2.of(ScalarType.STRING, "text"));
			}
		};
	}

	@Test
	public void rowsRoundTripAndAnOlderTableGainsTheNewColumn() {
		// Passing null creates a database held only in memory, so the test starts from an empty
		// table that lives as long as db.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		StoreManager cache = new StoreManager(32, 1024);
		store = new SqliteStore(tips(false), db, "Tip", cache);
		new Tip("a1", false).set("old", null);
		cache.flush();

		// The schema gained "city": the same table is extended, its row kept.
		cache = new StoreManager(32, 1024);
		store = new SqliteStore(tips(true), db, "Tip", cache);
		// Keys join the table name and the id with a dollar sign, so Tip$a1 names row a1, written
		// by the first store before the column existed.
		assertEquals("old", ((Tip) store.get("Tip$a1")).text);
		new Tip("a1", false).set("new", "Xian");
		cache.flush();
		new Tip("b2", false).set("other", "Lanzhou");
		cache.flush();

		store = new SqliteStore(tips(true), db, "Tip", new StoreManager(32, 1024));
		Tip back = (Tip) store.get("Tip$a1");
		assertEquals("the second write updated the row", "new", back.text);
		assertEquals("Xian", back.city);
		// The index is given a condition on the new city column; of rows a1 (Xian) and b2
		// (Lanzhou) only b2 matches, so the count is 1.
		assertEquals(1, store.getIndexByName("city='Lanzhou'").getCount());
		assertEquals(2, store.getIndex().getCount());
		assertNull(store.get("Tip$none"));

		assertTrue("every row deleted", store.isReadOnly());
		assertEquals(0, store.getIndex().getCount());
		assertFalse("nothing left to delete", store.isReadOnly());
	}
}
