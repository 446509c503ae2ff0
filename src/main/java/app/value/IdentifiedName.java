/*
 * Pairs a name with an int id; findById scans an array for the first entry that has a given id.
 */
package app.value;

public class IdentifiedName {
   public final String name;
   public final int id;

   public IdentifiedName(String name, int id) {
      this.name = name;
      this.id = id;
   }

   public static IdentifiedName findById(int id, IdentifiedName[] items) {
      if (items == null) {
         return null;
      } else {
         IdentifiedName[] all = items;
         int count = items.length;

         for(int i = 0; i < count; ++i) {
            IdentifiedName item;
            // Null slots are skipped, and a null array or no match yields null.
            if ((item = all[i]) != null && item.id == id) {
               return item;
            }
         }

         return null;
      }
   }
}
