package com.norsato.tern.ext;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;

import counter.CounterStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's counter store synced through its own remote service; nothing in the app adds entries yet, so they are linked here. */
@RunWith(RobolectricTestRunner.class)
public class CounterSyncTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static HashEntry add(CounterStore store, String id, int value) {
		HashEntry e = new HashEntry(id.hashCode(), id, null, value);
		e.after = store.tail;
		e.before = store.tail.before;
		store.tail.before.after = e;
		store.tail.before = e;
		store.count++;
		return e;
	}

	@Test
	public void countersAreFlushedToTheServerAndOnlyWhatWasSentIsTakenOff() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.create(null);
		CounterStore store = new CounterStore(db, "android", app.getDataStore().getRemoteService(), null);
		HashEntry searches = add(store, "plan_search", 5);
		add(store, "line_search", 0);
		store.sync();
		assertEquals(5, Start.server.counter("plan_search"));
		assertEquals("nothing is sent for an untouched counter", 0, Start.server.counter("line_search"));
		assertEquals(0, searches.value);
		assertEquals("the server's total is kept", 5, searches.state);

		searches.value = 2;
		store.sync();
		assertEquals(7, Start.server.counter("plan_search"));

		searches.value = 3; // counted after the last sync: kept on the phone until the next
		store.flush();
		Cursor c = db.rawQuery("SELECT [value], hold FROM counter_android WHERE id=?", new String[] { "plan_search" });
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		assertEquals(7, c.getInt(1));
		c.close();
	}
}
