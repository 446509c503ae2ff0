/*
 * Names value types and keeps a static map from name to instance. Every instance created with the
 * flag set is added to this map, and a later one replaces an earlier one of the same name. The
 * aliases are the very same objects as the constants, so identity checks such as this == INT32
 * hold under either name. Equality is by name, while the array and Java-type checks compare
 * identity against the constants.
 */
package app.value;

import java.util.Date;
import java.util.HashMap;

public class ScalarType {
   /**
    * Declared before the constants because their constructors add themselves to it; declared after
    * them, it would still be null while they run.
    */
   static final HashMap registry = new HashMap();
   public static final ScalarType NULL = new ScalarType("null", true);
   public static final ScalarType BYTE = new ScalarType("byte", true);
   public static final ScalarType INT16 = new ScalarType("int16", true);
   public static final ScalarType INT32 = new ScalarType("int32", true);
   public static final ScalarType INT64 = new ScalarType("int64", true);
   public static final ScalarType DOUBLE = new ScalarType("double", true);
   public static final ScalarType DATE = new ScalarType("date", true);
   public static final ScalarType STRING = new ScalarType("string", true);
   public static final ScalarType VARIANT = new ScalarType("variant", true);
   public static final ScalarType OBJECT = new ScalarType("object", true);
   public static final ScalarType BYTES = new ScalarType("array.byte", true);
   public static final ScalarType ID = new ScalarType("id", true);

   static {
      // only registered, reachable through the registry by name
      new ScalarType("key", true);
   }

   public static final ScalarType MAPPED = new ScalarType("mapped", true);
   public static final ScalarType ARRAY = new ScalarType("array", true);
   public static final ScalarType ARRAY_INT16 = new ScalarType("array.int16", true);
   public static final ScalarType ARRAY_INT32 = new ScalarType("array.int32", true);
   public static final ScalarType ARRAY_INT64 = new ScalarType("array.int64", true);
   public static final ScalarType ARRAY_STRING = new ScalarType("array.string", true);
   public static final ScalarType ARRAY_DATE = new ScalarType("array.date", true);
   public static final ScalarType ARRAY_ID = new ScalarType("array.id", true);
   public static final ScalarType STRING_LIST = new ScalarType("list.string", true);
   public static final ScalarType REFERENCE = new ScalarType("reference", true);
   // The names Variant uses for the same types.
   public static final ScalarType SHORT = INT16;
   public static final ScalarType INT = INT32;
   public static final ScalarType LONG = INT64;
   public static final ScalarType STRING_ARRAY = ARRAY_STRING;
   public static final ScalarType INT_ARRAY = ARRAY_INT32;
   private final String typeName;

   ScalarType(String typeName, boolean flag) {
      this.typeName = typeName;
      if (flag) {
         // Only flagged instances are registered. RecordType and the types created while parsing
         // pass false and stay out of the registry.
         registry.put(this.typeName, this);
      }

   }

   public static ScalarType findJavaType(String name) {
      ScalarType type;
      // Returns the registered type only when it is one of the seven that have a Java type:
      // "int32" gives INT32, but "array" gives null.
      return (type = (ScalarType)registry.get(name)) != null && type.hasJavaType() ? type : null;
   }

   public boolean isArrayOfPrimitive() {
      // Six typed arrays count here; ARRAY itself and BYTES do not.
      return ARRAY_DATE == this || ARRAY_ID == this || ARRAY_INT16 == this || ARRAY_INT32 == this || ARRAY_INT64 == this || ARRAY_STRING == this;
   }

   public boolean hasJavaType() {
      // INT16, INT32 and INT64 map to primitive types, and STRING, DATE, BYTES and DOUBLE map to
      // classes. Every other type maps to null and answers false.
      Class javaType = this == INT16 ? Short.TYPE : (this == INT32 ? Integer.TYPE : (this == INT64 ? Long.TYPE : (this == STRING ? String.class : (this == DATE ? Date.class : (this == BYTES ? byte[].class : (this == DOUBLE ? Double.class : null))))));
      return javaType != null;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return other instanceof ScalarType ? this.typeName.equals(((ScalarType)other).typeName) : false;
      }
   }

   public String getName() {
      return this.typeName;
   }

   public boolean isArray() {
      // ARRAY and the six typed arrays count; BYTES does not, although it is named "array.byte".
      return ARRAY == this || ARRAY_DATE == this || ARRAY_ID == this || ARRAY_INT16 == this || ARRAY_INT32 == this || ARRAY_INT64 == this || ARRAY_STRING == this;
   }

   public String toString() {
      return this.typeName;
   }
}
