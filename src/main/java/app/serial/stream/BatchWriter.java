/*
 * Collects objects into an in-memory batch and writes the whole batch to a SerialWriter in one go.
 * begin must come first: it binds the writer and creates or clears the shared type registry and
 * the entry list. addObject turns each object into a node through ObjectNode.fromObject, which
 * receives that registry. commit writes every registered type definition, an 'N' terminator, the
 * body type name and then each entry, and afterwards drops the writer, so begin is needed again.
 */
package app.serial.stream;

import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.Field2;
import app.value.RecordType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BatchWriter {
	List<ObjectNode> entries;
	SerialWriter writer;
	ObjectRefMap refs;
	AccessorRegistry factory;

	public BatchWriter(AccessorRegistry factory) {
		this.factory = factory;
	}

	public void addObject(Object somebody, Accessor visitor) throws IOException {
		if (null == writer || null == entries) {
			throw new IOException("请首先使用begin初始化打包器");
		}
		if (null == visitor) {
			throw new IOException("对象" + somebody + "没有合适的映射器，无法进行序列化");
		}

		final ObjectNode node = ObjectNode.fromObject(somebody, visitor, factory, refs);
		entries.add(node);
	}

	public void commit() throws IOException {
		if (null == writer) {
			throw new IOException("请首先使用begin初始化打包器");
		}

		final RecordType body;
		// Zero or several entries get a wrapper type whose fields take each entry's default field
		// name, or its index when that is missing or empty; e.g. two entries without defaults give
		// fields named "0" and "1".
		if (1 != entries.size()) {
			// several objects are wrapped in one synthetic record type
			final Field2[] fs = new Field2[entries.size()];
			for (int i = 0; i < fs.length; i++) {
				final ObjectNode on = entries.get(i);
				RecordType type = on.getMetadata();
				Field2 mf = type.getDefaultField();
				String name = mf == null || mf.name.length() == 0 ? String.valueOf(i) : mf.name;
				fs[i] = Field2.of(type, name);
			}
			body = RecordType.create("TERN1.0", fs);
			// Registering the wrapper puts its definition in the loop below with the other types.
			refs.intern(body);
		} else {
			body = entries.get(0).getMetadata();
		}

		for (RecordType c : refs.values()) {
			writer.writeClassDef(c);
		}
		writer.writeClassDef(null);

		writer.write(body.getName());
		for (ObjectNode entry : entries) {
			entry.write(writer);
		}

		// With the writer gone, later addObject or commit calls throw until begin is called again.
		writer = null;
		refs.clear();
		entries.clear();
	}

	public void begin(SerialWriter sw) throws IOException {
		if (null == sw) {
			throw new IOException("必须指定序列器");
		}

		this.writer = sw;
		if (null == refs)
			this.refs = new ObjectRefMap(this);
		else
			refs.clear();
		if (null == entries)
			this.entries = new ArrayList<ObjectNode>();
		else
			entries.clear();
	}
}
