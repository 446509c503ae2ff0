/*
 * Converts Route objects to and from records whose "plans" property holds the route's segments as
 * references. writeValue joins the segments with AbstractPersistent.join; readValue resolves them
 * against the context's object store when the property is an id array or a string, and otherwise
 * hands the raw value to the repository to convert into models.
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

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.traffic.Route;

import java.util.List;
import java.util.UUID;

class ZcPlanSetConverter implements Accessor {
    final TrafficRepository repository;

    ZcPlanSetConverter(TrafficRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final Route route = (Route) value;
        // The id comes from route.getId(), while readValue wraps the stored id in a name qualified
        // with Route.class.
        entity.setProperty("id", Variant.valueOf(route.getId()));
        entity.setProperty("start", Variant.valueOf(route.getStart()));
        // walkTime, waitTime and rideTime are stored under "options", "obscured_start" and
        // "obscured_dest", all INT32 in the metadata.
        entity.setProperty("options", Variant.valueOf(route.getWalkTime()));
        entity.setProperty("obscured_start", Variant.valueOf(route.getWaitTime()));
        entity.setProperty("obscured_dest", Variant.valueOf(route.getRideTime()));
        entity.setProperty("options", Variant.valueOf(route.getWalkTime()));
        // startCode is stored under "dest" and read back from it.
        entity.setProperty("dest", Variant.valueOf(route.getStartCode()));
        entity.setProperty("plans", Variant.valueOf(AbstractPersistent.join(route.getSegments())));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(Route.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "start"),
                Field2.of(ScalarType.STRING, "dest"),
                Field2.of(ScalarType.ARRAY_ID, "plans"),
                Field2.of(ScalarType.ARRAY_ID, "starts"),
                Field2.of(ScalarType.ARRAY_ID, "dests"),
                Field2.of(ScalarType.INT32, "options"),
                Field2.of(ScalarType.INT32, "obscured_start"),
                Field2.of(ScalarType.INT32, "obscured_dest")
        );
    }

    /**
     * Needed because the segment list is a raw List.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object readValue(EntityType entity) {
        String id = entity.get("id").getString();
        // A record without an id gets a randomly generated UUID, so each such read produces a
        // distinct id.
        if (CodecUtil.isNullOrEmpty(id)) {
            id = UUID.randomUUID().toString();
        }
        // The route is built from the qualified name alone, without the model factory the other
        // converters pass.
        Route route = new Route(QualifiedName.qualifyWith(id, Route.class));
        route.setStart(entity.get("start").getString());
        route.setStartCode(entity.get("dest").getString());
        //解析plans字段
        List segments;
        Variant plans = entity.get("plans");

        // Both types go through getStringArray and resolveAll; a value of any other type goes to
        // convertToModels instead.
        if (plans.getType() == ScalarType.ARRAY_ID || plans.getType() == ScalarType.STRING) {
            segments = AbstractPersistent.resolveAll(plans.getStringArray(), this.repository.context.getObjectStore());
        } else {
            segments = this.repository.convertToModels(plans.getObject());
        }
        entity.get("starts").getStringArray();
        entity.get("dests").getStringArray();
        route.setSegments(segments);
        route.setWalkTime(entity.get("options").getInt());
        route.setWaitTime(entity.get("obscured_start").getInt());
        route.setRideTime(entity.get("obscured_dest").getInt());
        return route;
    }
}
