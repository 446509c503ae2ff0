/*
 * Each node is both a link in an immutable bucket chain through final next and a member of a
 * mutable doubly linked recency list through before and after. A new node links to itself; remove
 * leaves both links null, and clear also drops the value.
 */
package app.cache.core;

public class CacheEntry {

  public final Object key;
  public volatile Object value;

  final int hash;
  final CacheEntry next;

  volatile CacheEntry before;
  volatile CacheEntry after;

  /** Creates new entry. */
  protected CacheEntry(int hash, CacheEntry next, Object key, Object value) {
    this.hash = hash;
    this.next = next;
    this.key = key;
    this.value = value;
    this.before = this;
    this.after = this;
  }

  protected final void clear() {
    remove();
    value = null;
  }

  protected final void insertAfter(CacheEntry listEntry) {
    this.before = listEntry;
    this.after = listEntry.after;

    if (before != null)
      before.after = this;

    if (after != null)
      after.before = this;
  }

  protected final void remove() {
    if (before != null)
      before.after = after;

    if (after != null)
      after.before = before;

    before = null;
    after = null;
  }
}
