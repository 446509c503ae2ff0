/*
 * Converts an Awoke to and from a flat record of named properties. writeValue copies each getter
 * into a Variant under a fixed key, getMetadata declares the same keys with their scalar types,
 * and readValue rebuilds the object from them. Because the three methods are matched only by key
 * text, a key renamed in one of them has to be renamed in the other two. The repository given to
 * the constructor supplies the model factory that every rebuilt Awoke needs.
 */
package com.norsato.zuoche.traffic.data;

import static app.value.ScalarType.INT32;
import static app.value.ScalarType.STRING;

import geo.GeoPoint;
import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.Variant;

import com.norsato.zuoche.traffic.Awoke;

class AwokeCodec implements Accessor {

    /**
     * Kept only for its modelFactory, which readValue passes to each new Awoke.
     */
    final TrafficRepository repository;

    AwokeCodec(final TrafficRepository tr) {
        this.repository = tr;
    }

    @Override
    public void writeValue(Object toWrite, EntityType toPass) {
        Awoke p = (Awoke) toWrite;
        // Only the id part of the key is stored; readValue qualifies it with Awoke.class again.
        toPass.setProperty("id", Variant.valueOf(p.getKey().getId()));

        // The position is stored as text through GeoPoint.format and parsed back with
        // GeoPoint.valueOf, so the two must agree on the text layout.
        toPass.setProperty("point", Variant.valueOf(GeoPoint.format(p.getPosition())));

        // These three state values are declared INT32 in getMetadata and are read back with
        // getInt.
        toPass.setProperty("status", Variant.valueOf(p.getSwitchState()));
        toPass.setProperty("create_status", Variant.valueOf(p.getActionType()));
        toPass.setProperty("awoke_status", Variant.valueOf(p.getRingState()));

        toPass.setProperty("city", Variant.valueOf(p.getCity()));
        toPass.setProperty("name", Variant.valueOf(p.getName()));

        toPass.setProperty("voice", Variant.valueOf(p.getVoice()));
        toPass.setProperty("group", Variant.valueOf(p.getGroup()));
        toPass.setProperty("groupname", Variant.valueOf(p.getGroupName()));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(Awoke.class, //
                Field2.STRING_ID, //
                Field2.of(STRING, "point"), //
                Field2.of(INT32, "status"), //
                Field2.of(INT32, "create_status"), //
                Field2.of(INT32, "awoke_status"), //
                Field2.of(STRING, "name"), //
                Field2.of(STRING, "city"), //
                Field2.of(INT32, "voice"), //
                Field2.of(STRING, "group"), //
                Field2.of(STRING, "groupname"));
    }

    @Override
    public Object readValue(EntityType toPass) {
        String id = toPass.get("id").getString();
        // The object is created through the repository's model factory before any setter runs.
        Awoke r = new Awoke(repository.modelFactory, QualifiedName.qualifyWith(id, Awoke.class));
        r.setPosition(GeoPoint.valueOf(toPass.get("point").getString()));
        r.setSwitchState(toPass.get("status").getInt());
        r.setActionType(toPass.get("create_status").getInt());
        r.setRingState(toPass.get("awoke_status").getInt());

        r.setName(toPass.get("name").getString());
        r.setCity(toPass.get("city").getString());
        // The value written from getVoice is restored through setVoiceLevel.
        r.setVoiceLevel(toPass.get("voice").getInt());
        r.setGroup(toPass.get("group").getString());
        r.setGroupName(toPass.get("groupname").getString());
        return r;
    }
}
