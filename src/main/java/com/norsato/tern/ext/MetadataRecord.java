/*
 * Stores a record's values in a list kept index-aligned with the fields of a RecordType.
 * setProperty appends unnamed values for array types, or places a value at its named field, adding
 * the field first when the metadata is a MetadataTable. get reads values by name. Values are
 * converted to the field's type where needed, and nested entity values trigger onMetadataAdded.
 */
package com.norsato.tern.ext;

import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;
import app.serial.error.SerialException;

import java.util.ArrayList;
import java.util.Collection;

public abstract class MetadataRecord implements EntityType {
    protected final RecordType metadata;
    protected final ArrayList values;

    public Variant setProperty(String name, Variant v) {
        Variant pre = null;
        int rc;
        if (isArray()) {
            if (name != null)
                throw new IllegalArgumentException("置入数据项不应该指定名称：" + name);
            rc = values.size();
            values.add(Variant.NULL_VALUE);
        } else {
            rc = metadata.indexOfField(name);
            if (rc < 0) {
                if (!(metadata instanceof MetadataTable))
                    throw new SerialException("没有属性项：" + name);
                MetadataTable mt = (MetadataTable) metadata;
                ScalarType st = v.getType();
                Field2 f = Field2.of(ScalarType.MAPPED == st ? ((EntityType) v.getObject()).getMetadata() : st, name);
                rc = mt.addField(f);
                // The value slot is inserted at the index addField returned, which keeps values
                // aligned with the fields.
                values.add(rc, null);
            } else pre = (Variant) values.get(rc);
        }
        // Null, numeric and composite values are converted to the field's type when it differs;
        // any other value must wrap an EntityType, or the call throws.
        if (v.isNull() || v.isNumeric() || v.isComposite()) {
            Field2 p = metadata.get(rc);
            if (p != null && !p.type.equals(v.getType())) v = v.convertTo(p.type);
            values.set(rc, v);
        } else {
            Object o = v.getObject();
            if (o instanceof EntityType) {
                EntityType et = (EntityType) o;
                values.set(rc, v);
                onMetadataAdded(et.getMetadata(), rc);
            } else
                throw new IllegalArgumentException(metadata.getName() +
                        (name == null ? "[" + rc + "]" : "." + name)
                        + " 不支持的置入类型：" + o.getClass().toString());
        }
        // Only an existing named field yields its previous value; array appends and new fields
        // return null.
        return pre;
    }

    public Variant get(String name) {
        int rc = metadata.indexOfField(name);
        if (rc < 0) return Variant.NULL_VALUE;
        return (Variant) values.get(rc);
    }

    public RecordType getMetadata() {
        return metadata;
    }

    protected void onMetadataAdded(RecordType type, int index) {
    }

    protected MetadataRecord(RecordType rt) {
        metadata = rt;
        values = new ArrayList(rt.size());
        init();
    }

    /**
     * Reuses the list by nulling it when its size already matches the metadata, and otherwise
     * refills it, e.g. 5 values for 3 fields are cleared and replaced by 3 nulls.
     */
    protected void init() {
        if (values.size() > 0) {
            if (metadata.size() == values.size()) {
                for (int i = values.size() - 1; i >= 0; i--) values.set(i, null);
                return;
            }
            values.clear();
        }
        int idx = metadata.size();
        if (idx > 0) {
            values.ensureCapacity(idx);
            while (--idx >= 0) values.add(null);
            values.trimToSize();
        }
    }

    protected boolean isArray() {
        return metadata.isArray();
    }

    public Collection properties() {
        return values;
    }
}
