/*
 * Maps names to Accessor instances using copy-on-write. Each registration copies the map under the
 * lock, then publishes the copy through the volatile field, so lookups read whichever map is
 * current without locking.
 */
package app.value;

import java.util.HashMap;
import java.util.Map;

public class AccessorRegistry {
   volatile Map handlers = new HashMap();

   public void register(Accessor accessor, Class type) {
      registerName(accessor, type.getName());
   }

   public Accessor find(Class type) {
      Accessor r = (Accessor) handlers.get(type.getName());
      // The full class name is tried first, then the simple name, so an accessor registered under
      // either form is found.
      return r == null ? (Accessor) handlers.get(type.getSimpleName()) : r;
   }

   public void registerName(Accessor accessor, String name) {
      synchronized (this) {
         Map handlers_copy1;
         (handlers_copy1 = new HashMap(this.handlers)).put(name, accessor);
         this.handlers = handlers_copy1;
      }
   }

   public Accessor findByName(String name) {
      return (Accessor) (this.handlers.get(name));
   }
}
