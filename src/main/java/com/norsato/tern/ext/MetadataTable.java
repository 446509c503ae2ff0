/*
 * Holds a record type's fields in an ordered, growing list addressed by index; addField appends a
 * field unless indexOfField already finds its name, and returns the index that get and setField
 * take.
 */
package com.norsato.tern.ext;

import app.value.Field2;
import app.value.RecordType;

import java.util.ArrayList;
import java.util.List;

/**
 * Record type whose fields are added while records are read: the dynamic metadata of a class.
 */
public final class MetadataTable extends RecordType {
    private final List fields = new ArrayList();

    public MetadataTable(Class type) {
        super(type);
    }

    public Field2 get(int index) {
        // The index must lie in 0 to size()-1, or ArrayList throws.
        return (Field2) fields.get(index);
    }

    public int size() {
        return fields.size();
    }

    public int addField(Field2 field) {
        if (indexOfField(field.name) >= 0) {
            throw new IllegalArgumentException("已有同名的元数据项：" + field.name);
        }
        fields.add(field);
        // The new field's index is its position at the end: with two fields held, the third gets
        // 2.
        return fields.size() - 1;
    }

    public void setField(int index, Field2 field) {
        fields.set(index, field);
    }
}
