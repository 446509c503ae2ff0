/*
 * Rebuilds FqaItem objects from stored entities; FqaRegistrar registers it by class and also under
 * the name "FqaItem".
 */
package com.norsato.zuoche.fqa.internal;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;

import com.norsato.zuoche.fqa.FqaItem;

class FqaItemMapper implements Accessor {

    final FqaRepository repository;

    FqaItemMapper(FqaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object obj, EntityType entity) {
        FqaItem fqa = (FqaItem) obj;
    }

    @Override
    public RecordType getMetadata() {
        return null;
    }

    @Override
    public Object readValue(EntityType entity) {
        // The id column becomes the key, and topic and solution are then copied in through the
        // setters, with the repository's registrar as context.
        FqaItem fqa = new FqaItem(entity.get("id").getString(), repository.registrar);
        fqa.setTopic(entity.get("topic").getString());
        fqa.setSolution(entity.get("solution").getString());
        return fqa;
    }

}
