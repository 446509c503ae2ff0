/*
 * Converts SystemMessageVo to and from stored properties. writeValue copies each field under its
 * own name, getMetadata declares the same eight fields with their types, and readValue rebuilds an
 * instance bound to the service's listener context.
 */
package com.norsato.zuoche.message.service;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.message.SystemMessageVo;

class SystemMessageVoCodec implements Accessor{
	final MessageServiceImpl service;
	SystemMessageVoCodec(MessageServiceImpl service) {
		this.service=service;
	}	
	@Override
	public void writeValue(Object entity, EntityType value) {
		SystemMessageVo entityId = (SystemMessageVo) entity;
		value.setProperty("id",Variant.valueOf(entityId.getKey().getId()));
		value.setProperty("content",Variant.valueOf(entityId.getContent()));
		value.setProperty("picUrl",Variant.valueOf(entityId.getPicUrl()));
		value.setProperty("linkUrl",Variant.valueOf(entityId.getLinkUrl()));
		value.setProperty("sendTime",Variant.ofDate(entityId.getSendTime()));
		value.setProperty("title",Variant.valueOf(entityId.getTitle()));
		value.setProperty("type",Variant.valueOf(entityId.getType()));
		// readValue does not read timestamp back, and SystemMessageVo has no setter for it. A
		// decoded instance therefore keeps a null timestamp until refreshTimestamp is called.
		value.setProperty("timestamp", Variant.ofDate(entityId.getTimestamp()));
	}

	@Override
	public RecordType getMetadata() {
		// These names must match the property keys used by writeValue and readValue.
		return RecordType.createFromClass(SystemMessageVo.class, Field2.STRING_ID, 
				Field2.of(ScalarType.STRING,"content"),
				Field2.of(ScalarType.STRING,"picUrl"), 
				Field2.of(ScalarType.STRING,"linkUrl"),
				Field2.of(ScalarType.DATE,"sendTime"),
				Field2.of(ScalarType.STRING,"title"),
				Field2.of(ScalarType.INT32,"type"),
				Field2.of(ScalarType.DATE,"timestamp"));
	}

	@Override
	public Object readValue(EntityType headersRT) {
		// The id property becomes the entity key, which is the same value writeValue takes from
		// getKey().getId().
		SystemMessageVo result=new SystemMessageVo(service.listener, headersRT.get("id").getString());
		result.setContent(headersRT.get("content").getString());
		result.setPicUrl(headersRT.get("picUrl").getString());
		result.setLinkUrl(headersRT.get("linkUrl").getString());
		result.setSendTime(headersRT.get("sendTime").getDate());
		result.setTitle(headersRT.get("title").getString());
		result.setType(headersRT.get("type").getInt());
		return result;
	}
	
}
