/*
 * Single, lazily created cache that maps string keys to values, each with its own time-to-live in
 * milliseconds. Every map access locks on the entries map. Expired entries are dropped lazily when
 * get meets them, or in bulk by cleanup. The instance registers itself with GcCleaner when it is
 * constructed.
 */
package app.store;

import app.cache.core.Cleanable;
import app.cache.core.GcCleaner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MemoryCache
	implements Cleanable
{
   private static MemoryCache instance;

   /**
    * Synchronized on the class so concurrent first calls create only one instance.
    */
   public synchronized static MemoryCache getInstance()
   {
      if (instance == null)
      {
         instance = new MemoryCache();
      }
      return instance;
   }

    private Map entries = new HashMap();

   private MemoryCache()
   {
      GcCleaner.register(this);
   }

   /**
    * Replaces any entry under the same key; for example, a ttl of 5000 expires five seconds later,
    * and a ttl of 0 or less is already expired for get.
    */
   public void put(String dbCode, Object obj, long _ttl)
   {
      synchronized (entries)
      {
         entries.put(dbCode, new CacheEntry(this, obj, _ttl));
      }
   }

   public Object get(String dbCode)
   {
      synchronized (entries)
      {
         final CacheEntry e = (CacheEntry) entries.get(dbCode);
         if (e != null)
         {
            // The comparison is strict: at the exact expiry millisecond the entry counts as
            // expired and is removed.
            if (e.expiresAt > System.currentTimeMillis())
            {
               return e.obj;
            }
            entries.remove(dbCode);
         }
         return null;
      }
   }

   @Override
   public void cleanup()
   {
      synchronized (entries)
      {
         // Collects the unexpired entries, then refills the same map with only those.
         final Map temp = new HashMap(entries.size());
         for (Iterator it = entries.entrySet().iterator(); it.hasNext();)
         {
            final Map.Entry en = (Map.Entry) it.next();
            // The clock is read once per entry, so the cutoff can advance during the loop.
            if (((CacheEntry) en.getValue()).expiresAt > System.currentTimeMillis())
            {
               temp.put(en.getKey(), en.getValue());
            }
         }
         entries.clear();
         entries.putAll(temp);
      }
   }

   public void clear()
   {
   	synchronized(entries) {
   		entries.clear();
   	}
   }
}
