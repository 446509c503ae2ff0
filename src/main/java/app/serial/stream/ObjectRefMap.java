/*
 * A TypeRegistry whose name-keyed type map can be emptied for reuse.
 */
package app.serial.stream;

import app.value.TypeRegistry;

class ObjectRefMap extends TypeRegistry {
	ObjectRefMap(BatchWriter b) {
	}

	void clear() {
		typesByName.clear();
	}
}
