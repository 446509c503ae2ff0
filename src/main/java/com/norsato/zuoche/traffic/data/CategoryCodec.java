/*
 * Maps a PlanCategory to a two-property record and back: the label goes under "cid" and the type
 * goes under "flag".
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.traffic.PlanCategory;

class CategoryCodec implements Accessor {

    /**
     * The repository argument is accepted but not kept, because this codec builds its objects
     * without a factory.
     */
    CategoryCodec(final TrafficRepository tr) {
    }

    public void writeValue(Object toWrite, EntityType toPass) {
        PlanCategory p = (PlanCategory) toWrite;
        toPass.setProperty("cid", Variant.valueOf(p.getLabel()));
        toPass.setProperty("flag", Variant.valueOf(p.getType()));
    }

    public RecordType getMetadata() {
        return RecordType.createFromClass(//
                PlanCategory.class, //
                Field2.of(ScalarType.STRING, "cid"), //
                Field2.of(ScalarType.STRING, "flag"));
    }

    public Object readValue(EntityType toPass) {
        String id = toPass.get("cid").getString();
        // The category is rebuilt from its label alone and is then given its type.
        PlanCategory r = new PlanCategory(id);
        r.setType(toPass.get("flag").getInt());
        return r;
    }
}
