package app.common.text.util;

/**
 * Builds keys and messages: the one class behind the code's many CacheKeyUtils imports.
 */
public final class CacheKeyUtils {
	private CacheKeyUtils() {
	}

	public static StringBuilder builder(String prefix) {
		return new StringBuilder(prefix);
	}

	public static String concat(String prefix, Object value) {
		return prefix + value;
	}
}
