/*
 * Message that never reports itself stale; refresh sets the timestamp to now, then calls
 * persistChanges and notifyChanged, in that order.
 */
package com.norsato.zuoche.message;

import com.norsato.mobile.persistence.RemotePersistent;

import java.util.Date;

public class Reply extends SimpleMessage implements RemotePersistent {

	private Date timestamp;

	@Override
	public final boolean isStale() {
		return false;
	}

	@Override
	public final void refresh() {
		this.timestamp = new Date();
		persistChanges();
        notifyChanged();
	}

	@Override
	public final void copyFrom(Object id) {
		
	}
}
