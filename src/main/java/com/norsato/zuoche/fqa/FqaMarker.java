/*
 * Empty marker interface with no methods; FqaRepository implements it.
 */
package com.norsato.zuoche.fqa;

public interface FqaMarker {

}
