/*
 * Declares destroy, through which an implementor releases what it holds.
 */
package app.cache.core;

public interface Disposable {
	
	/**
	 * 释放资源
	 */
	void destroy();
}
