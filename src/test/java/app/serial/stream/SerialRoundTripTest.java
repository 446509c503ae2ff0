/*
 * Round-trips data through SerialWriter and SerialReader in three cases. A Stop object is written
 * by BatchWriter through its registered accessor and rebuilt by ObjectDecoder. A Line record
 * holding an array of Stop records must decode into a tree that writes out byte for byte as it was
 * read. A stream whose root type is unknown must fail with an IOException.
 */
package app.serial.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.TypeRegistry;
import app.value.Variant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class SerialRoundTripTest {
	static class Stop {
		String id;
		String name;
		int order;
		Date time;
		String[] lines;
	}

	/**
	 * The read side, the write side and the record type below must all use the same five property
	 * names.
	 */
	static final Accessor STOP = new Accessor() {
		final RecordType type = RecordType.createFromClass(Stop.class, Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "name"), Field2.of(ScalarType.INT32, "order"),
				Field2.of(ScalarType.DATE, "time"), Field2.of(ScalarType.ARRAY_STRING, "lines"));

		public Object readValue(EntityType source) {
			Stop s = new Stop();
			s.id = source.get("id").getString();
			s.name = source.get("name").getString();
			s.order = source.get("order").getInt();
			s.time = source.get("time").getDate();
			s.lines = source.get("lines").getStringArray();
			return s;
		}

		public void writeValue(Object entity, EntityType target) {
			Stop s = (Stop) entity;
			target.setProperty("id", Variant.valueOf(s.id));
			target.setProperty("name", Variant.valueOf(s.name));
			target.setProperty("order", Variant.valueOf(s.order));
			target.setProperty("time", Variant.ofDate(s.time));
			target.setProperty("lines", Variant.ofArray(s.lines, ScalarType.ARRAY_STRING));
		}

		public RecordType getMetadata() {
			return type;
		}
	};

	@Test
	public void objectSurvivesWriteAndRead() throws Exception {
		AccessorRegistry registry = new AccessorRegistry();
		registry.register(STOP, Stop.class);
		Stop s = new Stop();
		// The values cover edge cases for the format: a '$' in the id, non-ASCII text, a negative
		// number and array items with non-ASCII characters.
		s.id = "Stop$12ab";
		s.name = "人民广场";
		s.order = -300;
		s.time = new Date(1700000000000L);
		s.lines = new String[] { "1路", "49路" };

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BatchWriter writer = new BatchWriter(registry);
		writer.begin(new SerialWriter(out));
		writer.addObject(s, STOP);
		writer.commit();

		ObjectDecoder decoder = new ObjectDecoder(registry);
		decoder.readFrom(new SerialReader(new ByteArrayInputStream(out.toByteArray())));
		// readValue builds a fresh Stop, so equality is checked field by field.
		Stop r = (Stop) decoder.toObject(STOP);
		assertEquals(s.id, r.id);
		assertEquals(s.name, r.name);
		assertEquals(s.order, r.order);
		assertEquals(s.time, r.time);
		assertArrayEquals(s.lines, r.lines);
	}

	@Test
	public void aRecordWithAnArrayFieldIsWrittenAgainAsItWasRead() throws Exception {
		TypeRegistry types = new TypeRegistry();
		types.intern(RecordType.ARRAY);
		RecordType stop = types.intern(RecordType.create("Stop", Field2.STRING_ID));
		RecordType line = types.intern(RecordType.create("Line", Field2.STRING_ID,
				Field2.of(ScalarType.ARRAY, "stops")));
		ObjectNode first = ObjectNode.fromMetadata(stop, types);
		first.setProperty("id", Variant.valueOf("Stop$1"));
		ObjectNode stops = ObjectNode.fromMetadata(RecordType.ARRAY, types);
		// With a null property name, the Stop record is added as an element of the array node.
		stops.setProperty(null, Variant.convertObject(first, ScalarType.MAPPED));
		ObjectNode root = ObjectNode.fromMetadata(line, types);
		root.setProperty("id", Variant.valueOf("Line$9"));
		root.setProperty("stops", Variant.convertObject(stops, ScalarType.MAPPED));
		byte[] sent = write(types, root);

		ObjectDecoder decoder = new ObjectDecoder(null);
		decoder.readFrom(new SerialReader(new ByteArrayInputStream(sent)));
		// The decoded tree in rootValue is written again the same way and compared with the bytes
		// that were sent.
		assertArrayEquals(sent, write(types, decoder.rootValue));
	}

	private static byte[] write(TypeRegistry types, ObjectNode root) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SerialWriter w = new SerialWriter(out);
		// The stream starts with a class definition for each interned type and a null definition
		// that ends the list. The root type's name and the root's own content follow, and the
		// decoder reads that order back.
		for (RecordType t : types.values()) {
			w.writeClassDef(t);
		}
		w.writeClassDef(null);
		w.write(root.getMetadata().getName());
		root.write(w);
		return out.toByteArray();
	}

	@Test(expected = java.io.IOException.class)
	public void unknownRootTypeIsRefused() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SerialWriter w = new SerialWriter(out);
		// The stream holds only the end of the class list and a root type name that neither a
		// definition nor an accessor supplies, so readFrom must refuse it.
		w.writeClassDef(null);
		w.write("Nothing");
		new ObjectDecoder(new AccessorRegistry())
				.readFrom(new SerialReader(new ByteArrayInputStream(out.toByteArray())));
	}
}
