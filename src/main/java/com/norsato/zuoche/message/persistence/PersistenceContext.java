/*
 * Handler lookup handed to message entities at construction. It adds no members.
 */
package com.norsato.zuoche.message.persistence;

import com.norsato.tern.ext.HandlerLookup;

public interface PersistenceContext extends HandlerLookup {
}
