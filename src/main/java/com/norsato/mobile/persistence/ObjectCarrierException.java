/*
 * An unchecked exception that carries one object, possibly null, out to whoever catches it.
 */
package com.norsato.mobile.persistence;

/**
 * 携带一个对象的异常
 */
class ObjectCarrierException extends RuntimeException {
	private Object object;

	public ObjectCarrierException(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
