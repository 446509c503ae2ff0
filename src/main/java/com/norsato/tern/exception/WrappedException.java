/*
 * Unchecked exception that carries another failure as its cause.
 */
package com.norsato.tern.exception;

/**
 * 包装其他异常为抛出异常
 */
public class WrappedException extends TernException {

	public WrappedException(String message) {
		super(message);
	}

	public WrappedException(String message, Throwable t) {
		super(message, t);
	}

	public WrappedException(Throwable t) {
		// Unwraps one level: if the given throwable has a cause of its own, that inner cause is
		// stored instead.
		super(t.getCause() != null ? t.getCause() : t);
	}

}
