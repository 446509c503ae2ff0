/*
 * Encodes values into the tagged hex text that SerialReader decodes, writing straight to an
 * OutputStream. Ints and longs go out as a digit-count tag plus the fewest hex digits. Strings go
 * out as 'T', a byte length and UTF-8 bytes, and byte arrays as 'X', hex pairs and "O\n". Null,
 * zero or empty input becomes 'N'. writeClassDef emits an 'M' record holding a type's name and
 * each field's type name and name, or 'N' for a null type.
 */
package app.serial.stream;

import app.cache.core.CodecUtil;
import app.value.Field2;
import app.value.RecordType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class SerialWriter {
	final OutputStream out;

	public SerialWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes only the char's low byte, which is enough for the ASCII tag letters used here.
	 */
	private final void writeRaw(char value) throws IOException {
		out.write((byte) value);
	}

	/**
	 * Writes an int as hex digits. A tag from 'j' to 'p' gives the digit count
	 * (2 to 8); a single digit is written without a tag, zero as 'N'.
	 */
	private final void writeIntBody(int value) throws IOException {
		if (0 == value) {
			writeRaw('N');
			return;
		}

		// All eight nibbles are prepared most significant first; each branch below writes only the
		// trailing ones that matter.
		final byte[] b = new byte[] {//
				toHexDigit((byte) (value >> 28)),//
				toHexDigit((byte) (value >> 24)),//
				toHexDigit((byte) (value >> 20)),//
				toHexDigit((byte) (value >> 16)), //
				toHexDigit((byte) (value >> 12)),//
				toHexDigit((byte) (value >> 8)),//
				toHexDigit((byte) (value >> 4)),//
				toHexDigit((byte) value)//
		};

		// Negative values set the top nibble, so they always take the 8-digit 'p' form; e.g. -1
		// writes p then FFFFFFFF, and 500 writes k then 1F4.
		if (value >= 0x1000_0000 || value < 0) {
			writeRaw('p');
			out.write(b, 0, 8);
		} else if (value >= 0x0100_0000) {
			writeRaw('o');
			out.write(b, 1, 7);
		} else if (value >= 0x0010_0000) {
			writeRaw('n');
			out.write(b, 2, 6);
		} else if (value >= 0x0001_0000) {
			writeRaw('m');
			out.write(b, 3, 5);
		} else if (value >= 0x0000_1000) {
			writeRaw('l');
			out.write(b, 4, 4);
		} else if (value >= 0x0000_0100) {
			writeRaw('k');
			out.write(b, 5, 3);
		} else if (value >= 0x0000_0010) {
			writeRaw('j');
			out.write(b, 6, 2);
		} else {
			// Values 1 to 15 are written as a lone digit, which the reader takes as its own tag.
			out.write(b, 7, 1);
		}
	}

	public void writeClassDef(RecordType type) throws IOException {
		if (null == type) {
			writeRaw('N');
			return;
		}

		writeRaw('M');
		StringBuilder builder = new StringBuilder(type.size() * 16 + 16);
		builder.append(type.getName());
		builder.append('{');
		for (int i = 0; i < type.size(); i++) {
			Field2 f = type.get(i);
			builder.append(f.type.getName()).append(' ').append(f.name).append(';');
		}
		builder.append('}');
		final byte[] b = builder.toString().getBytes("utf-8");
		// The length is the UTF-8 byte count, not the character count.
		writeIntBody(b.length);
		out.write(b, 0, b.length);
	}

	/**
	 * Stores the short as its unsigned 16-bit value; e.g. -1 becomes 0xFFFF and is written as l
	 * then FFFF.
	 */
	public void writeShort(short value) throws IOException {
		int v = value;
		if (v < 0)
			v += 0x1_0000;
		writeIntBody(v);
	}

	/**
	 * Values that fit in an int are written as such; others get a tag from 'q'
	 * to 'x' giving the digit count (9 to 16).
	 */
	public void writeLong(long value) throws IOException {
		// Integer.MIN_VALUE fails the lower bound here, so it is written in the 16-digit form.
		if (0l == value || (value > 0 && value <= Integer.MAX_VALUE) || (value < 0 && value >= -Integer.MAX_VALUE)) {
			writeIntBody((int) value);
			return;
		}
		final byte[] b = new byte[] {//
				toHexDigit((byte) (value >> 60)),//
				toHexDigit((byte) (value >> 56)),//
				toHexDigit((byte) (value >> 52)),//
				toHexDigit((byte) (value >> 48)),//
				toHexDigit((byte) (value >> 44)),//
				toHexDigit((byte) (value >> 40)),//
				toHexDigit((byte) (value >> 36)),//
				toHexDigit((byte) (value >> 32)),//
				toHexDigit((byte) (value >> 28)),//
				toHexDigit((byte) (value >> 24)), //
				toHexDigit((byte) (value >> 20)),//
				toHexDigit((byte) (value >> 16)),//
				toHexDigit((byte) (value >> 12)),//
				toHexDigit((byte) (value >> 8)),//
				toHexDigit((byte) (value >> 4)),//
				toHexDigit((byte) value)//
		};
		// Negative longs that reach this point take the 16-digit 'x' form; e.g. 0x1_0000_0000 is
		// below 0x10_0000_0000, so it is written as q then 100000000.
		if (value >= 0x1000_0000_0000_0000l || value < 0) {
			writeRaw('x');
			out.write(b, 0, 16);
		} else if (value >= 0x0100_0000_0000_0000l) {
			writeRaw('w');
			out.write(b, 1, 15);
		} else if (value >= 0x0010_0000_0000_0000l) {
			writeRaw('v');
			out.write(b, 2, 14);
		} else if (value >= 0x0001_0000_0000_0000l) {
			writeRaw('u');
			out.write(b, 3, 13);
		} else if (value >= 0x0000_1000_0000_0000l) {
			writeRaw('t');
			out.write(b, 4, 12);
		} else if (value >= 0x0000_0100_0000_0000l) {
			writeRaw('s');
			out.write(b, 5, 11);
		} else if (value >= 0x0000_0010_0000_0000l) {
			writeRaw('r');
			out.write(b, 6, 10);
		} else {
			writeRaw('q');
			out.write(b, 7, 9);
		}
	}

	public void writeDate(Date value) throws IOException {
		if (null == value) {
			writeRaw('N');
			return;
		}
		write(CodecUtil.formatIsoBasic(value));
	}

	public void write(int value) throws IOException {
		writeIntBody(value);
	}

	/**
	 * The double travels as its decimal string, which readDouble parses back.
	 */
	public void writeDouble(double value) throws IOException {
		write(Double.toString(value));
	}

	/**
	 * The length written is the UTF-8 byte count that readStringBody expects.
	 */
	public void write(String value) throws IOException {
		if (value == null || value.length() == 0) {
			writeRaw('N');
			return;
		}

		writeRaw('T');
		final byte[] b = value.getBytes("utf-8");
		writeIntBody(b.length);
		out.write(b, 0, b.length);
	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, and "O\n" ends the run so
	 * readBytes can consume it as its last pair; e.g. {(byte) 0xFF} writes XFFO\n.
	 */
	public void write(byte[] value, int offset, int len) throws IOException {
		if (value == null || len == 0) {
			writeRaw('N');
			return;
		}
		if (offset + len > value.length)
			throw new IndexOutOfBoundsException("offset over size!");

		writeRaw('X');
		for (int i = offset, to = offset + len; i < to; i++) {
			byte b = toHexDigit((byte) (value[i] >> 4));
			out.write(b);
			b = toHexDigit(value[i]);
			out.write(b);
		}
		writeRaw('O');
		writeRaw('\n');
	}

	/**
	 * Masking to the low nibble drops any sign-extended bits, so (byte) 0xFF >> 4 still yields
	 * 'F', and callers may pass a value shifted by any amount.
	 */
	private static final byte toHexDigit(byte b) {
		b = (byte) (b & 0x0F);
		if (b > 9)
			b += 'A' - 10;
		else
			b += '0';
		return b;
	}
}
