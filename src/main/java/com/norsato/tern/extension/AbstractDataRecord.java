/*
 * Keeps one record's values in a list that is aligned by index with a Schema's fields, so a
 * field's schema position is its slot. The constructor sizes the list, and init fills one null per
 * field. get and put resolve names through the schema. For array schemas, put appends unnamed
 * values. For a MetaDataList, an unknown name grows the schema and the list together.
 */
package com.norsato.tern.extension;

import com.norsato.tern.DataType;
import com.norsato.tern.Field;
import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.TypedValue2;
import com.norsato.tern.exception.MissingItemException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 数据记录，基于元数据的动态模型。注意：此对象中不应该引用系统中的对象。由于多线程运行和更新，扩展对象不保证线程安全。<br>
 * 
 */
public abstract class AbstractDataRecord implements Scope {
	protected final Schema meta;
	protected final ArrayList values;

	protected AbstractDataRecord(final Schema meta) {
		super();
		this.meta = meta;
		this.values = new ArrayList(meta.size());
		this.init();
	}

	protected void onMetaChanged(final Schema meta) {
	}

	protected final boolean isArray() {
		return meta.isArray();
	}

	/**
	 * Resets every slot to null. If the slot count already equals the schema size, the slots are
	 * nulled in place. Otherwise the list is cleared and one null is appended per field; for
	 * example, a 3-field schema yields [null, null, null].
	 */
	protected void init() {
		if (values.size() > 0) {
			if (meta.size() == values.size()) {
				for (int i = values.size() - 1; i >= 0; i--) {
					values.set(i, null);
				}

				return;
			}
			// else 数量不等，不能重用，相当于重新创建
			values.clear();
		}

		// 第一次初始化，或者meta改变
		final int size = meta.size();
		if (size > 0) {
			values.ensureCapacity(size);
			for (int i = size; i > 0; i--) {
				values.add(null);
			}

			values.trimToSize();
		}
	}

	public final Schema getSchema() {
		return meta;
	}

	/**
	 * An unknown name gives TypedValue2.NULL rather than an exception, while a known slot that was
	 * never set returns plain null.
	 */
	public final TypedValue2 get(final String name) {
		final int i = meta.indexOfField(name);
		return i < 0 ? TypedValue2.NULL : (TypedValue2) values.get(i);
	}

	/**
	 * Returns the slot's previous value, or null when this call created the slot.
	 */
	public TypedValue2 put(final String name, final TypedValue2 value) {
		int i;
		final TypedValue2 old;
		if (meta.isArray()) {
			if (name != null) {
				throw new IllegalArgumentException("置入数据项不应该指定名称：" + name);
			}

			// In array mode the value always lands in a new slot at the end, so i is the list size
			// before the append.
			i = values.size();
			values.add(TypedValue2.NULL);
			old = null;
		} else {
			i = meta.indexOfField(name);
			if (i < 0) {
				if (meta instanceof MetaDataList) {
					// 动态元数据：追加未定义的数据项
					final MetaDataList list = (MetaDataList) meta;
					final DataType t = value.getType();
					i = list.addItem(Field.of(DataType.MAPPED == t ? ((Scope) value.getObject())
							.getSchema() : t, name));

					// Inserting at i keeps the list aligned with the field just appended to the
					// schema, because addItem returns the old field count.
					values.add(i, null);
					old = null;
				} else {
					throw new MissingItemException("没有属性项：" + name);
				}
			} else {
				old = (TypedValue2) values.get(i);
			}
		}

		// Null, reference and nullable values are stored directly, after conversion to the
		// declared field type when the two types differ. Any other value must wrap a Scope, or it
		// is rejected below.
		if (value.isNull() || value.isReference() || value.isNullable()) {
			// 对null，引用，或可空的数据项，不置入对象的meta
			final Field f = meta.getField(i);
			final TypedValue2 newValue = f != null && !f.getType().equals(value.getType()) ? value
					.convertTo(f.getType()) : value;
			values.set(i, newValue);
			return old;
		}

		final Object obj = value.getObject();
		if (!(obj instanceof Scope)) {
			throw new IllegalArgumentException(meta.getName()
					+ (name == null ? "[" + i + "]" : "." + name) + " 不支持的置入类型："
					+ obj.getClass().toString());
		}

		// 对象或者数组
		final Scope so = (Scope) obj;
		// Object or array values are stored unconverted, and onMetaChanged then receives the
		// nested value's schema; the base hook does nothing.
		values.set(i, value);
		onMetaChanged(so.getSchema());

		return old;
	}

	public final Collection values() {
		return values;
	}

}
