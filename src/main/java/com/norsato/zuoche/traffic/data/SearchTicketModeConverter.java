/*
 * Converts SearchTicketMode objects to and from records, with writeValue, getMetadata and
 * readValue using the same property names so each field written is read back from the same key.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.traffic.SearchTicketMode;

class SearchTicketModeConverter implements Accessor {
    final TrafficRepository repository;

    SearchTicketModeConverter(TrafficRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final SearchTicketMode mode = (SearchTicketMode) value;
        entity.setProperty("id", Variant.valueOf(mode.getKey().getId()));
        // Property names do not follow the getters: the travel date goes to "dest", end to
        // "startsearch" and via to "destsearch"; readValue reverses exactly this mapping.
        entity.setProperty("clear", Variant.valueOf(mode.getModeFlag()));
        entity.setProperty("dest", Variant.valueOf(mode.getTravelDate()));
        entity.setProperty("start", Variant.valueOf(mode.getStart()));
        entity.setProperty("startsearch", Variant.valueOf(mode.getEnd()));
        entity.setProperty("destsearch", Variant.valueOf(mode.getVia()));
        // The timestamp is written with Variant.ofDate and declared DATE, matching getDate on
        // read.
        entity.setProperty("timestamp", Variant.ofDate(mode.getTimestamp()));

    }

    @Override
    public RecordType getMetadata() {
        // "clear" is the only INT32 property; every other non-date property is a STRING.
        return RecordType.createFromClass(SearchTicketMode.class, Field2.STRING_ID,
                Field2.of(ScalarType.INT32, "clear"), Field2.of(ScalarType.STRING, "dest"),
                Field2.of(ScalarType.STRING, "start"), Field2.of(ScalarType.STRING, "startsearch"),
                Field2.of(ScalarType.STRING, "destsearch"), Field2.of(ScalarType.DATE, "timestamp"));
    }

    @Override
    public Object readValue(EntityType entity) {
        String id = entity.get("id").getString();
        // Construction needs only the model factory and the raw id; every other field is set
        // afterwards.
        SearchTicketMode mode = new SearchTicketMode(repository.modelFactory, id);
        mode.setModeFlag(entity.get("clear").getInt());
        mode.setTravelDate(entity.get("dest").getString());
        mode.setStart(entity.get("start").getString());
        mode.setEnd(entity.get("startsearch").getString());
        mode.setVia(entity.get("destsearch").getString());
        mode.setTimestamp(entity.get("timestamp").getDate());
        return mode;
    }
}
