/*
 * Context handed to the models that the mappers build; FqaRegistrar answers its handler lookups
 * through AppDataManager's mappers.
 */
package com.norsato.zuoche.fqa;

import com.norsato.tern.ext.HandlerLookup;

public interface FqaContext extends HandlerLookup {

}
