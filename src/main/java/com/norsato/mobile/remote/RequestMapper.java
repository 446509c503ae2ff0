package com.norsato.mobile.remote;

import com.norsato.tern.Accessor;
import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.TypedValue2;

final class RequestMapper implements Accessor {

	@Override
	public final void store(Object obj, Scope toScope) {
		Request request = (Request) obj;
		// Params are put after these, so a param named _id or _method uses the same key.
		toScope.put("_id", TypedValue2.ofInt(request.id));
		toScope.put("_method", TypedValue2.ofString(request.method));
		for (int i = 0; i < request.params.length; i++) {
			Param param = request.params[i];
			toScope.put(param.name, new TypedValue2(param.value));
		}
	}

	@Override
	public final Object load(Scope fromScope) {
		return null;
	}

	@Override
	public final Schema getSchema() {
		return null;
	}
}
