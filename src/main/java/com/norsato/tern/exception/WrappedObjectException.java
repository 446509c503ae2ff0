/*
 * Carries an arbitrary object, not a throwable, through an unchecked throw, with a null message.
 */
package com.norsato.tern.exception;

public final class WrappedObjectException extends WrappedException {
	private Object object;

	public WrappedObjectException(Object object) {
		// The cast selects the String constructor, because a bare null would match both the String
		// and Throwable forms.
		super((String) null);
		this.object = object;
	}

	public final Object getObject() {
		return object;
	}
}
