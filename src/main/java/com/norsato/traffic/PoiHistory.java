/*
 * Persisted search-history entry for a place query, exposed as a Token with the query text and
 * last access time, and carrying a city taken from the caller or from the query text.
 */
package com.norsato.traffic;

import app.cache.core.CodecUtil;

import com.norsato.system.Token;
import app.value.QualifiedName;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.service2.RouteService;

import java.util.Date;

public class PoiHistory extends AbstractPersistent implements Token {
	
	public PoiHistory(String name, RouteService store){
		super(store, name, false);
	}
	
	public PoiHistory(RouteService store, String subject, String city) {
		super(store);
		if (!CodecUtil.isNullOrEmpty(subject)) {
			this._id = QualifiedName.createForClass(CodecUtil.urlEncode(subject), getClass());
		}
		else {
			allocateId();
		}
		this.city = city;
		this.subject = subject;
		
		//自动从检索名称截取城市
		if(CodecUtil.isNullOrEmpty(city) && !CodecUtil.isNullOrEmpty(subject)){
			int cutpos = subject.indexOf(" ");
			if(-1!=cutpos){
				this.city = subject.substring(0, cutpos);
			}
		}
	}

	public final void touch() {
		this.accessTime = new Date();
		this.persistChanges();
	}
	
	private String subject;
	public final void setSubject(String subject){
		this.subject = subject;
	}
	
	@Override
	public final String getTokenValue() {
		return this.subject;
	}
	
	private Date accessTime;
	public final void setAccessTime(Date t){
		this.accessTime = t;
	}
	@Override
	public final Date getTokenTime() {
		return this.accessTime;
	}
	
	private String city;
	public final void setCity(String city){
		this.city = city;
	}
	
	public final String getCity(){
		return this.city;
	}
}
