/*
 * Saves a SearchResult as a status integer plus the joined ids of its pois, and rebuilds it. On
 * read, a "pois" value of type ARRAY_ID or STRING is treated as ids and resolved through the
 * context's object store. Any other value type is passed as a raw object to
 * repository.convertToModels.
 */
package com.norsato.zuoche.traffic.data;

import static app.value.ScalarType.ARRAY_ID;
import static app.value.ScalarType.INT32;
import static app.value.ScalarType.STRING;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.Variant;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.SearchResult;

class PoiSetCodec implements Accessor {

    /**
     * Supplies the model factory, the object store through its context, and the conversion used
     * for non-id pois values.
     */
    final TrafficRepository repository;

    PoiSetCodec(final TrafficRepository tr) {
        this.repository = tr;
    }

    @Override
    public void writeValue(Object toWrite, EntityType toPass) {
        SearchResult p = (SearchResult) toWrite;
        toPass.setProperty("showtips", Variant.valueOf(p.getStatus()));
        // With no poi list the "pois" key is not written.
        if (p.getPois() != null) {
            toPass.setProperty("pois", Variant.valueOf(AbstractPersistent.join(p.getPois())));
        }
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(SearchResult.class, //
                Field2.STRING_ID, //
                Field2.of(INT32, "showtips"), //
                Field2.of(ARRAY_ID, "pois"));
    }

    @Override
    public Object readValue(EntityType toPass) {
        // The result is created from the factory alone, and its pois and status are set
        // afterwards.
        SearchResult r = new SearchResult(repository.modelFactory);
        Variant poisVar = toPass.get("pois");
        // The type check picks the decoding: id arrays and strings are resolved as ids, and every
        // other type goes through convertToModels.
        r.setPois(poisVar.getType() == ARRAY_ID || poisVar.getType() == STRING
                ? AbstractPersistent.resolveAll(poisVar.getStringArray(), repository.context.getObjectStore())
                : repository.convertToModels(poisVar.getObject()));
        r.setStatus(toPass.get("showtips").getInt());
        return r;
    }

}
