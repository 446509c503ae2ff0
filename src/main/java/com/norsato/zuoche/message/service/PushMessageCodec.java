/*
 * Builds PushMessage instances from stored properties and strips HTML markup from the content.
 * writeValue sets no properties. getMetadata lists expiry and from, and readValue reads them only
 * to pass them to setters that keep nothing.
 */
package com.norsato.zuoche.message.service;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;

import com.norsato.zuoche.message.PushMessage;

class PushMessageCodec  implements Accessor {
	final MessageServiceImpl service;
	PushMessageCodec(MessageServiceImpl service) {
		this.service=service;
	}
	@Override
	public void writeValue(Object entity, EntityType val) {
		PushMessage entityId = (PushMessage) entity;		
	}

	@Override
	public RecordType getMetadata() {
		return RecordType.createFromClass(PushMessage.class, Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "content"),
				Field2.of(ScalarType.INT32, "expiry"),Field2.of(ScalarType.STRING, "from"),
				Field2.of(ScalarType.STRING, "reference"),Field2.of(ScalarType.DATE, "sendTime"),
			    Field2.of(ScalarType.STRING, "subject"),Field2.of(ScalarType.INT64, "timestamp"),Field2.of(ScalarType.INT32, "type"));
	}

	@Override
	public Object readValue(EntityType source) {
		PushMessage result=new PushMessage(service.listener, source.get("id").getString());
		String content=source.get("content").getString();		
		// Null or empty content passes through unchanged. Entities are decoded after tags are
		// stripped, so "a<br>b&lt;p&gt;" becomes "a\nb<p>" and the decoded "<p>" is kept.
		if(content!=null && content.length()!=0){
			// replaceAll takes regular expressions, but none of these patterns contains a
			// metacharacter, so each one matches literally. For example, "<p>x</p><br/>y" becomes
			// "x\n\ny".
			content=content.replaceAll("<br>", "\n").replaceAll("<p>", "").replaceAll("</p>", "\n").replaceAll("<br/>", "\n")
			.replaceAll("&lt;","<" ).replaceAll("&gt;", ">").replaceAll("&nbsp;", " ");
		}
		result.setContent(content);
		result.setExpiry(source.get("expiry").getInt());
		result.setFrom(source.get("from").getString());
		result.setReference(source.get("reference").getString());
		result.setSendTime(source.get("sendTime").getDate());
		result.setSubject(source.get("subject").getString());
		// timestamp is read as a 64-bit long to match its INT64 declaration, while sendTime is
		// read as a date.
		result.setTimestamp(source.get("timestamp").getLong());
		result.setType(source.get("type").getInt());
		return result;
	}
}
