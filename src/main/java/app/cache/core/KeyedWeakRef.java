/*
 * Weak value reference that keeps its key strongly, so discards can still match by key.
 */
package app.cache.core;

import java.lang.ref.WeakReference;

class KeyedWeakRef extends WeakReference {

  public final Object key;

  public KeyedWeakRef(Object key, Object referent) {
    super(referent);
    this.key = key;
  }

}
