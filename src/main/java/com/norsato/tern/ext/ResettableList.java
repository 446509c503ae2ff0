package com.norsato.tern.ext;

import app.value.RecordType;

/**
 * A plain record over a record type: one value slot per field.
 */
public class ResettableList extends MetadataRecord {
    public ResettableList(RecordType rt) {
        super(rt);
    }
}
