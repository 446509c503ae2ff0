/*
 * Stores a Poi as a record and rebuilds it, with fallbacks on read: the name prefers "nick_name"
 * over "name", and the address prefers "caption" over the raw "name". The point is written as text
 * only when present and is parsed back with Place.fromString. Two booleans are stored as the
 * integers 1 or 0, and readValue treats only exactly 1 as true. The object is created through the
 * repository's model factory and keyed by the id qualified with Poi.class.
 */
package com.norsato.zuoche.traffic.data;

import static app.value.ScalarType.DATE;
import static app.value.ScalarType.INT32;
import static app.value.ScalarType.STRING;

import geo.Place;
import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.Variant;
import app.cache.core.CodecUtil;

import com.norsato.zuoche.traffic.Poi;

class PoiCodec implements Accessor {

    /**
     * Provides the model factory used in readValue.
     */
    final TrafficRepository repository;

    PoiCodec(final TrafficRepository tr) {
        this.repository = tr;
    }

    @Override
    public void writeValue(Object toWrite, EntityType toPass) {
        Poi p = (Poi) toWrite;
        toPass.setProperty("id", Variant.valueOf(p.getKey().getId()));
        toPass.setProperty("caption", Variant.valueOf(p.getAddress()));
        toPass.setProperty("fav_date", Variant.ofDate(p.getValidTime()));
        // "att_date" and "timestamp" are both written from the timestamp.
        toPass.setProperty("att_date", Variant.ofDate(p.getTimestamp()));

        toPass.setProperty("name", Variant.valueOf(p.getName()));
        // The same name is written under both keys, so on read the non-empty "nick_name" wins and
        // yields that same name.
        toPass.setProperty("nick_name", Variant.valueOf(p.getName()));
        toPass.setProperty("timestamp", Variant.ofDate(p.getTimestamp()));
        // With no point the "point" key is left unset.
        if (p.getPoint() != null) {
            toPass.setProperty("point", Variant.valueOf(p.getPoint().toString()));
        }
        toPass.setProperty("sync_date", Variant.ofDate(p.getStartTime()));
        toPass.setProperty("city", Variant.valueOf(p.getCity()));

        // Booleans become 1 or 0 here.
        toPass.setProperty("visible", Variant.valueOf(p.isVisible() ? 1 : 0));
        toPass.setProperty("is_station", Variant.valueOf(p.isRemoteFlag() ? 1 : 0));

    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(Poi.class, //
                Field2.STRING_ID, //
                Field2.of(STRING, "name"), //
                Field2.of(STRING, "nick_name"), //
                Field2.of(STRING, "point"), //
                Field2.of(STRING, "caption"), //
                Field2.of(STRING, "city"), //
                Field2.of(DATE, "fav_date"), //
                Field2.of(DATE, "att_date"), //
                Field2.of(DATE, "timestamp"), //
                Field2.of(DATE, "sync_date"), //
                Field2.of(INT32, "is_station"), //
                Field2.of(INT32, "visible"));
    }

    @Override
    public Object readValue(EntityType toPass) {
        Poi r = new Poi(repository.modelFactory, QualifiedName.qualifyWith(toPass.get("id").getString(), Poi.class));
        String name = toPass.get("name").getString();
        String nickName = toPass.get("nick_name").getString();
        // For example, name "A" with an empty nick_name gives "A", and nick_name "B" gives "B".
        if (!CodecUtil.isNullOrEmpty(nickName)) {
            r.setName(nickName);
        } else {
            r.setName(name);
        }
        r.setValidTime(toPass.get("fav_date").getDate());
        // The timestamp is set from "att_date" here and then overwritten from "timestamp" below,
        // so "timestamp" decides the final value.
        r.setTimestamp(toPass.get("att_date").getDate());
        String caption = toPass.get("caption").getString();
        // An empty caption falls back to the raw name, not the nickname: name "A", nick_name "B"
        // and caption "" give the address "A".
        r.setAddress(!CodecUtil.isNullOrEmpty(caption) ? caption : name);
        r.setTimestamp(toPass.get("timestamp").getDate());
        r.setPoint(Place.fromString(toPass.get("point").getString()));
        r.setStartTimeRaw(toPass.get("sync_date").getDate());
        r.setCity(toPass.get("city").getString());
        // Any stored value other than 1, including 0 or a missing value read as another number,
        // gives false.
        r.setRemoteFlag(toPass.get("is_station").getInt() == 1);
        r.setVisible(toPass.get("visible").getInt() == 1);
        return r;
    }
}
