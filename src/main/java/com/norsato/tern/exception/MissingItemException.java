/*
 * Unchecked exception that carries only a message; AbstractDataRecord.put throws it for an unknown
 * field name.
 */
package com.norsato.tern.exception;

public final class MissingItemException extends TernException {

	public MissingItemException(String message) {
		super(message);
	}

}
