/*
 * Orders Field2 objects by name, ignoring case, so "Id" and "id" compare as equal.
 */
package app.value;

import java.util.Comparator;

class FieldNameComparator implements Comparator {
   public int compare(Object first, Object second) {
      return ((Field2)first).name.compareToIgnoreCase(((Field2)second).name);
   }
}
