/*
 * Reads an Area from an entity's n, c and k fields; writeValue stores nothing and getMetadata
 * returns null.
 */
package com.norsato.zuoche.system.account;

import app.value.Accessor;
import app.value.EntityType;
import app.value.RecordType;

import com.norsato.zuoche.system.Area;

class AreaMapper implements Accessor {

	AreaMapper(CityVisibility p) {
		super();
		
	}

	@Override
	public void writeValue(Object obj, final EntityType e) {
		Area p = (Area) obj;
	}

	@Override
	public RecordType getMetadata() {
		return null;
	}

	@Override
	public Object readValue(final EntityType e) {
		final Area p = new Area();
		p.setName(e.get("n").getString());
		p.setCode(e.get("c").getString());
		// The py field is read but its value is not kept, since Area has no pinyin.
		e.get("py").getString();
		p.setKeyword(e.get("k").getString());
		return p;
	}

}
