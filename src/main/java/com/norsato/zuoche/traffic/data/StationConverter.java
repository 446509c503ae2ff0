/*
 * Stores Station objects as records and restores them, writing the point as the text form of a
 * Place and parsing it back on read. readValue builds the station under a name qualified with the
 * Station class and leaves the point unset when the stored text is null or empty.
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

import geo.Place;

import com.norsato.zuoche.traffic.Station;

class StationConverter implements Accessor {
    final TrafficRepository repository;

    StationConverter(TrafficRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final Station station = (Station) value;
        entity.setProperty("id", Variant.valueOf(station.getKey().getId()));
        entity.setProperty("name", Variant.valueOf(station.getName()));
        // The address is stored under "caption" and read back from it.
        entity.setProperty("caption", Variant.valueOf(station.getAddress()));
        Place point = station.getPoint();
        // No "point" property is written for a station without a point.
        if (point != null) {
            entity.setProperty("point", Variant.valueOf(point.toString()));
        }
        entity.setProperty("timestamp", Variant.ofDate(station.getTimestamp()));
        entity.setProperty("city", Variant.valueOf(station.getCity()));
        // The station code travels under "full_name".
        entity.setProperty("full_name", Variant.valueOf(station.getStationCode()));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(Station.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "name"),
                Field2.of(ScalarType.STRING, "caption"),
                Field2.of(ScalarType.STRING, "point"),
                Field2.of(ScalarType.DATE, "timestamp"),
                Field2.of(ScalarType.STRING, "city"),
                Field2.of(ScalarType.STRING, "full_name")
        );
    }

    @Override
    public Object readValue(EntityType entity) {
        final String id = entity.get("id").getString();
        // The stored id is qualified with Station.class before it becomes the station's key.
        Station station = new Station(repository.modelFactory, QualifiedName.qualifyWith(id, Station.class));
        station.setName(entity.get("name").getString());
        station.setAddress(entity.get("caption").getString());
        station.setTimestamp(entity.get("timestamp").getDate());
        station.setCity(entity.get("city").getString());

        String value = entity.get("point").getString();
        // Parsing runs only on non-empty text, so Place.fromString never receives null or an empty
        // string from here.
        if (!CodecUtil.isNullOrEmpty(value)) {
            station.setPoint(Place.fromString(value));
        }

        station.setStationCode(entity.get("full_name").getString());
        return station;
    }

}
