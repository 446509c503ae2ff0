/*
 * Empty marker interface with no members to implement.
 */
package com.norsato.zuoche.message;

public interface MessageMarker {
}
