/*
 * Reads a City from an entity, converting its sts field to a list of Area objects; writeValue
 * stores nothing and getMetadata returns null.
 */
package com.norsato.zuoche.system.account;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;

import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.system.Area;
import com.norsato.zuoche.system.City;

class CityMapper implements Accessor {

	CityMapper(CityVisibility p) {
		super();
		this.outer=p;
	}
	
	final CityVisibility outer;
	
	@Override
	public void writeValue(Object obj, final EntityType e) {
		City p = (City) obj;
	}

	@Override
	public Object readValue(final EntityType e) {
		final City p = new City();
		p.setName(e.get("n").getString());
		p.setCode(e.get("c").getString());
		p.setPinyin(e.get("py").getString());
		p.setKeyword(e.get("k").getString());
		// The Area accessor is looked up on outer's event bus at each read, so outer must be
		// non-null and an Area accessor registered.
		p.setStations(JsonNode.toList((JsonNode) e.get("sts").getObject(), outer.context.getEventBus().find(Area.class)));
		return p;
	}

	@Override
	public RecordType getMetadata() {
		return null;
	}
}
