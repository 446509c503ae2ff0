package com.norsato.mobile.remote;

import app.value.Accessor;
import app.value.RecordType;
import app.value.EntityType;
import app.value.Variant;

final class RequestMapper implements Accessor {

	@Override
	public final void writeValue(Object obj, EntityType toScope) {
		Request request = (Request) obj;
		// Params are put after these, so a param named _id or _method uses the same key.
		toScope.setProperty("_id", Variant.valueOf(request.id));
		toScope.setProperty("_method", Variant.valueOf(request.method));
		for (int i = 0; i < request.options.length; i++) {
			Option param = request.options[i];
			toScope.setProperty(param.name, new Variant(param.value, false));
		}
	}

	@Override
	public final Object readValue(EntityType fromScope) {
		return null;
	}

	@Override
	public final RecordType getMetadata() {
		return null;
	}
}
