/*
 * Persists a CourseMode's id, name, mode flag, city and timestamp as record properties and
 * rebuilds the object through the repository's model factory. getMetadata also declares a "rid"
 * text property, which readValue consults when choosing the key. The rebuilt key is qualified with
 * StationMode.class.
 */
package com.norsato.zuoche.traffic.data;

import static app.value.ScalarType.DATE;
import static app.value.ScalarType.INT32;
import static app.value.ScalarType.STRING;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.Variant;
import app.cache.core.CodecUtil;

import com.norsato.zuoche.traffic.CourseMode;
import com.norsato.zuoche.traffic.StationMode;

class CourseModeCodec implements Accessor {

    /**
     * Provides the model factory used in readValue.
     */
    final TrafficRepository repository;

    CourseModeCodec(final TrafficRepository tr) {
        this.repository = tr;
    }

    @Override
    public void writeValue(Object toWrite, EntityType toPass) {
        CourseMode p = (CourseMode) toWrite;
        // Only the id part of the key is written.
        toPass.setProperty("id", Variant.valueOf(p.getKey().getId()));
        toPass.setProperty("name", Variant.valueOf(p.getName()));
        // The mode flag is stored under "clear" as an INT32.
        toPass.setProperty("clear", Variant.valueOf(p.getModeFlag()));
        toPass.setProperty("city", Variant.valueOf(p.getCity()));
        toPass.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));

    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(CourseMode.class, //
                Field2.STRING_ID, //
                Field2.of(STRING, "name"), //
                Field2.of(STRING, "rid"), //
                Field2.of(INT32, "clear"), //
                Field2.of(STRING, "city"), //
                Field2.of(DATE, "timestamp"));
    }

    @Override
    public Object readValue(EntityType toPass) {
        // 如果记录中有rid则优先取rid作为线路id
        String id = !CodecUtil.isNullOrEmpty(toPass.get("rid").getString()) ? toPass.get("rid").getString() : toPass.get("id").getString();
        // For example, a record with rid "r1" and id "c1" yields key r1, and an empty rid falls
        // back to c1.
        CourseMode r = new CourseMode(repository.modelFactory, QualifiedName.qualifyWith(id, StationMode.class));
        r.setName(toPass.get("name").getString());
        r.setModeFlag(toPass.get("clear").getInt());
        r.setCity(toPass.get("city").getString());
        // The timestamp is read as a DATE, matching the way writeValue stores it through
        // Variant.ofDate.
        r.setTimestamp(toPass.get("timestamp").getDate());
        return r;
    }
}
