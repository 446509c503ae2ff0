/*
 * Converts CityEntry objects to and from entities with eight short-named fields, and declares the
 * same fields and types in getMetadata. The names in writeValue, readValue and getMetadata must
 * stay the same in all three.
 */
package com.norsato.zuoche.system.account;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import geo.CityEntry;

class ProvinceMapper implements Accessor {

	ProvinceMapper(CityVisibility p) {
		super();
	}

	@Override
	public void writeValue(Object obj, final EntityType e) {
		CityEntry p = (CityEntry) obj;
		e.setProperty("id", Variant.valueOf(p.getId()));
		e.setProperty("n", Variant.valueOf(p.getName()));
		e.setProperty("py", Variant.valueOf(p.getPinyin()));
		e.setProperty("p", Variant.valueOf(p.getProvince()));
		// Booleans are stored as INT32 1 or 0; readValue treats only 1 as true, so any other
		// stored number reads as false.
		e.setProperty("v", Variant.valueOf(p.isVisible()?1:0));
		e.setProperty("k", Variant.valueOf(p.getKeyword()));
		e.setProperty("c", Variant.valueOf(p.isFlagged()?1:0));
		e.setProperty("ep", Variant.valueOf(p.getAlias()));
	}

	@Override
	public Object readValue(final EntityType e) {
		final CityEntry p = new CityEntry();
		// Each field is read under the same key writeValue set, so an entity written here yields
		// the same eight values.
		p.setId(e.get("id").getInt());
		p.setName(e.get("n").getString());
		p.setPinyin(e.get("py").getString());
		p.setProvince(e.get("p").getString());
		p.setVisible(e.get("v").getInt()==1);
		p.setKeyword(e.get("k").getString());
		p.setFlagged(e.get("c").getInt()==1);
		p.setAlias(e.get("ep").getString());
		return p;
	}

	@Override
	public RecordType getMetadata() {
		return RecordType.createFromClass(CityEntry.class, 
        Field2.of(ScalarType.INT32, "id"), 
        Field2.of(ScalarType.STRING,"n"), 
        Field2.of(ScalarType.STRING,"py"),
        Field2.of(ScalarType.STRING,"p"),
        Field2.of(ScalarType.INT32,"v"),
        Field2.of(ScalarType.STRING,"k"),
        Field2.of(ScalarType.INT32,"c"),
        Field2.of(ScalarType.STRING,"ep")
		);
	}
}
