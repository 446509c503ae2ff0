/*
 * Converts StationMode objects to and from records keyed by a name qualified with
 * StationMode.class; readValue can take that id from either of two properties.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;
import app.cache.core.CodecUtil;

import com.norsato.zuoche.traffic.StationMode;

class StationModeConverter implements Accessor {
    final TrafficRepository repository;

    StationModeConverter(TrafficRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final StationMode mode = (StationMode) value;
        // The key goes to "id"; readValue also consults "rid", which the metadata declares as a
        // STRING.
        entity.setProperty("id", Variant.valueOf(mode.getKey().getId()));
        entity.setProperty("name", Variant.valueOf(mode.getName()));
        entity.setProperty("clear", Variant.valueOf(mode.getModeFlag()));
        entity.setProperty("city", Variant.valueOf(mode.getCity()));
        entity.setProperty("timestamp", Variant.ofDate(mode.getTimestamp()));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(StationMode.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "name"), Field2.of(ScalarType.STRING, "rid"),
                Field2.of(ScalarType.INT32, "clear"), Field2.of(ScalarType.STRING, "city"),
                Field2.of(ScalarType.DATE, "timestamp"));
    }

    @Override
    public Object readValue(EntityType entity) {
        // A non-empty "rid" wins over "id": a record with rid "r7" and id "s1" gives key r7, while
        // a null or empty rid falls back to s1.
        String id = CodecUtil.isNullOrEmpty(entity.get("rid").getString()) ?
                entity.get("id").getString() :
                entity.get("rid").getString();
        // Only name, flag, city and timestamp follow; the mode flag is read from "clear" as an
        // int.
        StationMode stationMode = new StationMode(repository.modelFactory, QualifiedName.qualifyWith(id, StationMode.class));

        stationMode.setName(entity.get("name").getString());
        stationMode.setModeFlag(entity.get("clear").getInt());
        stationMode.setCity(entity.get("city").getString());
        stationMode.setTimestamp(entity.get("timestamp").getDate());
        return stationMode;
    }
}
