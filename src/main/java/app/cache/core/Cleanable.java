/*
 * Single callback that GcCleaner invokes on each registered implementor after garbage collection.
 */
package app.cache.core;

public interface Cleanable {

  void cleanup();

}
