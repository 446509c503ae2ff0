/*
 * Marker interface with no members.
 */
package com.norsato.zuoche.system;

public interface SystemMarker {

}
