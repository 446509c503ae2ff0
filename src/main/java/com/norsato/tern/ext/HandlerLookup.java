/*
 * Maps an entity class to the ResolverFactory that stores its instances.
 */
package com.norsato.tern.ext;

import app.value.ResolverFactory;

public interface HandlerLookup {
    ResolverFactory findHandler(Class entityClass);
}
