/*
 * Static helpers for URL encoding, hex output and parsing, date formatting and parsing, MD5
 * hashing and compact stack-trace text. The lookup tables and date formats are built once in the
 * static initializer. Each SimpleDateFormat is shared, so every use of one locks on that instance.
 * appendStackTrace is the common error path: methods that catch an exception pass its text to the
 * logger, then return a default or try another branch. formatIsoBasic writes the 18-character GMT
 * form that parseDate reads back in its first branch.
 */
package app.cache.core;

import common.logging.Logger;
import common.logging.LoggerFactory;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CodecUtil {
	public static final Logger log = LoggerFactory.getLogger(CodecUtil.class);
	/**
	 * Log levels are read once when the class loads, so later changes to the logger's level are
	 * not seen here.
	 */
	public static final boolean traceEnabled;
	public static final boolean infoEnabled;
	public static final boolean warnEnabled;
	public static final UnsupportedOperationException UNSUPPORTED;
	/**
	 * Indexed by a digit value from 0 to 15; every caller masks with & 0xF first, so any int input
	 * stays in range.
	 */
	static final char[] HEX_LOWER;
	static final char[] HEX_UPPER;
	/**
	 * Indexed by character code. An entry of -1 marks a character that parseHex rejects, and a
	 * code at or past the array length is rejected before lookup.
	 */
	static final int[] HEX_DECODE;
	/**
	 * These SimpleDateFormat instances keep state while they format or parse, so each use below
	 * synchronizes on the instance it touches. All but rfc1123Format use the JVM default time
	 * zone.
	 */
	static final SimpleDateFormat isoMillisFormat;
	static final SimpleDateFormat dateTimeFormat;
	static final SimpleDateFormat dateTimeLooseFormat;
	static final SimpleDateFormat isoDateTimeFormat;
	static final SimpleDateFormat dateFormat;
	static final SimpleDateFormat timeFormat;
	static final SimpleDateFormat rfc1123Format;
	static final SimpleDateFormat asctimeFormat;
	static final TimeZone gmtZone;
	static {
		log.isDebugEnabled();
		traceEnabled = log.isTraceEnabled();
		infoEnabled = log.isInfoEnabled();
		warnEnabled = log.isWarnEnabled();
		UNSUPPORTED = new UnsupportedOperationException();
		HEX_LOWER = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		HEX_UPPER = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		HEX_DECODE = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15 };
		new SimpleDateFormat("yyyyMMddHHmmss");
		isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Single-letter fields accept one or two digits, so parseDate can read both padded and
		// unpadded date-times that contain a space.
		dateTimeLooseFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
		isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		rfc1123Format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		asctimeFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
		gmtZone = TimeZone.getTimeZone("GMT");

		// Only the RFC 1123 format gets a GMT calendar; the other formats keep the default zone.
		rfc1123Format.setCalendar(Calendar.getInstance(gmtZone));
	}
	/**
	 * Appends a compact trace of cause and its chain to sb, creating sb when it is null, and
	 * returns it. A null cause adds nothing.
	 */
	public static final StringBuilder appendStackTrace(final Throwable cause, StringBuilder sb) {
		if (cause == null)
			return sb == null ? new StringBuilder() : sb;
		final StackTraceElement[] stack;
		final Throwable _cause;
		// A cause that is the throwable itself counts as having no cause, which ends the
		// recursion.
		if ((_cause = cause.getCause()) == null || cause == _cause) {
			stack = cause.getStackTrace();
			if (sb == null)
				sb = new StringBuilder(stack.length << 6);
			// A plain Throwable gets no header line, only its frames.
			if (cause.getClass() != Throwable.class) {
				sb.append(cause.toString());
			}
			sb.append('\n');
			for (int j = 0; j < stack.length; ++j) {
				StackTraceElement element = stack[j];
				String className = element.getClassName();
				// Output stops at the first reflection frame, or just after a _jspService frame,
				// with a tab and an ellipsis in place of the rest.
				if ("java.lang.reflect.Method".equals(className)
						|| "sun.reflect.NativeConstructorAccessorImpl".equals(className)) {
					sb.append("\t...");
					return sb;
				}
				sb.append("\tat ");
				sb.append(element.toString());
				sb.append('\n');
				if ("_jspService".equals(element.getMethodName())) {
					sb.append("\t...");
					return sb;
				}
			}
		} else {
			stack = cause.getStackTrace();
			if (sb == null)
				sb = new StringBuilder(stack.length << 6);
			sb.append(cause.toString());
			sb.append('\n');
			for (int j = 0; j < stack.length; ++j) {
				StackTraceElement element = stack[j];
				sb.append("\tat ");
				sb.append(element.toString());
				sb.append('\n');
				// A wrapping exception keeps only its first four frames. The Caused by marker
				// appears only when its stack has at least four frames.
				if (j >= 3) {
					sb.append("\t...\nCaused by:");
					break;
				}
			}
			// Each pass adds text, so this 2048-character limit also bounds how far a long or
			// looping cause chain is followed.
			if (sb.length() > 2048) {
				// output already long: print the cause without following its own causes
				final StackTraceElement[] causeStack = _cause.getStackTrace();
				if (_cause.getClass() != Throwable.class) {
					sb.append(_cause.toString());
				}
				sb.append('\n');
				for (int j = 0; j < causeStack.length; ++j) {
					StackTraceElement element = causeStack[j];
					String className = element.getClassName();
					if ("java.lang.reflect.Method".equals(className)
							|| "sun.reflect.NativeConstructorAccessorImpl".equals(className)) {
						sb.append("\t...");
						return sb;
					}
					sb.append("\tat ");
					sb.append(element.toString());
					sb.append('\n');
					if ("_jspService".equals(element.getMethodName())) {
						sb.append("\t...");
						return sb;
					}
				}
				return sb;
			}
			// Renders the cause by the same rules into the same builder.
			return appendStackTrace(_cause, sb);
		}
		return sb;
	}
	/**
	 * Writes % and two uppercase hex digits from the low eight bits of c; for example, 32 gives
	 * %20.
	 */
	public static final void appendPercentEncoded(int c, StringBuilder dst) {
		dst.append('%');
		dst.append(HEX_UPPER[c >> 4 & 0xF]);
		dst.append(HEX_UPPER[c & 0xF]);
	}
	public static final boolean isNullOrEmpty(String str) {
		return null == str || str.length() == 0;
	}
	/**
	 * Percent-encodes every character except letters, digits and . - _ *, and writes non-ASCII
	 * characters as their UTF-8 bytes. A space becomes %20, not a plus sign. Null or empty input
	 * gives an empty string.
	 */
	public static final String urlEncode(String source) {
		if (null == source || source.length() == 0)
			return "";
		// The size assumes three output characters per input char; the builder grows when longer
		// sequences need more.
		StringBuilder dst = new StringBuilder(source.length() * 3);
		for (int i = 0, n = source.length(); i < n; ++i) {
			int c = source.charAt(i);
			if (c >= 0 && c <= 127) {
				if ('.' == c || '-' == c || '_' == c || '*' == c || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z'
						|| c >= 'a' && c <= 'z') {
					dst.append((char) c);
				} else {
					appendPercentEncoded(c, dst);
				}
			} else {
				if (c < 0)
					c = 65536 + c;
				// Two-byte form. For example, é (233) gives 0xC0|3 and 0x80|41, written %C3%A9.
				if (c >= 128 && c < 2048) {
					appendPercentEncoded(0xC0 | c >> 6 & 0x1F, dst);
					appendPercentEncoded(0x80 | c & 0x3F, dst);
				} else if (Character.isHighSurrogate((char) c) && i + 1 < n
						&& Character.isLowSurrogate(source.charAt(i + 1))) {
					// Four-byte form for a surrogate pair.
					c = Character.toCodePoint((char) c, source.charAt(++i));
					appendPercentEncoded(0xF0 | c >> 18 & 0x7, dst);
					appendPercentEncoded(0x80 | c >> 12 & 0x3F, dst);
					appendPercentEncoded(0x80 | c >> 6 & 0x3F, dst);
					appendPercentEncoded(0x80 | c & 0x3F, dst);
				} else if (c >= 2048) {
					appendPercentEncoded(0xE0 | c >> 12 & 0xF, dst);
					appendPercentEncoded(0x80 | c >> 6 & 0x3F, dst);
					appendPercentEncoded(0x80 | c & 0x3F, dst);
				}
			}
		}
		return dst.toString();
	}
	/**
	 * Appends the short as exactly four lowercase hex digits, zero-padded. A negative value prints
	 * its two's-complement bits, so -1 gives ffff. The branches only skip lookups for leading
	 * zeros and give the same text as the first branch. A null builder is replaced by a new one.
	 */
	public static StringBuilder appendHex16(final short bits, StringBuilder sb) {
		if (null == sb)
			sb = new StringBuilder(4);
		if (bits < 0 || bits >= 4096) {
			sb.append(HEX_LOWER[bits >> 12 & 0xF]);
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 0x100) {
			sb.append('0');
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 0x10) {
			sb.append("00");
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 0x1) {
			sb.append("000");
			sb.append(HEX_LOWER[bits & 0xF]);
		} else {
			sb.append("0000");
		}
		return sb;
	}
	/**
	 * Same scheme with eight digits for an int: 255 gives 000000ff, and any negative value prints
	 * all eight digit groups.
	 */
	public static StringBuilder appendHex32(final int bits, StringBuilder sb) {
		if (null == sb)
			sb = new StringBuilder(8);
		// 256*256*256*16 is 2^28, the smallest value whose top digit is nonzero.
		if (bits < 0 || bits >= 256 * 256 * 256 * 16) {
			sb.append(HEX_LOWER[bits >> 28 & 0xF]);
			sb.append(HEX_LOWER[bits >> 24 & 0xF]);
			sb.append(HEX_LOWER[bits >> 20 & 0xF]);
			sb.append(HEX_LOWER[bits >> 16 & 0xF]);
			sb.append(HEX_LOWER[bits >> 12 & 0xF]);
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 256 * 256 * 256) {
			sb.append('0');
			sb.append(HEX_LOWER[bits >> 24 & 0xF]);
			sb.append(HEX_LOWER[bits >> 20 & 0xF]);
			sb.append(HEX_LOWER[bits >> 16 & 0xF]);
			sb.append(HEX_LOWER[bits >> 12 & 0xF]);
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 256 * 256 * 16) {
			sb.append("00");
			sb.append(HEX_LOWER[bits >> 20 & 0xF]);
			sb.append(HEX_LOWER[bits >> 16 & 0xF]);
			sb.append(HEX_LOWER[bits >> 12 & 0xF]);
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 256 * 256) {
			sb.append("000");
			sb.append(HEX_LOWER[bits >> 16 & 0xF]);
			sb.append(HEX_LOWER[bits >> 12 & 0xF]);
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 256 * 16) {
			sb.append("0000");
			sb.append(HEX_LOWER[bits >> 12 & 0xF]);
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 256) {
			sb.append("00000");
			sb.append(HEX_LOWER[bits >> 8 & 0xF]);
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 0x10) {
			sb.append("000000");
			sb.append(HEX_LOWER[bits >> 4 & 0xF]);
			sb.append(HEX_LOWER[bits & 0xF]);
		} else if (bits >= 0x1) {
			sb.append("0000000");
			sb.append(HEX_LOWER[bits & 0xF]);
		} else {
			sb.append("00000000");
		}
		return sb;
	}
	/**
	 * Writes each UTF-16 char as four lowercase hex digits with no separators, so A gives 0041.
	 * The output is four times the input length, and null returns null.
	 */
	public static String toUnicodeHex(String s) {
		if (s == null)
			return null;
		char[] chars = new char[s.length() << 2];
		for (int i = 0, j = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			chars[j++] = HEX_LOWER[c >> 12 & 0xF];
			chars[j++] = HEX_LOWER[c >> 8 & 0xF];
			chars[j++] = HEX_LOWER[c >> 4 & 0xF];
			chars[j++] = HEX_LOWER[c & 0xF];
		}
		return new String(chars);
	}
	public static final String formatIso8601(Date v) {
		synchronized (isoMillisFormat) {
			return isoMillisFormat.format(v);
		}
	}
	public static final String formatDate(final Date v) {
		synchronized (dateFormat) {
			return dateFormat.format(v);
		}
	}
	/**
	 * Builds yyyyMMdd'T'HHmmssSSS in GMT by hand with no shared format, so it needs no lock. The
	 * result has 18 characters for four-digit years.
	 */
	public static final String formatIsoBasic(final Date v) {
		StringBuilder sb = new StringBuilder(18);
		Calendar calendar = Calendar.getInstance(gmtZone);
		calendar.setTime(v);
		// The field numbers are YEAR, then MONTH (zero-based, hence the +1), DATE, HOUR_OF_DAY,
		// MINUTE, SECOND and MILLISECOND. Years are padded to four digits, so year 5 gives 0005.
		int i = calendar.get(1);
		if (i < 10) {
			sb.append("000");
		} else if (i < 100) {
			sb.append("00");
		} else if (i < 1000) {
			sb.append("0");
		}
		sb.append(i);
		i = calendar.get(2) + 1;
		if (i < 10)
			sb.append("0");
		sb.append(i);
		i = calendar.get(5);
		if (i < 10)
			sb.append("0");
		sb.append(i);
		sb.append('T');
		i = calendar.get(11);
		if (i < 10)
			sb.append("0");
		sb.append(i);
		i = calendar.get(12);
		if (i < 10)
			sb.append("0");
		sb.append(i);
		i = calendar.get(13);
		if (i < 10)
			sb.append("0");
		sb.append(i);
		// Milliseconds are padded to three digits, so 7 gives 007.
		i = calendar.get(14);
		if (i < 10) {
			sb.append("00");
		} else if (i < 100) {
			sb.append("0");
		}
		sb.append(i);
		return sb.toString();
	}
	public static final String formatDateTime(final Date v) {
		synchronized (dateTimeFormat) {
			return dateTimeFormat.format(v);
		}
	}
	/**
	 * Trims the toString result, unlike the String overload, which returns its argument unchanged.
	 */
	public static final String toString(Object value) {
		if (null == value)
			return "";
		return value.toString().trim();
	}
	public static final String toString(final String v) {
		return v == null ? "" : v;
	}
	/**
	 * Decodes as UTF-8. Null bytes give an empty string, and a decoding failure is logged and also
	 * gives an empty string.
	 */
	public static final String toString(final byte[] bytes) {
		if (null != bytes) {
			try {
				return new String(bytes,"utf-8");
			} catch (final UnsupportedEncodingException e) {
				log.error(appendStackTrace(e, null).toString());
			}
		}
		return "";
	}
	/**
	 * Accepts decimal, hex with a 0x or 0X prefix, or hex with a bare x or X prefix, so 0x1F and
	 * x1F both give 31. Null, empty or unparsable text returns _default and logs the failure at
	 * debug level.
	 */
	public static int parseIntOrDefault(final String num, final int _default) {
		if (null == num || num.length() == 0)
			return _default;
		try {
			// The length checks keep charAt(1) in range and leave a bare 0x or x to
			// Integer.parseInt, which then fails. A leading zero without an x still parses as
			// decimal, so 012 gives 12.
			if ('0' == num.charAt(0) && num.length() > 2) {
				final char x = num.charAt(1);
				if ('x' == x || 'X' == x)
					return Integer.parseInt(num.substring(2), 16);
			} else if (num.length() > 1) {
				final char x = num.charAt(0);
				if ('x' == x || 'X' == x)
					return Integer.parseInt(num.substring(1), 16);
			}
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			log.debug(appendStackTrace(e, null).toString());
			return _default;
		}
	}
	/**
	 * Takes the same prefixes as parseIntOrDefault, but null or empty text gives 0 and bad text
	 * throws NumberFormatException to the caller.
	 */
	public static final int decodeInt(final String num) {
		if (null == num || num.length() == 0)
			return 0;
		if ('0' == num.charAt(0) && num.length() > 2) {
			final char x = num.charAt(1);
			if ('x' == x || 'X' == x)
				return Integer.parseInt(num.substring(2), 16);
		} else if (num.length() > 1) {
			final char x = num.charAt(0);
			if ('x' == x || 'X' == x)
				return Integer.parseInt(num.substring(1), 16);
		}
		return Integer.parseInt(num);
	}
	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or null if MD5 is unavailable.
	 */
	public static String md5Hex(final byte[] challenge) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(challenge);
			byte[] digest = md5.digest();
			if (null != digest) {
				char[] chars = new char[digest.length << 1];
				for (int i = 0, j = 0; i < digest.length; i++) {
					// Masking after the shift turns each sign-extended negative byte into exactly
					// two digits.
					int c = digest[i];
					chars[j++] = HEX_LOWER[c >> 4 & 0xF];
					chars[j++] = HEX_LOWER[c & 0xF];
				}
				return new String(chars);
			}
		} catch (final NoSuchAlgorithmException e) {
			log.error(appendStackTrace(e, null).toString());
		}
		return null;
	}
	/**
	 * Hashes the UTF-8 bytes of the text; null input gives an empty string, not a hash.
	 */
	public static String md5Utf8(final String in) {
		if (null == in)
			return "";
		try {
			return md5Hex(in.getBytes("UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			log.error(appendStackTrace(e, null).toString());
		}
		return null;
	}
	/**
	 * Parses the first len characters as hex, or all of them when len is -1, most significant
	 * digit first, with 4 bits per digit. Returns dflt when len exceeds the string, when the range
	 * is empty or when HEX_DECODE rejects any character. A null str throws. Every character is
	 * checked before any value is combined.
	 */
	public static int parseHex(final String str, int len, final int dflt) {
		if (len > str.length())
			return dflt;
		if (-1 == len)
			len = str.length();
		if (len == 0)
			return dflt;
		for (int i = 0; i < len; i++) {
			int c = str.charAt(i);
			if (c < 0 || c >= HEX_DECODE.length || -1 == HEX_DECODE[c]) {
				return dflt;
			}
		}
		// Eight digits fill all 32 bits, so a first digit worth 8 or more gives a negative int.
		if (8 == len) {
			return HEX_DECODE[str.charAt(0)] << 28 | HEX_DECODE[str.charAt(1)] << 24
					| HEX_DECODE[str.charAt(2)] << 20 | HEX_DECODE[str.charAt(3)] << 16
					| HEX_DECODE[str.charAt(4)] << 12 | HEX_DECODE[str.charAt(5)] << 8 | HEX_DECODE[str.charAt(6)] << 4
					| HEX_DECODE[str.charAt(7)];
		}
		if (1 == len) {
			return HEX_DECODE[str.charAt(0)];
		}
		if (2 == len) {
			return HEX_DECODE[str.charAt(0)] << 4 | HEX_DECODE[str.charAt(1)];
		}
		if (3 == len) {
			return HEX_DECODE[str.charAt(0)] << 8 | HEX_DECODE[str.charAt(1)] << 4 | HEX_DECODE[str.charAt(2)];
		}
		if (4 == len) {
			return HEX_DECODE[str.charAt(0)] << 12 | HEX_DECODE[str.charAt(1)] << 8 | HEX_DECODE[str.charAt(2)] << 4
					| HEX_DECODE[str.charAt(3)];
		}
		if (5 == len) {
			return HEX_DECODE[str.charAt(0)] << 16 | HEX_DECODE[str.charAt(1)] << 12 | HEX_DECODE[str.charAt(2)] << 8
					| HEX_DECODE[str.charAt(3)] << 4 | HEX_DECODE[str.charAt(4)];
		}
		if (6 == len) {
			return HEX_DECODE[str.charAt(0)] << 20 | HEX_DECODE[str.charAt(1)] << 16 | HEX_DECODE[str.charAt(2)] << 12
					| HEX_DECODE[str.charAt(3)] << 8 | HEX_DECODE[str.charAt(4)] << 4 | HEX_DECODE[str.charAt(5)];
		}
		if (7 == len) {
			return HEX_DECODE[str.charAt(0)] << 24 | HEX_DECODE[str.charAt(1)] << 20 | HEX_DECODE[str.charAt(2)] << 16
					| HEX_DECODE[str.charAt(3)] << 12 | HEX_DECODE[str.charAt(4)] << 8 | HEX_DECODE[str.charAt(5)] << 4
					| HEX_DECODE[str.charAt(6)];
		}
		return 0;
	}
	/**
	 * Tries the fixed compact layouts first, then picks one shared format by which characters
	 * appear. Returns null for null, for text under four characters, or when no branch parses the
	 * text; parse failures are logged.
	 */
	public static Date parseDate(String value) {
		if (null == value || value.length() < 4)
			return null;
		// Eighteen characters with T at index 8 is the formatIsoBasic layout, read in GMT. Every
		// field down to milliseconds is set, so fields left from the current time have no effect.
		if (18 == value.length() && 'T' == value.charAt(8)) {
			try {
				Calendar calendar = Calendar.getInstance(gmtZone);
				calendar.set(Calendar.YEAR, Integer.parseInt(value.substring(0, 4)));
				calendar.set(Calendar.MONTH, Integer.parseInt(value.substring(4, 6)) - 1);
				calendar.set(Calendar.DATE, Integer.parseInt(value.substring(6, 8)));
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(9, 11)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(value.substring(11, 13)));
				calendar.set(Calendar.SECOND, Integer.parseInt(value.substring(13, 15)));
				calendar.set(Calendar.MILLISECOND, Integer.parseInt(value.substring(15, 18)));
				return calendar.getTime();
			} catch (NumberFormatException e) {
				log.error(CodecUtil.appendStackTrace(e, null).toString());
			}
		} else if (8 == value.length()) {
			try {
				Calendar calendar = Calendar.getInstance(gmtZone);
				calendar.clear();
				calendar.set(Calendar.YEAR, Integer.parseInt(value.substring(0, 4)));
				calendar.set(Calendar.MONTH, Integer.parseInt(value.substring(4, 6)) - 1);
				calendar.set(Calendar.DATE, Integer.parseInt(value.substring(6, 8)));
				return calendar.getTime();
			} catch (NumberFormatException e) {
				log.error(CodecUtil.appendStackTrace(e, null).toString());
			}
		}
		try {
			// With a dash, the code tests for a space, then a dot, then T, in that order, so text
			// with both a space and a dot uses the loose date-time format.
			if (-1 != value.indexOf('-')) {
				if (-1 != value.indexOf(' ')) {
					synchronized (dateTimeLooseFormat) {
						return dateTimeLooseFormat.parse(value);
					}
				} else if (-1 != value.indexOf('.')) {
					synchronized (isoMillisFormat) {
						return isoMillisFormat.parse(value);
					}
				} else if (-1 != value.indexOf('T')) {
					synchronized (isoDateTimeFormat) {
						return isoDateTimeFormat.parse(value);
					}
				} else {
					synchronized (dateFormat) {
						return dateFormat.parse(value);
					}
				}
			} else {
				// With no dash, the last four characters decide. A trailing GMT, UTC or CST, in
				// any case, selects the RFC 1123 layout. The length check above keeps this
				// substring in range.
				final String suffix = value.substring(value.length() - 4).toUpperCase();
				if (" GMT".equals(suffix) || " UTC".equals(suffix) || " CST".equals(suffix)) {
					synchronized (rfc1123Format) {
						return rfc1123Format.parse(value);
					}
				} else if (-1 != value.indexOf(" CST ")) {
					synchronized (asctimeFormat) {
						return asctimeFormat.parse(value);
					}
				} else if (-1 != value.indexOf('.')) {
					synchronized (isoMillisFormat) {
						return isoMillisFormat.parse(value);
					}
				} else if (-1 != value.indexOf(':')) {
					synchronized (timeFormat) {
						return timeFormat.parse(value);
					}
				}
			}
		} catch (ParseException e) {
			log.error(CodecUtil.appendStackTrace(e, null).toString());
		}
		return null;
	}

}
