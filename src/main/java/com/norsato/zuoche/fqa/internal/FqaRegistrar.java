/*
 * When constructed, registers the booking, category and item mappers with AppDataManager, and
 * serves as the context passed into the models, answering handler lookups from the same services.
 */
package com.norsato.zuoche.fqa.internal;

import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.ResolverFactory;

import com.norsato.zuoche.booking.vo.BookingModel;
import com.norsato.zuoche.fqa.FqaCategory;
import com.norsato.zuoche.fqa.FqaContext;
import com.norsato.zuoche.fqa.FqaItem;

class FqaRegistrar implements FqaContext {

    final FqaRepository repository;

    /**
     * Runs inside the FqaRepository constructor, so repository.services must already be assigned
     * there; that constructor's assignment order keeps this true.
     */
    FqaRegistrar(FqaRepository repository) {
        this.repository = repository;
        // BookingModel gets an entity mapper, which FqaRepository later fetches with getMapper,
        // and a separate mapper instance registered by class.
        repository.services.createEntityMapper(BookingModel.class, new BookingModelMapper(repository));
        AccessorRegistry space = repository.services.getEventBus();
        space.register(new BookingModelMapper(repository), BookingModel.class);

        Accessor accessor = new FqaCategoryMapper(repository);
        space.register(accessor, FqaCategory.class);
        space.registerName(accessor, "FqaCategory");
        accessor = new FqaItemMapper(repository);
        space.register(accessor, FqaItem.class);
        space.registerName(accessor, "FqaItem");
    }

    @Override
    public ResolverFactory findHandler(Class t) {
        return repository.services.getMapper(t);
    }

}
