/*
 * Interns record types by name, so each name maps to one stored type. A type whose name is already
 * taken by a different field list is stored under a new, numbered name instead.
 */
package app.value;

import java.util.Collection;
import java.util.HashMap;

public class TypeRegistry {
   protected final HashMap typesByName = new HashMap();

   public RecordType intern(RecordType type) {
      RecordType existing;
      if ((existing = (RecordType)this.typesByName.get(type.getName())) == null) {
         this.typesByName.put(type.getName(), type);
         return type;
      } else if (existing == type) {
         return type;
      } else {
         int i;
         // The same fields in the same order count as a match, and the stored type is returned.
         if (existing.size() == type.size()) {
            for(i = existing.size() - 1; i >= 0 && existing.get(i).equals(type.get(i)); --i) {
            }

            if (i < 0) {
               return existing;
            }
         }

         // register under "name.N" with the first free N
         StringBuilder builder = new StringBuilder(type.getName().length() + 4);
         builder.append(type.getName());
         builder.append('.');

         // Tries "name.1" through "name.99" and stores a copy under the first unused name: with
         // "Point" taken by other fields, "Point.1" is used if free. The copy is made by
         // RecordType.create, so its fields come back sorted by name.
         for(i = 1; i < 100; ++i) {
            builder.append(i);
            String candidate = builder.toString();
            if (this.typesByName.get(candidate) == null) {
               Field2[] fields = new Field2[type.size()];

               for(int j = 0; j < fields.length; ++j) {
                  fields[j] = type.get(j);
               }

               RecordType renamed = RecordType.create(candidate, fields);
               this.typesByName.put(renamed.getName(), renamed);
               return renamed;
            }

            // Cuts the builder back to "name." before the next number is appended.
            builder.setLength(type.getName().length() + 1);
         }

         // Reached only when all 99 numbered names are already taken.
         throw new IllegalArgumentException("太多重名的项啦，最后试到此名称还是不可用：" + builder.toString());
      }
   }

   public RecordType get(String name) {
      RecordType type;
      return (type = (RecordType)this.typesByName.get(name)) == null ? null : type;
   }

   public Collection<RecordType> values() {
      return this.typesByName.values();
   }
}
