/*
 * Write-only Accessor that turns a Request into record properties: _id, _method, then one property
 * per option under the option's name. Reading and metadata both return null.
 */
package com.norsato.mobile.remote;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;
import app.value.Variant;

final class RequestSerializer implements Accessor {
    @Override
    public void writeValue(Object object, EntityType to) {
        Request r = (Request)object;
        to.setProperty("_id",Variant.valueOf(r.id));
        to.setProperty("_method",Variant.valueOf(r.method));
        // Options are written in array order after _id and _method.
        for (int i = 0; i < r.options.length; i++) {
            Option o = r.options[i];
            to.setProperty(o.name,new Variant(o.value,true));
        }
    }
    @Override
    public Object readValue(EntityType record) {
        return null;
    }
    @Override
    public RecordType getMetadata() {
        return null;
    }
}
