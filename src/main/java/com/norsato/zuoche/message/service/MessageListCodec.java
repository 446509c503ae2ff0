/*
 * Decodes a message-list property into a MessageList. writeValue sets no properties and
 * getMetadata returns null, which matches this codec's name-only registration.
 */
package com.norsato.zuoche.message.service;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.message.MessageList;

class MessageListCodec implements Accessor {
	final MessageServiceImpl service;
	
	MessageListCodec(MessageServiceImpl service) {
		this.service=service;
	}
	@Override
	public void writeValue(Object entity, EntityType target) {
		MessageList entityId = (MessageList) entity;
	}

	@Override
	public Object readValue(EntityType headersRT) {
		MessageList result=new MessageList();
		Variant v = headersRT.get("list");
		// An id array or a string is resolved against the object store as ids, and any other
		// variant goes to toEntityList as an object. Both branches return a new, empty
		// MessageList.
		if (v.getType() == ScalarType.ARRAY_ID|| v.getType()==ScalarType.STRING) {
			AbstractPersistent.resolveAll(v.getStringArray(),service.appContext.getObjectStore());
		}else{
			service.toEntityList(v.getObject());
		}
		return result;
	}
	@Override
	public RecordType getMetadata() {
		return null;
	}
}
