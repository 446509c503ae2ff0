/*
 * Cached value paired with its absolute expiry time, now plus ttl milliseconds.
 */
package app.store;

class CacheEntry
{
   final Object obj;

   final long expiresAt;

   CacheEntry(MemoryCache cache, Object obj, long _ttl)
   {
      this.obj = obj;

      expiresAt = System.currentTimeMillis() + _ttl;
   }
}
