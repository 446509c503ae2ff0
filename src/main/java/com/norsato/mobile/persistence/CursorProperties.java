/*
 * Exposes the cursor's current row as a read-only entity whose get finds a column by name,
 * throwing if it is absent, and wraps the column's text as a Variant. It reads whichever row the
 * caller has already moved the cursor to.
 */
package com.norsato.mobile.persistence;

import android.database.Cursor;

import app.value.EntityType;
import app.value.RecordType;
import app.value.Variant;

import java.util.Collection;

public class CursorProperties implements EntityType {
	Cursor cursor;

	public CursorProperties(Cursor c) {
		cursor = c;
	}

	public Variant setProperty(String name, Variant value) {
		throw EntityType.UNSUPPORTED;
	}

	public Variant get(String field) {
		int index = cursor.getColumnIndexOrThrow(field);
		String str = cursor.getString(index);
		return Variant.valueOf(str);
	}

	public Collection properties() {
		throw EntityType.UNSUPPORTED;
	}

	public RecordType getMetadata() {
		return null;
	}

}
