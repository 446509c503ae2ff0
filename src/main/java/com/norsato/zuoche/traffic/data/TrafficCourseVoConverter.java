/*
 * Builds LineInfo objects from records carrying course line properties.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;

import com.norsato.zuoche.traffic.LineInfo;

class TrafficCourseVoConverter implements Accessor {
    TrafficCourseVoConverter(TrafficRepository repository) {
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final LineInfo lineInfo = (LineInfo) value;
    }

    @Override
    public Object readValue(EntityType entity) {
        // Each call makes a new LineInfo with the default constructor and fills it from fixed
        // keys: the id comes from "cid", and origin and destination from "startstaion" and
        // "deststaion".
        final LineInfo lineInfo = new LineInfo();
        lineInfo.setId(entity.get("cid").getString());
        lineInfo.setName(entity.get("name").getString());
        lineInfo.setOrigin(entity.get("startstaion").getString());
        lineInfo.setDestination(entity.get("deststaion").getString());
        // First and last times are read as short values, not int.
        lineInfo.setFirstTime(entity.get("firsttime").getShort());
        lineInfo.setLastTime(entity.get("lasttime").getShort());
        lineInfo.setType(entity.get("type").getString());
        return lineInfo;
    }

    @Override
    public RecordType getMetadata() {
        return null;
    }
}
