/*
 * A record type whose fields are sorted by name, ignoring case, when it is built, which lets
 * indexOfField use a binary search.
 */
package app.value;

import java.util.Arrays;

class SortedStructType extends RecordType {
   final Field2[] fields;

   SortedStructType(String name, Field2[] fields) {
      super(name);
      this.fields = fields;
      // Arrays.sort reorders the caller's own array, so an array handed to create ends up sorted
      // as well.
      Arrays.sort(this.fields, Field2.NAME_ORDER);
   }

   public int indexOfField(String name) {
      int low = 0;
      int high = this.fields.length - 1;

      // binary search over the fields sorted by NAME_ORDER
      while (low <= high) {
         int mid = low + high >> 1;
         int cmp;
         // Matches ignoring case, unlike the inherited scan. Fields age, Name and zip searched for
         // "name" meet at index 1 on the first step.
         if ((cmp = this.fields[mid].name.compareToIgnoreCase(name)) < 0) {
            low = mid + 1;
         } else {
            if (cmp <= 0) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return -1;
   }

   public Field2 get(int index) {
      return this.fields[index];
   }

   public int size() {
      return this.fields.length;
   }

   SortedStructType(Class type, Field2[] fields) {
      super(type);
      this.fields = fields;
      Arrays.sort(this.fields, Field2.NAME_ORDER);
   }
}
