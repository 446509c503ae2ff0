/*
 * A record type with no fields that still reports itself as an array: size is zero, get yields
 * null for every index, and it has no Java type.
 */
package app.value;

class EmptyArrayType extends RecordType {
   EmptyArrayType(String name) {
      super(name);
   }

   public boolean hasJavaType() {
      return false;
   }

   public boolean isArray() {
      return true;
   }

   public Field2 get(int index) {
      return null;
   }

   public int size() {
      return 0;
   }
}
