package com.norsato.tern.ext;

/** Test helper: nothing in the app adds counter entries yet, so tests link them into a store here. */
public final class CounterLinks {
	public static BaseNode add(AbstractEntryMap store, String id, int value) {
		HashEntry e = new HashEntry(id.hashCode(), id, null, value);
		e.after = store.tail;
		e.before = store.tail.before;
		store.tail.before.after = e;
		store.tail.before = e;
		store.count++;
		return e;
	}
}
