/*
 * Maps a CourseMatch to "cid", "name" and "subject" properties and back. getMetadata returns null,
 * so no record shape is declared here.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.Variant;

import com.norsato.zuoche.traffic.CourseMatch;

class SubjectCodec implements Accessor {

    /**
     * The repository argument is not kept.
     */
    SubjectCodec(final TrafficRepository tr) {
    }

    public void writeValue(Object toWrite, EntityType toPass) {
        CourseMatch p = (CourseMatch) toWrite;
        toPass.setProperty("cid", Variant.valueOf(p.getId()));
        toPass.setProperty("name", Variant.valueOf(p.getName()));
        toPass.setProperty("subject", Variant.valueOf(p.getSubject()));
    }

    public RecordType getMetadata() {
        return null;
    }

    public Object readValue(EntityType toPass) {
        // The stored cid is parsed as a qualified name, and only its escaped id is kept, so the
        // rebuilt CourseMatch is keyed by that id rather than by the full qualified text.
        String id = QualifiedName.valueOf(toPass.get("cid").getString()).getEscapedId();
        CourseMatch r = new CourseMatch(id);
        r.setName(toPass.get("name").getString());
        r.setSubject(toPass.get("subject").getString());
        return r;
    }
}
