/*
 * Exposes the cursor's current row as a read-only EntityType for the mapper, where each property
 * is read as the string value of the column with that name.
 */
package com.norsato.mobile.persistence;

import android.database.Cursor;

import app.value.RecordType;
import app.value.EntityType;
import app.value.Variant;

import java.util.Collection;

public final class CursorRecord implements EntityType {
	private Cursor cursor;

	public CursorRecord(Cursor source) {
		this.cursor = source;
	}

	@Override
	public final Variant setProperty(String name, Variant value) {
		throw UNSUPPORTED;
	}

	@Override
	public final Variant get(String name) {
		// A missing column throws IllegalArgumentException.
		int index = cursor.getColumnIndexOrThrow(name);
		return Variant.valueOf(cursor.getString(index));
	}

	@Override
	public final RecordType getMetadata() {
		return null;
	}

	@Override
	public final Collection properties() {
		throw UNSUPPORTED;
	}
}
