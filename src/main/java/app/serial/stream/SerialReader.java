/*
 * Decodes a stream of tagged text values: integers as hex digits after a letter that gives their
 * count, strings as a 'T' or 'U' tag with a length, byte arrays as hex pairs between 'X' and 'O',
 * and 'N' for null or zero. A one-character lookahead lives in current. fetchTag reads the next
 * tag into it unless one is already pending, and the value readers set it back to 0 after
 * consuming a value, so the next call fetches afresh. Reading is strictly sequential on the
 * underlying InputStream.
 */
package app.serial.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SerialReader {
	final InputStream in;
	/**
	 * Pending tag character, 0 when none is pending, or -1 once fetchTag has hit end of stream.
	 */
	int current;
	/**
	 * Scratch space for digit runs; 16 bytes fits the longest form, the 16-digit 'x' long.
	 */
	final byte[] buf;

	public SerialReader(InputStream in) {
		this.in = in;
		buf = new byte[16];
	}

	/**
	 * Turns end of stream into an IOException instead of returning -1.
	 */
	private final byte readRawByte() throws IOException {
		int c = in.read();
		if ((-1) == c) {
			throw new IOException("unexpected EOF!");
		}
		return (byte) c;
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked; fills b from index 0 with
	 * exactly len bytes or throws at end of stream.
	 */
	private final void readFully(byte[] b, int len) throws IOException {
		int offset = 0;
		while (len > 0) {
			int n = in.read(b, offset, len);
			if (n < 1) {
				throw new IOException("unexpected EOF!");
			}
			len -= n;
			offset += n;
		}
	}

	/**
	 * Reads a byte length through readIntBody and then that many UTF-8 bytes, in chunks of at most
	 * 8192 so the buffers start small even for a large length; e.g. a length of 20000 is read as
	 * 8192, 8192, then 3616 bytes.
	 */
	public String readStringBody() throws IOException {
		int len = readIntBody();
		if (len < 0) {
			throw new IOException("Invalid length of string!");
		}
		final int chunkSize = Math.min(len, 8192);
		final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		final byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			readFully(chunk, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		current = 0;

		return out.toString("utf-8");
	}

	/**
	 * A single digit '0'-'9' or 'A'-'F' is itself the value; 'i' to 'p' announce 1 to 8 hex
	 * digits, most significant first; 'N' gives 0. E.g. tag 'k' followed by "1F4" gives 1<<8 |
	 * 15<<4 | 4 = 500.
	 */
	protected int readIntBody() throws IOException {
		fetchTag(false);
		int ev = 0;
		int c = current;
		if (c >= '0' && c <= '9') {
			ev = hexValue((byte) current);
		} else if (c >= 'A' && c <= 'F') {
			ev = hexValue((byte) current);
		} else {
			if ('i' == c) {
				readFully(buf, 1);
				ev = hexValue(buf[0]);
			} else if ('j' == c) {
				readFully(buf, 2);
				ev = hexValue(buf[0]) << 4;
				ev |= hexValue(buf[1]);
			} else if ('k' == c) {
				readFully(buf, 3);
				ev = hexValue(buf[0]) << 8;
				ev |= hexValue(buf[1]) << 4;
				ev |= hexValue(buf[2]);
			} else if ('l' == c) {
				readFully(buf, 4);
				ev = hexValue(buf[0]) << 12;
				ev |= hexValue(buf[1]) << 8;
				ev |= hexValue(buf[2]) << 4;
				ev |= hexValue(buf[3]);
			} else if ('m' == c) {
				readFully(buf, 5);
				ev = hexValue(buf[0]) << 16;
				ev |= hexValue(buf[1]) << 12;
				ev |= hexValue(buf[2]) << 8;
				ev |= hexValue(buf[3]) << 4;
				ev |= hexValue(buf[4]);
			} else if ('n' == c) {
				readFully(buf, 6);
				ev = hexValue(buf[0]) << 20;
				ev |= hexValue(buf[1]) << 16;
				ev |= hexValue(buf[2]) << 12;
				ev |= hexValue(buf[3]) << 8;
				ev |= hexValue(buf[4]) << 4;
				ev |= hexValue(buf[5]);
			} else if ('o' == c) {
				readFully(buf, 7);
				ev = hexValue(buf[0]) << 24;
				ev |= hexValue(buf[1]) << 20;
				ev |= hexValue(buf[2]) << 16;
				ev |= hexValue(buf[3]) << 12;
				ev |= hexValue(buf[4]) << 8;
				ev |= hexValue(buf[5]) << 4;
				ev |= hexValue(buf[6]);
			} else if ('p' == c) {
				readFully(buf, 8);
				// With 8 digits the top digit reaches the int sign bit, so negative ints, which
				// SerialWriter always writes in this form, decode back as negative.
				ev = hexValue(buf[0]) << 28;
				ev |= hexValue(buf[1]) << 24;
				ev |= hexValue(buf[2]) << 20;
				ev |= hexValue(buf[3]) << 16;
				ev |= hexValue(buf[4]) << 12;
				ev |= hexValue(buf[5]) << 8;
				ev |= hexValue(buf[6]) << 4;
				ev |= hexValue(buf[7]);
			} else if ('N' != c)
				throw new IOException("Invalid format of HEX stream!");
		}
		current = 0;
		return ev;
	}

	/**
	 * Decodes the 9- to 16-digit forms tagged 'q' to 'x'.
	 */
	public long readLongBody() throws IOException {
		fetchTag(false);
		long ev = 0;
		int c = current;

		if ('q' == c) {
			readFully(buf, 9);
			// Shifts of 28 and above are done on long: an int digit shifted by 28 can hit the sign
			// bit and would sign-extend when OR'd in, and int shifts of 32 or more wrap. Shifts of
			// 24 and below stay under the int sign bit, so they widen safely.
			ev = (long) hexValue(buf[0]) << 32;
			ev |= (long) hexValue(buf[1]) << 28;
			ev |= hexValue(buf[2]) << 24;
			ev |= hexValue(buf[3]) << 20;
			ev |= hexValue(buf[4]) << 16;
			ev |= hexValue(buf[5]) << 12;
			ev |= hexValue(buf[6]) << 8;
			ev |= hexValue(buf[7]) << 4;
			ev |= hexValue(buf[8]);
		} else if ('r' == c) {
			readFully(buf, 10);
			ev = (long) hexValue(buf[0]) << 36;
			ev |= (long) hexValue(buf[1]) << 32;
			ev |= (long) hexValue(buf[2]) << 28;
			ev |= hexValue(buf[3]) << 24;
			ev |= hexValue(buf[4]) << 20;
			ev |= hexValue(buf[5]) << 16;
			ev |= hexValue(buf[6]) << 12;
			ev |= hexValue(buf[7]) << 8;
			ev |= hexValue(buf[8]) << 4;
			ev |= hexValue(buf[9]);
		} else if ('s' == c) {
			readFully(buf, 11);
			ev = (long) hexValue(buf[0]) << 40;
			ev |= (long) hexValue(buf[1]) << 36;
			ev |= (long) hexValue(buf[2]) << 32;
			ev |= (long) hexValue(buf[3]) << 28;
			ev |= hexValue(buf[4]) << 24;
			ev |= hexValue(buf[5]) << 20;
			ev |= hexValue(buf[6]) << 16;
			ev |= hexValue(buf[7]) << 12;
			ev |= hexValue(buf[8]) << 8;
			ev |= hexValue(buf[9]) << 4;
			ev |= hexValue(buf[10]);
		} else if ('t' == c) {
			readFully(buf, 12);
			ev = (long) hexValue(buf[0]) << 44;
			ev |= (long) hexValue(buf[1]) << 40;
			ev |= (long) hexValue(buf[2]) << 36;
			ev |= (long) hexValue(buf[3]) << 32;
			ev |= (long) hexValue(buf[4]) << 28;
			ev |= hexValue(buf[5]) << 24;
			ev |= hexValue(buf[6]) << 20;
			ev |= hexValue(buf[7]) << 16;
			ev |= hexValue(buf[8]) << 12;
			ev |= hexValue(buf[9]) << 8;
			ev |= hexValue(buf[10]) << 4;
			ev |= hexValue(buf[11]);
		} else if ('u' == c) {
			readFully(buf, 13);
			ev = (long) hexValue(buf[0]) << 48;
			ev |= (long) hexValue(buf[1]) << 44;
			ev |= (long) hexValue(buf[2]) << 40;
			ev |= (long) hexValue(buf[3]) << 36;
			ev |= (long) hexValue(buf[4]) << 32;
			ev |= (long) hexValue(buf[5]) << 28;
			ev |= hexValue(buf[6]) << 24;
			ev |= hexValue(buf[7]) << 20;
			ev |= hexValue(buf[8]) << 16;
			ev |= hexValue(buf[9]) << 12;
			ev |= hexValue(buf[10]) << 8;
			ev |= hexValue(buf[11]) << 4;
			ev |= hexValue(buf[12]);
		} else if ('v' == c) {
			readFully(buf, 14);
			ev = (long) hexValue(buf[0]) << 52;
			ev |= (long) hexValue(buf[1]) << 48;
			ev |= (long) hexValue(buf[2]) << 44;
			ev |= (long) hexValue(buf[3]) << 40;
			ev |= (long) hexValue(buf[4]) << 36;
			ev |= (long) hexValue(buf[5]) << 32;
			ev |= (long) hexValue(buf[6]) << 28;
			ev |= hexValue(buf[7]) << 24;
			ev |= hexValue(buf[8]) << 20;
			ev |= hexValue(buf[9]) << 16;
			ev |= hexValue(buf[10]) << 12;
			ev |= hexValue(buf[11]) << 8;
			ev |= hexValue(buf[12]) << 4;
			ev |= hexValue(buf[13]);
		} else if ('w' == c) {
			readFully(buf, 15);
			ev = (long) hexValue(buf[0]) << 56;
			ev |= (long) hexValue(buf[1]) << 52;
			ev |= (long) hexValue(buf[2]) << 48;
			ev |= (long) hexValue(buf[3]) << 44;
			ev |= (long) hexValue(buf[4]) << 40;
			ev |= (long) hexValue(buf[5]) << 36;
			ev |= (long) hexValue(buf[6]) << 32;
			ev |= (long) hexValue(buf[7]) << 28;
			ev |= hexValue(buf[8]) << 24;
			ev |= hexValue(buf[9]) << 20;
			ev |= hexValue(buf[10]) << 16;
			ev |= hexValue(buf[11]) << 12;
			ev |= hexValue(buf[12]) << 8;
			ev |= hexValue(buf[13]) << 4;
			ev |= hexValue(buf[14]);
		} else if ('x' == c) {
			readFully(buf, 16);
			// With 16 digits the top digit reaches the long sign bit, so negative longs come back
			// negative.
			ev = (long) hexValue(buf[0]) << 60;
			ev |= (long) hexValue(buf[1]) << 56;
			ev |= (long) hexValue(buf[2]) << 52;
			ev |= (long) hexValue(buf[3]) << 48;
			ev |= (long) hexValue(buf[4]) << 44;
			ev |= (long) hexValue(buf[5]) << 40;
			ev |= (long) hexValue(buf[6]) << 36;
			ev |= (long) hexValue(buf[7]) << 32;
			ev |= (long) hexValue(buf[8]) << 28;
			ev |= hexValue(buf[9]) << 24;
			ev |= hexValue(buf[10]) << 20;
			ev |= hexValue(buf[11]) << 16;
			ev |= hexValue(buf[12]) << 12;
			ev |= hexValue(buf[13]) << 8;
			ev |= hexValue(buf[14]) << 4;
			ev |= hexValue(buf[15]);
		} else
			return (long) readIntBody();
		current = 0;
		return ev;
	}

	/**
	 * Skips to the next recognised tag character, unless one is pending and
	 * force is false. Stops silently at end of stream.
	 */
	protected void fetchTag(boolean force) throws IOException {
		// Keeping a pending tag lets one reader fetch a tag and hand off to another, as
		// readLongBody does with readIntBody.
		if (0 != current && !force)
			return;
		// Tries at most 2049 characters, skipping any that are not tags, before giving up with an
		// IOException.
		for (int i = 0; (i <= 2048); i++) {
			current = in.read();
			if ((-1) == current) {
				return;
			}

			if (current >= '0' && current <= '9') {
				return;
			}
			if (current >= 'A' && current <= 'F') {
				return;
			} else if (current >= 'i' && current <= 'x') {
				// Lowercase 'i' to 'x' are the int and long digit-count tags.
				return;
			} else if ('X' == current || 'N' == current || 'T' == current || 'U' == current || 'P' == current || 'M' == current) {
				return;
			}
		}
		throw new IOException("Too much invalid chars!");
	}

	/**
	 * Returns null for 'N'. Otherwise it expects 'X' and decodes hex pairs into bytes until a pair
	 * that starts with 'O'; e.g. "X4A0FO\n" gives bytes 0x4A and 0x0F.
	 */
	public byte[] readBytes() throws IOException {
		fetchTag(false);
		if ('N' == current) {
			current = 0;
			return null;
		} else if ('X' != current)
			throw new IOException("Not bytes format!" + "this mark char is " + (char) current);

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			// Reads two characters at a time. The closing "O\n" is itself one such pair, and is
			// consumed whole so the next value starts clean.
			readFully(buf, 2);
			if ('O' == buf[0]) {
				current = 0;
				break;
			} else {
				int b = hexValue(buf[0]);
				b = b << 4;
				b |= hexValue(buf[1]);
				out.write((byte) b);
			}
		}
		return out.toByteArray();
	}

	/**
	 * An 'N' tag makes readString return null, so parseDouble throws NullPointerException, which
	 * becomes 0. An integer tag arrives as decimal text, so a stored 500 reads as 500.0.
	 */
	public double readDouble() throws IOException {
		try {
			return Double.parseDouble(readString());
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * 'N' gives null, which is also what SerialWriter writes for an empty string. 'T' gives a
	 * UTF-8 string with a byte length. 'U' gives a string whose length counts characters. Any
	 * other tag is read as an int and returned as decimal text.
	 */
	public String readString() throws IOException {
		fetchTag(false);

		if ('N' == current) {
			current = 0;
			return null;
		} else if ('T' == current) {
			current = 0;
			return readStringBody();
		} else if ('U' == current) {
			current = 0;
			int len = readIntBody();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < len; i++) {
				byte c = readRawByte();
				int sz;
				// The lead byte sets the width: high bit clear is one byte, 1110xxxx is three,
				// anything else counts as two; e.g. 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
				if ((c & 0x80) == 0) {
					sz = 1;
				} else if (0xe0 == (c & 0xf0)) {
					sz = 3;
				} else {
					sz = 2;
				}

				if (1 == sz) {
					builder.append((char) c);
				} else if (2 == sz) {
					char c2 = (char) (((c & 0x3f) << 6) | ((readRawByte()) & 0x3f));
					builder.append(c2);
				} else if (3 == sz) {
					char c2 = (char) (((c & 0x1f) << 12) | (((readRawByte()) & 0x3f) << 6) | ((readRawByte()) & 0x3f));
					builder.append(c2);
				}
			}
			current = 0;
			return builder.toString();
		}
		return String.valueOf(readIntBody());
	}

	/**
	 * Maps '0'-'9' to 0-9 and uppercase 'A'-'F' to 10-15, the digits SerialWriter produces.
	 */
	private final int hexValue(byte b) {
		return b >= 'A' ? b + 10 - 'A' : b - '0';
	}
}
