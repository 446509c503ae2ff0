/*
 * Maps a PlanMode to a record of text fields, a timestamp and a mode flag, and back. The property
 * names do not follow the getter names: mid name goes to "destname", start city to "startpoi", end
 * name to "destpoi", end city to "startCity" and tag to "destCity". readValue reads each key into
 * the same setter that writeValue's getter pairs with, so a round trip restores every field. A new
 * object is built through the repository's model factory and keyed by the stored id qualified with
 * PlanMode.class.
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

import com.norsato.zuoche.traffic.PlanMode;

class PlanModeCodec implements Accessor {

    /**
     * Provides the model factory used in readValue.
     */
    final TrafficRepository repository;

    PlanModeCodec(final TrafficRepository tr) {
        this.repository = tr;
    }

    @Override
    public void writeValue(Object toWrite, EntityType toPass) {
        PlanMode p = (PlanMode) toWrite;
        toPass.setProperty("id", Variant.valueOf(p.getKey().getId()));
        toPass.setProperty("startname", Variant.valueOf(p.getStartName()));
        // The pairing between getters and keys is by key, not by name, so changing a key here
        // means changing the matching read in readValue too.
        toPass.setProperty("destname", Variant.valueOf(p.getMidName()));
        toPass.setProperty("startpoi", Variant.valueOf(p.getStartCity()));

        toPass.setProperty("destpoi", Variant.valueOf(p.getEndName()));
        toPass.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));
        toPass.setProperty("clear", Variant.valueOf(p.getModeFlag()));

        // "startCity" carries the end city and "destCity" carries the tag; readValue reverses
        // exactly this mapping.
        toPass.setProperty("startCity", Variant.valueOf(p.getEndCity()));
        toPass.setProperty("destCity", Variant.valueOf(p.getTag()));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(PlanMode.class, //
                Field2.STRING_ID, //
                Field2.of(STRING, "startname"), //
                Field2.of(STRING, "destname"), //
                Field2.of(STRING, "startpoi"), //
                Field2.of(DATE, "timestamp"), //
                Field2.of(STRING, "destpoi"), //
                Field2.of(STRING, "startCity"), //
                Field2.of(STRING, "destCity"), //
                Field2.of(INT32, "clear"));
    }

    @Override
    public Object readValue(EntityType toPass) {
        String id = toPass.get("id").getString();
        // The id is qualified with PlanMode.class before the object is created.
        PlanMode r = new PlanMode(repository.modelFactory, QualifiedName.qualifyWith(id, PlanMode.class));
        r.setStartName(toPass.get("startname").getString());
        r.setMidName(toPass.get("destname").getString());
        r.setStartCity(toPass.get("startpoi").getString());
        r.setEndName(toPass.get("destpoi").getString());
        // This reads back the end city that writeValue stored under "startCity".
        r.setEndCity(toPass.get("startCity").getString());
        r.setTag(toPass.get("destCity").getString());
        r.setTimestamp(toPass.get("timestamp").getDate());
        r.setModeFlag(toPass.get("clear").getInt());
        return r;
    }
}
