/*
 * Describes one column as a DataType plus a name, with equality based on both. The factory of
 * returns a shared instance for the three predefined id and key pairs and a new object otherwise,
 * so callers must compare fields with equals rather than by identity.
 */
package com.norsato.tern;

import java.util.Comparator;

public final class Field {

	private static Field NULL_FIELD = new Field(DataType.NULL, null);
	private static Field INT_ID_FIELD = new Field(DataType.INT32, "id");
	private static Field KEY_FIELD = new Field(DataType.STRING, "key");

	public static final Field ID = new Field(DataType.STRING, "id");
	public static final Comparator NAME_COMPARATOR = new NameComparator();

	public static Field of(DataType type, String name) {
		// Example: of(DataType.STRING, "id") returns ID itself, while of(DataType.INT32, "key")
		// matches none of the three pairs and builds a new field.
		if (INT_ID_FIELD.type == type && INT_ID_FIELD.name.equals(name)) {
			return INT_ID_FIELD;
		} else if (ID.type == type && ID.name.equals(name)) {
			return ID;
		} else if (KEY_FIELD.type == type && KEY_FIELD.name.equals(name)) {
			return KEY_FIELD;
		}
		return new Field(type, name);
	}

	private DataType type;
	public final String name;

	private Field(DataType t, String n) {
		type = t;
		name = n;
	}

	public final DataType getType() {
		return type;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final String toString() {
		return new StringBuilder().append(type.toString()).append(' ').append(
				name).toString();
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof Field) {
			Field f = (Field) o;
			return this.type == f.type && name.equals(f.name);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// A null type or name hashes as 0, so NULL_FIELD, whose name is null, can still be hashed.
		int h = (type == null) ? 0 : type.hashCode();
		return 31 * h + ((name == null) ? 0 : name.hashCode());
	}

}
