/*
 * Copies a District's ad code and name into "adcode" and "cityname" and rebuilds a District from
 * those two strings. getMetadata returns null, so this codec declares no record shape.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;
import app.value.Variant;

import com.norsato.zuoche.traffic.model.District;

class CityInfoCodec implements Accessor {

    /**
     * The repository argument is not kept.
     */
    CityInfoCodec(final TrafficRepository tr) {
    }

    public void writeValue(Object toWrite, EntityType toPass) {
        District p = (District) toWrite;
        toPass.setProperty("adcode", Variant.valueOf(p.getAdCode()));
        toPass.setProperty("cityname", Variant.valueOf(p.getName()));
    }

    public RecordType getMetadata() {
        return null;
    }

    public Object readValue(EntityType toPass) {
        // The District is built with its no-argument constructor, and no factory or key is
        // involved.
        District r = new District();
        r.setAdCode(toPass.get("adcode").getString());
        r.setName(toPass.get("cityname").getString());
        return r;
    }
}
