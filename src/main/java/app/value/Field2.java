/*
 * Describes a named, typed field. When the type and name match ID, STRING_ID or KEY, of() hands
 * back that shared instance, and it builds a new field otherwise. Equality needs the very same
 * ScalarType instance plus an equal name, and hashCode mixes the type's identity hash with the
 * name's hash so that it agrees with equals.
 */
package app.value;

import java.util.Comparator;

public class Field2 {
   public static final Field2 ID = new Field2(ScalarType.INT32, "id");
   public static final Field2 KEY = new Field2(ScalarType.STRING, "key");
   public static final Field2 STRING_ID = new Field2(ScalarType.STRING, "id");
   public static final Comparator NAME_ORDER = new FieldNameComparator();
   public final ScalarType type;
   public final String name;

   private Field2(ScalarType type, String name) {
      this.type = type;
      this.name = name;
   }

   public static Field2 of(ScalarType type, String name) {
      // Example: of(ScalarType.INT32, "id") returns ID itself, while of(ScalarType.STRING, "id")
      // returns STRING_ID.
      if (ID.type == type && ID.name.equals(name)) {
         return ID;
      } else if (STRING_ID.type == type && STRING_ID.name.equals(name)) {
         return STRING_ID;
      } else {
         return KEY.type == type && KEY.name.equals(name) ? KEY : new Field2(type, name);
      }
   }

   public boolean equals(Object other) {
      return this == other ? true : other instanceof Field2 && this.type == ((Field2)other).type && this.name.equals(((Field2)other).name);
   }

   public int hashCode() {
      return 31 * System.identityHashCode(this.type) + this.name.hashCode();
   }

   public final String getName() {
      return this.name;
   }

   public String toString() {
      return this.type.toString() + ' ' + this.name;
   }

   static {
      new Field2(ScalarType.NULL, (String)null);
   }
}
