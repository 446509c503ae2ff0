/*
 * Converts ZcPlan objects to and from records. writeValue sends each getter to a property whose
 * name often differs from the field, getMetadata declares the same fifteen non-id properties with
 * their scalar types, and readValue reads every one back by the same key into the matching setter.
 * The object is created through the repository's model factory under an id qualified with
 * ZcPlan.class.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.traffic.ZcPlan;

class ZcPlanConverter implements Accessor {
    final TrafficRepository repository;

    ZcPlanConverter(TrafficRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final ZcPlan zcPlan = (ZcPlan) value;
        entity.setProperty("id", Variant.valueOf(zcPlan.getKey().getId()));
        entity.setProperty("start", Variant.valueOf(zcPlan.getStart()));
        // startCode is stored under "dest", and destination under "destname" two lines below.
        entity.setProperty("dest", Variant.valueOf(zcPlan.getStartCode()));
        entity.setProperty("startname", Variant.valueOf(zcPlan.getStartName()));
        entity.setProperty("destname", Variant.valueOf(zcPlan.getDestination()));
        entity.setProperty("content", Variant.valueOf(zcPlan.getContent()));
        // startCity goes to "long_content" and count to the INT32 "flag" property.
        entity.setProperty("long_content", Variant.valueOf(zcPlan.getStartCity()));
        entity.setProperty("flag", Variant.valueOf(zcPlan.getCount()));
        // viaName is stored under "segments" and endCode under "showable", both as strings.
        entity.setProperty("segments", Variant.valueOf(zcPlan.getViaName()));
        entity.setProperty("showable", Variant.valueOf(zcPlan.getEndCode()));
        entity.setProperty("time", Variant.valueOf(zcPlan.getTime()));
        // endTime is a date stored under "fav_date"; transferCount is an int under "fare".
        entity.setProperty("fav_date", Variant.ofDate(zcPlan.getEndTime()));
        entity.setProperty("fare", Variant.valueOf(zcPlan.getTransferCount()));
        // The creation time goes to "timestamp" and getDate to "sync_date". readValue restores
        // "timestamp" through setCreateTime and "sync_date" through setDateValue.
        entity.setProperty("timestamp", Variant.ofDate(zcPlan.getCreateTime()));
        entity.setProperty("mode", Variant.valueOf(zcPlan.getMode()));
        entity.setProperty("sync_date", Variant.ofDate(zcPlan.getDate()));
    }

    @Override
    public RecordType getMetadata() {
        // Four properties are INT32 (flag, time, fare, mode) and three are DATE (sync_date,
        // fav_date, timestamp); the rest are STRING.
        return RecordType.createFromClass(ZcPlan.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "start"),
                Field2.of(ScalarType.STRING, "dest"),
                Field2.of(ScalarType.STRING, "startname"),
                Field2.of(ScalarType.STRING, "destname"),
                Field2.of(ScalarType.STRING, "content"),
                Field2.of(ScalarType.STRING, "long_content"), Field2.of(ScalarType.INT32, "flag"),
                Field2.of(ScalarType.STRING, "segments"), Field2.of(ScalarType.STRING, "showable"),
                Field2.of(ScalarType.INT32, "time"), Field2.of(ScalarType.INT32, "fare"),
                Field2.of(ScalarType.DATE, "sync_date"), Field2.of(ScalarType.DATE, "fav_date"),
                Field2.of(ScalarType.DATE, "timestamp"), Field2.of(ScalarType.INT32, "mode"));
    }

    @Override
    public Object readValue(EntityType entity) {
        String id = entity.get("id").getString();
        // The stored id is the bare key id; it is qualified with ZcPlan.class before construction.
        ZcPlan zcPlan = new ZcPlan(this.repository.modelFactory, QualifiedName.qualifyWith(id,
                ZcPlan.class));
        zcPlan.setStart(entity.get("start").getString());
        zcPlan.setStartCode(entity.get("dest").getString());
        zcPlan.setStartName(entity.get("startname").getString());
        zcPlan.setDestination(entity.get("destname").getString());
        zcPlan.setContent(entity.get("content").getString());
        zcPlan.setStartCity(entity.get("long_content").getString());
        zcPlan.setCount(entity.get("flag").getInt());
        // Read order differs from write order; only the key used for each property matters.
        zcPlan.setEndTime(entity.get("fav_date").getDate());
        zcPlan.setViaName(entity.get("segments").getString());
        zcPlan.setEndCode(entity.get("showable").getString());
        zcPlan.setTime(entity.get("time").getInt());
        zcPlan.setTransferCount(entity.get("fare").getInt());
        zcPlan.setMode(entity.get("mode").getInt());
        zcPlan.setCreateTime(entity.get("timestamp").getDate());
        zcPlan.setDateValue(entity.get("sync_date").getDate());
        return zcPlan;
    }
}
