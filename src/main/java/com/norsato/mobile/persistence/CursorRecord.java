package com.norsato.mobile.persistence;

import android.database.Cursor;

import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.TypedValue2;

import java.util.Collection;

/**
 * A read-only view of the cursor's current row. Values come back as strings, and getSchema returns
 * null.
 */
public final class CursorRecord implements Scope {
	private Cursor cursor;

	public CursorRecord(Cursor cursor2) {
		this.cursor = cursor2;
	}

	@Override
	public final TypedValue2 put(String name, TypedValue2 value) {
		throw UNSUPPORTED;
	}

	@Override
	public final TypedValue2 get(String name) {
		// Throws if the row has no column with this name.
		int index = cursor.getColumnIndexOrThrow(name);
		return TypedValue2.ofString(cursor.getString(index));
	}

	@Override
	public final Schema getSchema() {
		return null;
	}

	@Override
	public final Collection values() {
		throw UNSUPPORTED;
	}
}
