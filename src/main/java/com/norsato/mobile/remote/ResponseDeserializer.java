/*
 * Accessor that turns a decoded reply record into a Response from its id, status and result
 * fields. A result that is a mapped object, or an array holding mapped objects, is converted
 * through the accessor the client's registry holds for the object's metadata name; other values
 * pass through unchanged. Writing does nothing with the response and metadata is null.
 */
package com.norsato.mobile.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;
import app.serial.stream.ObjectNode;

@SuppressWarnings({"unchecked"})
class ResponseDeserializer implements Accessor {
    final RemoteClient client;
    ResponseDeserializer(RemoteClient client){
        this.client = client;
    }
    @Override
    public void writeValue(Object object, EntityType to) {
        Response response = (Response) object;
    }
    @Override
    public Object readValue(EntityType record) {
        // Three shapes: a single ObjectNode, an array of Variants turned into a List, or anything
        // else, including null, returned as it is.
        Object result = record.get("result").getObject();
        if(result instanceof ObjectNode) {
            ObjectNode res = (ObjectNode) result;
            Accessor accessor = client.registry.findByName(res.getMetadata().getName());
            // A missing accessor throws; RemoteClient catches it and hands it to the handler's
            // onError.
            if(accessor==null) throw new NoSuchElementException("没有合适的映射器："+res.getMetadata());
            result = accessor.readValue(res);
        }else if (result !=null && result.getClass().isArray()) {
            Object[] arr = (Object[])result;
            if(arr.length>0) {
                List list = new ArrayList(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    Variant val = (Variant) arr[i];
                    // Null elements stay as null entries so list positions match array positions;
                    // for example [a, null, b] becomes a three-item list.
                    if(val==null || val.isNull()) {
                        list.add(null);
                        continue;
                    }
                    // Only MAPPED variants go through an accessor; other scalars are added as
                    // their plain object.
                    if(val.getType() == ScalarType.MAPPED) {
                        ObjectNode res = (ObjectNode) val.getObject();
                        Accessor accessor = client.registry.findByName(res.getMetadata().getName());
                        if(accessor==null){
                            throw new NoSuchElementException("没有合适的映射器："+res.getMetadata());
                        }
                        list.add(accessor.readValue(res));
                    }else{
                        list.add(val.getObject());
                    }
                }
                result = list;
            }else {
                // An empty array becomes an immutable empty list rather than an empty ArrayList.
                result = Collections.emptyList();
            }
        }
        // The record's id is read and passed on, but Response does not keep it.
        return new Response(record.get("id").getInt(),record.get("status").getInt(),result);
    }
    @Override
    public RecordType getMetadata() {
        return null;
    }
}
