/*
 * Converts BookingModel objects to and from stored entity rows: writeValue copies five fields out,
 * getMetadata describes the matching columns, and readValue rebuilds a model from a row.
 * FqaRegistrar registers it for BookingModel.
 */
package com.norsato.zuoche.fqa.internal;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.booking.vo.BookingModel;

class BookingModelMapper implements Accessor {

    final FqaRepository repository;

    BookingModelMapper(FqaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object obj, EntityType entity) {
        BookingModel bm = (BookingModel) obj;
        entity.setProperty("id", Variant.valueOf(bm.getKey().getId()));
        entity.setProperty("name", Variant.valueOf(bm.getName()));
        entity.setProperty("mark", Variant.valueOf(bm.getMark()));
        entity.setProperty("search", Variant.valueOf(bm.getSearch()));
        entity.setProperty("timestamp", Variant.ofDate(bm.getTimestamp()));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.createFromClass(BookingModel.class, Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "name"), Field2.of(ScalarType.STRING, "search"), Field2.of(ScalarType.INT32, "mark"),
                Field2.of(ScalarType.DATE, "timestamp"));
    }

    @Override
    public Object readValue(EntityType entity) {
        String id = entity.get("id").getString();
        // The constructor takes a mobile flag rather than the mark, so the stored number is turned
        // back into that flag: 0 gives true and so mark 0 again, while 1 or any other value gives
        // false and so mark 1.
        boolean mark = entity.get("mark").getInt() == 0;
        // The registrar comes from the owning repository, so a rebuilt model gets the same context
        // as one made by findOrCreateBooking.
        BookingModel bm = new BookingModel(repository.registrar, id, mark);
        bm.setName(entity.get("name").getString());
        bm.setSearch(entity.get("search").getString());
        return bm;
    }

}
