/*
 * Checks that JsonNode round-trips objects through JSON, using Accessor objects that describe,
 * read and write their fields. LINE maps a Line with one string field. STOP maps a Stop with
 * string, int, date and string-array fields and a nested Line, which it writes by turning the Line
 * into a JsonNode with LINE and reads by handing the nested EntityType back to LINE. toJson and
 * parse handle one object; toJsonList and parseList handle a list.
 */
package com.norsato.tern.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class JsonNodeTest {
	static class Line {
		String name;
	}

	static class Stop {
		String name;
		int order;
		Date time;
		String[] lines;
		Line line;
	}

	static final Accessor LINE = new Accessor() {
		// Built once and returned by every getMetadata call; STOP embeds it as the type of its
		// line field.
		final RecordType type = RecordType.createFromClass(Line.class, Field2.of(ScalarType.STRING, "name"));

		public Object readValue(EntityType source) {
			Line l = new Line();
			l.name = source.get("name").getString();
			return l;
		}

		public void writeValue(Object entity, EntityType target) {
			target.setProperty("name", Variant.valueOf(((Line) entity).name));
		}

		public RecordType getMetadata() {
			return type;
		}
	};

	static final Accessor STOP = new Accessor() {
		// The line field is typed by LINE's record type, so the nested object is described by the
		// same field LINE reads and writes.
		final RecordType type = RecordType.createFromClass(Stop.class, Field2.of(ScalarType.STRING, "name"),
				Field2.of(ScalarType.INT32, "order"), Field2.of(ScalarType.DATE, "time"),
				Field2.of(ScalarType.ARRAY_STRING, "lines"), Field2.of(LINE.getMetadata(), "line"));

		public Object readValue(EntityType source) {
			Stop s = new Stop();
			s.name = source.get("name").getString();
			s.order = source.get("order").getInt();
			s.time = source.get("time").getDate();
			s.lines = source.get("lines").getStringArray();
			// The nested value comes back as an EntityType, so LINE reads it exactly as it would a
			// top-level source.
			s.line = (Line) LINE.readValue((EntityType) source.get("line").getObject());
			return s;
		}

		public void writeValue(Object entity, EntityType target) {
			Stop s = (Stop) entity;
			target.setProperty("name", Variant.valueOf(s.name));
			target.setProperty("order", Variant.valueOf(s.order));
			target.setProperty("time", Variant.ofDate(s.time));
			target.setProperty("lines", Variant.ofArray(s.lines, ScalarType.ARRAY_STRING));
			// The Line is first turned into a JsonNode with LINE and stored as MAPPED; the
			// getObject call in readValue is the reverse step.
			target.setProperty("line", Variant.convertObject(JsonNode.fromObject(s.line, LINE), ScalarType.MAPPED));
		}

		public RecordType getMetadata() {
			return type;
		}
	};

	static Stop stop(String name, int order) {
		Stop s = new Stop();
		s.name = name;
		s.order = order;
		s.time = new Date(1700000000123L);
		s.lines = new String[] { "1路", "49路" };
		s.line = new Line();
		s.line.name = "49路";
		return s;
	}

	@Test
	public void objectSurvivesToJsonAndParse() {
		// A negative order checks that the sign of the int field survives the round trip.
		Stop s = stop("人民广场", -300);
		Stop r = (Stop) JsonNode.parse(JsonNode.toJson(s, STOP), STOP);
		assertEquals(s.name, r.name);
		assertEquals(s.order, r.order);
		assertEquals(s.time, r.time);
		assertArrayEquals(s.lines, r.lines);
		assertEquals(s.line.name, r.line.name);
	}

	@Test
	public void listSurvivesToJsonListAndParseList() {
		// The list is written and parsed in one expression; checking the second element's name and
		// order shows that the list order is kept.
		List r = JsonNode.parseList(JsonNode.toJsonList(Arrays.asList(stop("a", 1), stop("b", 2)), STOP), STOP);
		assertEquals(2, r.size());
		assertEquals("b", ((Stop) r.get(1)).name);
		assertEquals(2, ((Stop) r.get(1)).order);
	}
}
