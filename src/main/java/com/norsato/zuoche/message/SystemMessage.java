/*
 * Adds nothing to SimpleMessage and exists as a distinct message type.
 */
package com.norsato.zuoche.message;

public class SystemMessage extends SimpleMessage {
}
