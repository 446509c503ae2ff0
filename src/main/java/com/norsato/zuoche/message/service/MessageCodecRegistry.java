/*
 * Registers message codecs, when constructed, with the registry that getEventBus returns, and
 * answers handler lookups from the application's mappers. The SystemMessageVo and PushMessage
 * codecs are registered by class and by name, and each gets a record mapper. The list codec is
 * registered by name only, so no mapper is created for it. findHandler delegates to getMapper for
 * whatever entity class it is asked about.
 */
package com.norsato.zuoche.message.service;

import app.value.AccessorRegistry;
import app.value.ResolverFactory;

import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.message.SystemMessageVo;
import com.norsato.zuoche.message.persistence.PersistenceContext;

class MessageCodecRegistry implements PersistenceContext {
	final MessageServiceImpl service;
	MessageCodecRegistry(MessageServiceImpl service){
		this.service=service;
		AccessorRegistry accessors = service.appContext.getEventBus();

		SystemMessageVoCodec sysMessageVo=new SystemMessageVoCodec(service);
		accessors.register(sysMessageVo, SystemMessageVo.class);
		accessors.registerName(sysMessageVo, "SysMessage");
		service.appContext.createRecordMapper(SystemMessageVo.class, sysMessageVo);
		
		PushMessageCodec pushMessage=new PushMessageCodec(service);
		accessors.register(pushMessage,PushMessage.class);
		accessors.registerName(pushMessage,"PushMessage");	
		// One codec instance answers both the PushMessage and the SimpleMessage names.
		accessors.registerName(pushMessage, "SimpleMessage");	
		
		MessageListCodec messageList=new MessageListCodec(service);
		accessors.registerName(messageList,"PushMessages");
		service.appContext.createRecordMapper(PushMessage.class, pushMessage);
	}
	@Override
	public ResolverFactory findHandler(Class entityType) {
		return service.appContext.getMapper(entityType);
	}
}
