/*
 * Declares the record shape for a Span, which has seven fields and no id field, and rebuilds a
 * Span from such a record. readValue takes start and end from their integer properties and takes
 * the name from "sell_url".
 */
package com.norsato.zuoche.traffic.data;

import static app.value.ScalarType.INT32;
import static app.value.ScalarType.STRING;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;

import com.norsato.zuoche.traffic.Span;

class SegmentCodec implements Accessor {

    /**
     * The repository argument is not kept.
     */
    SegmentCodec(final TrafficRepository tr) {
    }

    public void writeValue(Object toWrite, EntityType toPass) {
        Span p = (Span) toWrite;
    }

    public RecordType getMetadata() {
        return RecordType.createFromClass(Span.class, //
                Field2.of(INT32, "start"), //
                Field2.of(INT32, "end"), //
                Field2.of(STRING, "name"), //
                Field2.of(STRING, "type"), //
                Field2.of(INT32, "leaveTime"), //
                Field2.of(INT32, "arriveTime"), //
                Field2.of(STRING, "sell_url"));
    }

    public Object readValue(EntityType toPass) {
        // The Span is made with its no-argument constructor, so no factory or key is involved.
        Span p = new Span();
        p.setStart(toPass.get("start").getInt());
        p.setEnd(toPass.get("end").getInt());
        toPass.get("name").getString();
        toPass.get("type").getString();
        toPass.get("leaveTime").getInt();
        toPass.get("arriveTime").getInt();
        // The name is read from "sell_url", not from "name".
        p.setName(toPass.get("sell_url").getString());
        return p;
    }
}
