/*
 * Abstract unchecked base for the exceptions here, offering the message, message-with-cause and
 * cause-only constructor forms.
 */
package com.norsato.tern.exception;

public abstract class TernException extends RuntimeException {

	public TernException(String message) {
		super(message);
	}

	public TernException(String message, Throwable cause) {
		super(message, cause);
	}

	public TernException(Throwable cause) {
		super(cause);
	}

}
