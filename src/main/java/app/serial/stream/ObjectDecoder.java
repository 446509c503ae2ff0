/*
 * Decodes one serialized object graph in two phases. readFrom first collects the record type
 * definitions at the head of the stream into a registry. It then reads the root type name, looks
 * it up there, and fills a root node from the stream against that definition. toObject hands the
 * root node to an accessor, so it must follow a successful readFrom.
 */
package app.serial.stream;

import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.RecordType;

import java.io.IOException;

public class ObjectDecoder {
	
	RecordType rootMetadata;
	MetadataRegistry registry;
	
	ObjectNode rootValue;
	
	public ObjectDecoder(AccessorRegistry factory) {
		super();
	}
	
	public void readFrom(SerialReader reader) throws IOException {
		if (reader == null)
			throw new IOException("必须指定反序列器");

		// The registry is reused across calls; clearing it stops types from an earlier stream from
		// resolving names in this one.
		if(registry == null)
			registry = new MetadataRegistry(this);
		else
			registry.clear();
		
		RecordType typedef;
		registry.intern(RecordType.ARRAY);
		for (;;) {
			reader.fetchTag(false);
			typedef = null;
			/* 78 ('N')：空标记；77 ('M')：元数据定义 */
			if (78 == reader.current) {
				reader.current = 0;
			} else if (77 == reader.current) {
				reader.current = 0;
				String resp = reader.readStringBody();
				typedef = RecordType.valueOf(resp);
			}
			
			// Any tag other than a definition, including the null marker, ends the definitions
			// section.
			if(typedef==null) break;
			else if(!RecordType.ARRAY.equals(typedef)) {
				registry.intern(typedef);
			}
		}
		
		String name = reader.readString();
		rootMetadata = registry.get(name);
		if(rootMetadata==null) {
			throw new IOException("没能找到根类型的定义："+name);
		}else {
			rootValue = ObjectNode.fromMetadata(rootMetadata,registry);
			rootValue.readFields(reader);
		}

	}
	
	public Object toObject(Accessor vr) {
		if(rootMetadata==null) throw new UnsupportedOperationException("未有根类型，请先执行begin");
		return vr.readValue(rootValue);
		
	}
	
}
