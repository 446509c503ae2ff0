package com.norsato.tern.ext;

import app.cache.core.CodecUtil;
import app.serial.error.SerialException;
import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON node with fields described by metadata: an object, or an array over RecordType.ARRAY.
 * Dates are written with CodecUtil.formatIso8601, string arrays as JSON arrays, nested entities
 * as JSON objects or arrays.
 */
public class JsonNode extends MetadataRecord {

    private JsonNode(RecordType metadata) {
        super(metadata);
    }

    /**
     * Without metadata from the accessor, fields are added as the accessor writes them.
     */
    static JsonNode fromObject(Object entity, Accessor accessor) {
        RecordType type = accessor.getMetadata();
        if (type == null) type = new MetadataTable(entity.getClass());
        JsonNode node = new JsonNode(type);
        accessor.writeValue(entity, node);
        return node;
    }

    public static String toJson(Object entity, Accessor accessor) {
        try {
            return writeEntity(fromObject(entity, accessor)).toString();
        } catch (JSONException e) {
            throw new SerialException(e.getMessage());
        }
    }

    public static String toJsonList(List entities, Accessor accessor) {
        try {
            JSONArray array = new JSONArray();
            for (Object entity : entities) array.put(writeEntity(fromObject(entity, accessor)));
            return array.toString();
        } catch (JSONException e) {
            throw new SerialException(e.getMessage());
        }
    }

    /**
     * Rebuilds an object from toJson's text; null or empty text gives null.
     */
    public static Object parse(String json, Accessor accessor) {
        if (json == null || json.length() == 0) return null;
        try {
            return accessor.readValue(readObject(new JSONObject(json), accessor.getMetadata()));
        } catch (JSONException e) {
            throw new SerialException(e.getMessage());
        }
    }

    /**
     * Rebuilds the objects of toJsonList's text; null or empty text gives an empty list.
     */
    public static List parseList(String json, Accessor accessor) {
        List list = new ArrayList();
        if (json == null || json.length() == 0) return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(accessor.readValue(readObject(array.getJSONObject(i), accessor.getMetadata())));
            return list;
        } catch (JSONException e) {
            throw new SerialException(e.getMessage());
        }
    }

    /**
     * Reads each item of an array node with the accessor; a null node (absent field) gives null.
     */
    public static List toList(JsonNode node, Accessor accessor) {
        if (node == null) return null;
        List list = new ArrayList(node.values.size());
        for (Object item : node.values) list.add(accessor.readValue((EntityType) ((Variant) item).getObject()));
        return list;
    }

    static Object writeEntity(EntityType entity) throws JSONException {
        RecordType type = entity.getMetadata();
        if (type.isArray()) {
            JSONArray array = new JSONArray();
            for (Object item : entity.properties()) array.put(writeValue((Variant) item));
            return array;
        }
        JSONObject object = new JSONObject();
        for (int i = 0; i < type.size(); i++) {
            String name = type.get(i).name;
            object.put(name, writeValue(entity.get(name)));
        }
        return object;
    }

    static Object writeValue(Variant value) throws JSONException {
        Object o = value == null ? null : value.getObject();
        if (o == null) return JSONObject.NULL;
        if (o instanceof EntityType) return writeEntity((EntityType) o);
        if (o instanceof Date) return CodecUtil.formatIso8601((Date) o);
        if (o instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) o) {
                if (item == null) array.put(JSONObject.NULL);
                else if (item instanceof Date) array.put(CodecUtil.formatIso8601((Date) item));
                else array.put(item);
            }
            return array;
        }
        return o;
    }

    /**
     * Fields of the metadata are read by name, absent ones as typed nulls. Without metadata every
     * key becomes a field typed from its value.
     */
    static JsonNode readObject(JSONObject object, RecordType type) throws JSONException {
        if (type == null) {
            JsonNode node = new JsonNode(new MetadataTable(JsonNode.class));
            for (Iterator it = object.keys(); it.hasNext();) {
                String name = (String) it.next();
                node.setProperty(name, readValue(object.get(name), null));
            }
            return node;
        }
        JsonNode node = new JsonNode(type);
        for (int i = 0; i < type.size(); i++) {
            Field2 field = type.get(i);
            node.values.set(i, readValue(object.opt(field.name), field.type));
        }
        return node;
    }

    /**
     * A null type takes the type from the value. Booleans become 1 or 0, as Variant keeps them.
     */
    static Variant readValue(Object v, ScalarType type) throws JSONException {
        if (v == null || v == JSONObject.NULL) return Variant.convertObject(null, type);
        if (v instanceof JSONObject)
            return Variant.convertObject(readObject((JSONObject) v, type instanceof RecordType ? (RecordType) type : null), ScalarType.MAPPED);
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            if (ScalarType.ARRAY_STRING == type || ScalarType.ARRAY_ID == type) {
                String[] items = new String[array.length()];
                for (int i = 0; i < items.length; i++) items[i] = array.isNull(i) ? null : array.getString(i);
                return Variant.ofArray(items, ScalarType.ARRAY_STRING);
            }
            JsonNode node = new JsonNode(RecordType.ARRAY);
            for (int i = 0; i < array.length(); i++) node.values.add(readValue(array.get(i), null));
            return Variant.convertObject(node, ScalarType.MAPPED);
        }
        if (v instanceof Boolean) v = ((Boolean) v).booleanValue() ? 1 : 0;
        Variant value = new Variant(v, false);
        return type == null ? value : value.convertTo(type);
    }
}
