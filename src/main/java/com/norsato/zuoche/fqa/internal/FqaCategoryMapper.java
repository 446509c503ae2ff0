/*
 * Rebuilds FqaCategory objects from stored entities; FqaRegistrar registers it by class and also
 * under the name "FqaCategory".
 */
package com.norsato.zuoche.fqa.internal;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;

import com.norsato.zuoche.fqa.FqaCategory;

class FqaCategoryMapper implements Accessor {

    final FqaRepository repository;

    FqaCategoryMapper(FqaRepository repository) {
        this.repository = repository;
    }

    @Override
    public void writeValue(Object obj, EntityType entity) {
        FqaCategory fqa = (FqaCategory) obj;
    }

    @Override
    public RecordType getMetadata() {
        return null;
    }

    @Override
    public Object readValue(EntityType entity) {
        // Reads the id, icon and name columns, and passes the repository's registrar as the
        // category's context.
        FqaCategory fqa = new FqaCategory(entity.get("id").getString(), repository.registrar);
        fqa.setIcon(entity.get("icon").getString());
        fqa.setName(entity.get("name").getString());
        return fqa;
    }

}
