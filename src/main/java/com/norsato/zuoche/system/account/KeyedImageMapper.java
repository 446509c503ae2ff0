/*
 * Describes KeyedImage as a record with a STRING key and a BYTES image and reads it back by those
 * names; writeValue stores nothing.
 */
package com.norsato.zuoche.system.account;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;

import com.norsato.zuoche.system.KeyedImage;

class KeyedImageMapper implements Accessor {

	KeyedImageMapper(CityVisibility p) {
		super();
		
	}

	@Override
	public void writeValue(Object obj, final EntityType e) {
		KeyedImage p = (KeyedImage) obj;
	}

	@Override
	public RecordType getMetadata() {
		// These field names must stay in step with the names readValue uses.
		return RecordType.createFromClass(KeyedImage.class, 
				
				 Field2.of(ScalarType.STRING,"key"), 
				 Field2.of(ScalarType.BYTES,"image")
				 
				 );
	}

	@Override
	public Object readValue(final EntityType e) {
		String key = e.get("key").getString();
		byte[] image = e.get("image").getBytes();
		return new KeyedImage(key,image);
	}

}
