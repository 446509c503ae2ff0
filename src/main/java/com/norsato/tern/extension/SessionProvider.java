/*
 * Supplies the Persister for a given class; AbstractPersistent asks for one on each getFactory
 * call.
 */
package com.norsato.tern.extension;

import com.norsato.tern.Persister;

/**
 * 工厂接口。
 * 
 */
public interface SessionProvider {
	public abstract Persister getSession(Class clazz);
}
