/*
 * Keeps fields in the given order without sorting, so indexOfField uses the inherited exact-match
 * scan from the end.
 */
package app.value;

class StructType extends RecordType {
   final Field2[] fields;

   StructType(String name, Field2[] fields) {
      super(name);
      this.fields = fields;
   }

   public Field2 get(int index) {
      return this.fields[index];
   }

   public int size() {
      return this.fields.length;
   }
}
