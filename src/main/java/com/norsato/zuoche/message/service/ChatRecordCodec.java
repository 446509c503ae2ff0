/*
 * Converts ChatRecord to and from the store's named properties. writeValue copies fields into
 * properties, getMetadata declares the same names with their scalar types, and readValue rebuilds
 * a record under the service's listener context. Several property names differ from the accessors:
 * create_time holds sendTime, image holds imageUri, showtime holds showTime, and delete holds
 * deleteState. lastFlag, lastStatus and bitmap are not written.
 */
package com.norsato.zuoche.message.service;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.message.ChatRecord;

class ChatRecordCodec  implements Accessor{
	final MessageServiceImpl service;
	ChatRecordCodec(MessageServiceImpl service) {
		this.service=service;
	}
	@Override
	public void writeValue(Object entity, EntityType value) {
		ChatRecord entityId = (ChatRecord) entity;
		// getKey().getId() supplies the id, which is the same value readValue passes back to the
		// constructor.
		value.setProperty("id",Variant.valueOf(entityId.getKey().getId()));
		value.setProperty("content",Variant.valueOf(entityId.getContent()));
		value.setProperty("create_time",Variant.ofDate(entityId.getSendTime()));
		value.setProperty("readed",Variant.valueOf(entityId.getReaded()));
		value.setProperty("image",Variant.convertString(entityId.getImageUri(),ScalarType.STRING));
		value.setProperty("type",Variant.valueOf(entityId.getType()));
		value.setProperty("timestamp",Variant.ofDate(entityId.getTimestamp()));
		value.setProperty("from",Variant.valueOf(entityId.getFrom()));
		value.setProperty("showtime",Variant.valueOf(entityId.getShowTime()));
		value.setProperty("state",Variant.valueOf(entityId.getState()));
		value.setProperty("show",Variant.valueOf(entityId.getShow()));
		value.setProperty("send_state",Variant.valueOf(entityId.getSendState()));
		value.setProperty("conversationId",Variant.valueOf(entityId.getConversationId()));
		value.setProperty("delete",Variant.valueOf(entityId.getDeleteState()));

	}

	@Override
	public RecordType getMetadata() {
		// Names and types here must stay in step with the keys used by writeValue and readValue,
		// because readValue fetches each property by name.
		return RecordType.createFromClass(ChatRecord.class, Field2.STRING_ID, Field2.of(ScalarType.STRING,"content"),
				Field2.of(ScalarType.DATE,"create_time"), Field2.of(ScalarType.INT32,"readed"), Field2.of(ScalarType.INT32,"type"), 
				Field2.of(ScalarType.INT32,"send_state"), Field2.of(ScalarType.STRING,"image"), Field2.of(ScalarType.INT32,"state"), 
				Field2.of(ScalarType.DATE,"timestamp"), Field2.of(ScalarType.STRING,"from"), Field2.of(ScalarType.INT32,"showtime"),
				Field2.of(ScalarType.INT32,"show"), Field2.of(ScalarType.INT32,"delete"), Field2.of(ScalarType.STRING,"conversationId"));
	}

	@Override
	public Object readValue(EntityType headersRT) {
		// readValue restores each written field through its setter. setType and setSendState each
		// also call refreshTimestamp while the record is being rebuilt.
		ChatRecord result = new ChatRecord(service.listener,headersRT.get("id").getString());
		result.setContent(headersRT.get("content").getString());
		result.setSendTime(headersRT.get("create_time").getDate());
		result.setReaded(headersRT.get("readed").getInt());
		result.setImageUri(headersRT.get("image").getString());
		result.setType(headersRT.get("type").getInt());
		result.setTimestamp(headersRT.get("timestamp").getDate());
		result.setFrom(headersRT.get("from").getString());
		result.setShowTime(headersRT.get("showtime").getInt());
		result.setState(headersRT.get("state").getInt());
		result.setShow(headersRT.get("show").getInt());
		result.setSendState(headersRT.get("send_state").getInt());
		result.setConversationId(headersRT.get("conversationId").getString());
        result.setDeleteState(headersRT.get("delete").getInt());
		return result;
	}
}
