/*
 * Maps a CounterEntry to an entity with "id" and "value" properties and back again, and describes
 * that shape as the record type "CounterSync" with a string id and an int32 value.
 */
package counter;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

public class CounterSerializer implements Accessor {

    @Override
    public void writeValue(Object object, EntityType entity) {
        CounterEntry e = (CounterEntry) object;
        entity.setProperty("id", Variant.valueOf(e.id));
        entity.setProperty("value", Variant.valueOf(e.value));
    }

    @Override
    public RecordType getMetadata() {
        return RecordType.create("CounterSync", Field2.STRING_ID,
                Field2.of(ScalarType.INT32, "value"));
    }

    @Override
    public Object readValue(EntityType entity) {
        // Rebuilds the entry from the same two property names that writeValue sets.
        return new CounterEntry(entity.get("id").getString(), entity.get(
                "value").getInt());
    }

}
