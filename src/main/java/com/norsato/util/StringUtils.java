/*
 * Null-tolerant helpers for lists and strings; isEmpty and isBlank treat null as empty.
 */
package com.norsato.util;

import java.util.Collection;
import java.util.List;

public final class StringUtils {

	public static final String join(List<?> items, String separator) {
		if (items == null || items.size() == 0) {
			return "";
		}
		String sep = app.cache.core.CodecUtil.toString(separator);
		StringBuilder sb = new StringBuilder();
		// Appends a separator after each item, then cuts the last one off; for example, ["a","b"]
		// with "," gives "a,b".
		for (Object item : items) {
			sb.append(item.toString()).append(sep);
		}
		return sb.substring(0, sb.length() - sep.length());
	}

	public static final boolean isEmpty(Collection<?> c) {
		return c == null || c.size() == 0;
	}

	public static final boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static final String trim(String s) {
		return s == null ? s : s.trim();
	}


	/** The text without the characters a name may not hold ("?<>" and the like). */
	public static final String removeSpecialChars(String s) {
		// Removes every ~ ! # $ % ^ * = : ; " ? < > | \ / and keeps all other characters.
		return s == null ? null : s.replaceAll("[~!#$%^*=:;\"?<>|\\\\/]", "");
	}
}
