/*
 * Schema whose fields are held in a growable list, so fields can be added after records exist; a
 * field's list position is its index.
 */
package com.norsato.tern.extension;

import com.norsato.tern.Field;
import com.norsato.tern.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * 类MetaDataList.java的实现描述：动态元数据集合
 */
public final class MetaDataList extends Schema {
	private List items;

	public MetaDataList(final String name) {
		super(name);
		items = new ArrayList();
	}

	public MetaDataList(final Class clazz) {
		super(clazz);
		items = new ArrayList();
	}

	public final Field getField(final int i) {
		return (Field) items.get(i);
	}

	public final int size() {
		return items.size();
	}

	/**
	 * Rejects a name that is already present, and returns the new field's index, which equals the
	 * field count before the add.
	 */
	public final int addItem(final Field field) {
		if (indexOfField(field.name) >= 0) {
			throw new IllegalArgumentException("已有同名的元数据项："
					+ field.name);
		}

		final int i = items.size();
		items.add(field);
		return i;
	}

	public final void setItem(final int index, final Field field) {
		items.set(index, field);
	}
}
