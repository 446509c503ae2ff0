/*
 * Checks Variant's narrowing of numbers, its joining of string arrays and its refusal of an
 * unsupported conversion.
 */
package app.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VariantTest {
	@Test
	public void numbersKeepTheNarrowestType() {
		assertSame(ScalarType.INT, new Variant(5L, false).getType());
		// 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so this value stays LONG, while
		// 5 fits and becomes INT.
		assertSame(ScalarType.LONG, new Variant(3000000000L, false).getType());
		assertEquals(42, Variant.valueOf("42").getInt());
	}

	@Test
	public void stringArrayJoinsWithSemicolons() {
		Variant v = Variant.ofArray(new String[] { "a", "b", "c" }, ScalarType.STRING_ARRAY);
		assertEquals("a;b;c", v.getString());
		// A single element gets no separator.
		assertEquals("a", Variant.ofArray(new String[] { "a" }, ScalarType.STRING_ARRAY).getString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unsupportedConversionThrows() {
		Variant.ofArray(new long[] { 1 }, ScalarType.ARRAY_INT64).convertTo(ScalarType.DATE);
	}
}
