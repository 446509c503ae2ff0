/*
 * Moves a value between an object and an EntityType, and reports the RecordType involved.
 */
package app.value;

public interface Accessor {
   Object readValue(EntityType source);
   void writeValue(Object entity, EntityType source);
   RecordType getMetadata();
}
