/*
 * Maps a SearchMode to and from a stored record: writeValue copies its fields into named
 * properties, getMetadata declares those properties with their scalar types, and readValue
 * rebuilds the object through the repository's model factory.
 */
package com.norsato.zuoche.traffic.data;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.traffic.SearchMode;

class SearchModeConverter implements Accessor {
    final TrafficRepository repository;

    SearchModeConverter(TrafficRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object value, EntityType entity) {
        final SearchMode mode = (SearchMode) value;
        // Only the raw id of the key is stored; readValue passes it back to the SearchMode
        // constructor together with the "mark" value.
        entity.setProperty("id", Variant.valueOf(mode.getKey().getId()));
        entity.setProperty("name", Variant.valueOf(mode.getName()));
        entity.setProperty("address", Variant.valueOf(mode.getAddress()));
        entity.setProperty("point", Variant.valueOf(mode.getPoint()));
        // The mode flag is stored under "clear" and the kind under "mark", both declared INT32 in
        // the metadata.
        entity.setProperty("clear", Variant.valueOf(mode.getModeFlag()));
        entity.setProperty("city", Variant.valueOf(mode.getCity()));
        entity.setProperty("mark", Variant.valueOf(mode.getKind()));
        entity.setProperty("timestamp", Variant.ofDate(mode.getTimestamp()));
    }

    @Override
    public RecordType getMetadata() {
        // Declared order differs from the write order; both readValue and writeValue address every
        // property by name, so the names must match exactly.
        return RecordType.createFromClass(SearchMode.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "name"), Field2.of(ScalarType.STRING, "point"),
                Field2.of(ScalarType.INT32, "clear"), Field2.of(ScalarType.STRING, "city"),
                Field2.of(ScalarType.STRING, "address"), Field2.of(ScalarType.INT32, "mark"),
                Field2.of(ScalarType.DATE, "timestamp"));
    }

    @Override
    public Object readValue(EntityType entity) {
        String id = entity.get("id").getString();
        // id and mark are read first because the constructor needs both; the remaining fields are
        // set afterwards.
        int kind = entity.get("mark").getInt();

        SearchMode searchMode = new SearchMode(this.repository.modelFactory, id, kind);
        searchMode.setName(entity.get("name").getString());
        searchMode.setAddress(entity.get("address").getString());
        searchMode.setPoint(entity.get("point").getString());
        searchMode.setCity(entity.get("city").getString());
        searchMode.setModeFlag(entity.get("clear").getInt());
        searchMode.setTimestamp(entity.get("timestamp").getDate());
        return searchMode;
    }
}
