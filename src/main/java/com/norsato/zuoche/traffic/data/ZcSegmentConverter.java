/*
 * Converts Leg objects to and from flat records, one property per field, with the same keys used
 * for writing, declaring and reading. The id is the leg's plain string id, passed straight back to
 * the Leg constructor without qualification.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.traffic.Leg;

class ZcSegmentConverter implements Accessor {
    /**
     * The repository parameter is not stored; these conversions need no model factory or context.
     */
    ZcSegmentConverter(TrafficRepository repository) {
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final Leg leg = (Leg) value;
        entity.setProperty("id", Variant.valueOf(leg.getId()));
        entity.setProperty("start", Variant.valueOf(leg.getStart()));
        // startCode is stored under "dest"; note and headsign go to "stTop" and "dtTop".
        entity.setProperty("dest", Variant.valueOf(leg.getStartCode()));
        entity.setProperty("stTop", Variant.valueOf(leg.getNote()));
        entity.setProperty("dtTop", Variant.valueOf(leg.getHeadsign()));
        entity.setProperty("distance", Variant.valueOf(leg.getDistance()));
        // transferCount is stored under "fare".
        entity.setProperty("fare", Variant.valueOf(leg.getTransferCount()));
        entity.setProperty("mode", Variant.valueOf(leg.getMode()));
        entity.setProperty("time", Variant.valueOf(leg.getTime()));
        // stopCount goes to "inner", endName to "direct", egressMode to the INT32 "walkFlag" and
        // via to the string "courseList".
        entity.setProperty("inner", Variant.valueOf(leg.getStopCount()));
        entity.setProperty("direct", Variant.valueOf(leg.getEndName()));
        entity.setProperty("walkFlag", Variant.valueOf(leg.getEgressMode()));
        entity.setProperty("courseList", Variant.valueOf(leg.getVia()));
    }

    @Override
    public RecordType getMetadata() {
        // Six properties are INT32 (distance, fare, mode, time, inner, walkFlag); the other six
        // non-id ones are STRING.
        return RecordType.createFromClass(Leg.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "start"),
                Field2.of(ScalarType.STRING, "dest"),
                Field2.of(ScalarType.STRING, "stTop"),
                Field2.of(ScalarType.STRING, "dtTop"),
                Field2.of(ScalarType.INT32, "distance"),
                Field2.of(ScalarType.INT32, "fare"),
                Field2.of(ScalarType.INT32, "mode"),
                Field2.of(ScalarType.INT32, "time"),
                Field2.of(ScalarType.INT32, "inner"),
                Field2.of(ScalarType.STRING, "direct"),
                Field2.of(ScalarType.INT32, "walkFlag"),
                Field2.of(ScalarType.STRING, "courseList")
        );
    }

    @Override
    public Object readValue(EntityType entity) {
        final String id = entity.get("id").getString();

        // No model factory is involved; the id read from the record becomes the leg id directly,
        // and each field is then set from its own key.
        Leg leg = new Leg(id);
        leg.setStart(entity.get("start").getString());
        leg.setStartCode(entity.get("dest").getString());
        leg.setNote(entity.get("stTop").getString());
        leg.setHeadsign(entity.get("dtTop").getString());
        leg.setDistance(entity.get("distance").getInt());
        leg.setTransferCount(entity.get("fare").getInt());
        leg.setMode(entity.get("mode").getInt());
        leg.setTime(entity.get("time").getInt());
        leg.setStopCount(entity.get("inner").getInt());
        leg.setEndName(entity.get("direct").getString());
        leg.setEgressMode(entity.get("walkFlag").getInt());
        leg.setVia(entity.get("courseList").getString());
        return leg;
    }
}
