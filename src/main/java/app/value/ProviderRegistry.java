/*
 * Keeps ResolverFactory providers keyed by type name and hands out Resolvers for qualified-name
 * keys. Writers copy the map under the registry's lock and swap the copy into the volatile field,
 * while readers use the current map without locking. Each provider is also treated as a
 * PersistentStore, and its clear() runs when the provider is replaced, removed or destroyed with
 * the registry.
 */
package app.value;

import app.cache.core.CodecUtil;
import app.cache.core.Disposable;
import com.norsato.tern.ext.PersistentStore;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProviderRegistry implements Disposable {
   protected volatile Map providers;
   protected AccessorRegistry accessorRegistry;

   public ProviderRegistry(AccessorRegistry accessorRegistry) {
      this.providers = new HashMap();
      this.accessorRegistry = accessorRegistry;
   }

   public ResolverFactory putProvider(String type, ResolverFactory provider) {
      ResolverFactory previous = null;
      synchronized(this) {
         Map copy = new HashMap(this.providers);
         // A null provider removes the entry instead of storing null.
         if (provider == null) {
            previous = (ResolverFactory)copy.remove(type);
         } else {
            previous = (ResolverFactory)copy.put(type, provider);
         }

         this.providers = copy;
         // The provider that was replaced or removed is cleared while the lock is still held,
         // before it is returned.
         if (previous != null) {
            PersistentStore store;
            try {
               store = (PersistentStore)previous;
            } catch (Throwable e) {
               throw new IllegalMonitorStateException();
            }

            store.clear();
         }
      }

      return previous;
   }

   public void destroy() {
      this.clearProviders();
   }

   public AccessorRegistry getAccessorRegistry() {
      return this.accessorRegistry;
   }

   public Resolver get(String key) {
      QualifiedName name = QualifiedName.valueOf(key);
      String type;
      ResolverFactory provider;
      // Only the type part selects the provider, and the whole name goes to resolve. For
      // "User$abc!x", the provider under "User" resolves the full name.
      return (provider = (ResolverFactory)this.providers.get(type = name.getType())) == null ? null : provider.resolve(name);
   }

   public Collection getProviders() {
      // Writes replace the map rather than change it, so this view keeps showing the providers
      // present at the time of the call.
      return this.providers.values();
   }

   public void clearProviders() {
      Iterator it = this.providers.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry entry;
         ResolverFactory provider;
         // Providers stay registered here. A failing clear is logged with its stack trace, and the
         // loop moves on to the next provider.
         if ((provider = (ResolverFactory)(entry = (Map.Entry)it.next()).getValue()) != null) {
            PersistentStore store = (PersistentStore)provider;

            try {
               store.clear();
            } catch (Exception e) {
               CodecUtil.log.error(CodecUtil.appendStackTrace(e, (new StringBuilder("Persister.clearup failed: ")).append(provider).append('(').append(store.getName()).append(')')).toString());
            }
         }
      }

   }

   public ResolverFactory setProvider(Class type, ResolverFactory provider) {
      // Keyed by the simple class name, the same form QualifiedName.createForClass puts before
      // '$', so get() finds it.
      return this.putProvider(type.getSimpleName(), provider);
   }

   public ResolverFactory getProvider(Class type) {
      return (ResolverFactory)this.providers.get(type.getSimpleName());
   }
}
