/*
 * Type registry for the stream decoder that can be emptied between reads.
 */
package app.serial.stream;

import app.value.TypeRegistry;

class MetadataRegistry extends TypeRegistry {

	MetadataRegistry(ObjectDecoder owner){
		super();
	}

	void clear(){
		if(this.typesByName.size()>0) typesByName.clear();
	}

}
