// Stand-in for the app's server (not available): reads requests and writes answers in the app's x-omni/hex format with the project's own serializer classes.
package server;

import app.serial.stream.ObjectDecoder;
import app.serial.stream.ObjectNode;
import app.serial.stream.SerialReader;
import app.serial.stream.SerialWriter;
import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.TypeRegistry;
import app.value.Variant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wire {

    /** The request record as a map: _id, _method and one entry per option. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(InputStream in) throws IOException {
        ObjectDecoder d = new ObjectDecoder(null);
        d.readFrom(new SerialReader(in));
        return (Map<String, Object>) d.toObject(new Accessor() {
            public Object readValue(EntityType record) {
                return java(record);
            }
            public void writeValue(Object object, EntityType to) {
            }
            public RecordType getMetadata() {
                return null;
            }
        });
    }

    static Object java(Object o) {
        while (o instanceof Variant) {
            o = ((Variant) o).getObject();
        }
        if (o instanceof Object[]) {
            List<Object> list = new ArrayList<Object>();
            for (Object e : (Object[]) o) {
                list.add(java(e));
            }
            return list;
        }
        if (o instanceof EntityType) {
            EntityType e = (EntityType) o;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (int i = 0; i < e.getMetadata().size(); i++) {
                String name = e.getMetadata().get(i).name;
                map.put(name, java(e.get(name)));
            }
            return map;
        }
        return o;
    }

    /** Writes the answer record (id, status, result) as BatchWriter.commit lays a batch out. */
    static void write(OutputStream out, int id, int status, Object result) throws IOException {
        TypeRegistry types = new TypeRegistry();
        types.intern(RecordType.ARRAY);
        Map<String, Map<String, ScalarType>> fields = new HashMap<String, Map<String, ScalarType>>();
        collect(result, fields);
        Variant r = value(result, types, fields);
        RecordType type = types.intern(RecordType.create("Response", Field2.of(ScalarType.INT32, "id"),
                Field2.of(ScalarType.INT32, "status"), Field2.of(result == null ? ScalarType.NULL : typeOf(result), "result")));
        ObjectNode root = ObjectNode.fromMetadata(type, types);
        root.setProperty("id", Variant.valueOf(id));
        root.setProperty("status", Variant.valueOf(status));
        root.setProperty("result", r);
        SerialWriter w = new SerialWriter(out);
        for (RecordType t : types.values()) {
            w.writeClassDef(t);
        }
        w.writeClassDef(null);
        w.write(type.getName());
        root.write(w);
    }

    /** One field type for each record name and field, from the first value that is not null. */
    private static void collect(Object v, Map<String, Map<String, ScalarType>> fields) {
        if (v instanceof Rec) {
            Rec rec = (Rec) v;
            Map<String, ScalarType> f = fields.get(rec.type);
            if (f == null) {
                fields.put(rec.type, f = new HashMap<String, ScalarType>());
            }
            for (Map.Entry<String, Object> e : rec.entrySet()) {
                if (e.getValue() != null && !f.containsKey(e.getKey())) {
                    f.put(e.getKey(), typeOf(e.getValue()));
                }
                collect(e.getValue(), fields);
            }
        } else if (v instanceof List) {
            for (Object e : (List<?>) v) {
                collect(e, fields);
            }
        }
    }

    private static Variant value(Object v, TypeRegistry types, Map<String, Map<String, ScalarType>> known) {
        if (v instanceof Rec) {
            Rec rec = (Rec) v;
            List<Field2> fields = new ArrayList<Field2>();
            for (String key : rec.keySet()) {
                ScalarType t = known.get(rec.type) == null ? null : known.get(rec.type).get(key);
                fields.add(Field2.of(t == null ? ScalarType.NULL : t, key));
            }
            RecordType t = types.intern(RecordType.create(rec.type, fields.toArray(new Field2[0])));
            ObjectNode node = ObjectNode.fromMetadata(t, types);
            for (Map.Entry<String, Object> e : rec.entrySet()) {
                node.setProperty(e.getKey(), value(e.getValue(), types, known));
            }
            return Variant.convertObject(node, ScalarType.MAPPED);
        }
        if (v instanceof List) {
            ObjectNode node = ObjectNode.fromMetadata(RecordType.ARRAY, types);
            for (Object e : (List<?>) v) {
                node.setProperty(null, value(e, types, known));
            }
            return Variant.convertObject(node, ScalarType.MAPPED);
        }
        if (v instanceof String[]) {
            return Variant.ofArray(v, ScalarType.ARRAY_STRING);
        }
        if (v instanceof Date) {
            return Variant.ofDate((Date) v);
        }
        return v == null ? Variant.NULL_VALUE : new Variant(v, false);
    }

    private static ScalarType typeOf(Object v) {
        return v instanceof Rec ? ScalarType.VARIANT : v instanceof List ? ScalarType.ARRAY
                : v instanceof String[] ? ScalarType.ARRAY_STRING : v instanceof Date ? ScalarType.DATE
                : new Variant(v, false).getType();
    }
}
