package app.common.text.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.AppDataManager;

import java.util.List;

/**
 * Builds keys and messages: the one class behind the code's many CacheKeyUtils imports.
 */
public final class CacheKeyUtils {
	private CacheKeyUtils() {
	}

	public static StringBuilder builder(String prefix) {
		return new StringBuilder(prefix);
	}

	public static String concat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Rebuilds an object of the given class from JsonNode.toJson's text, with the accessor
	 * registered for the class.
	 */
	public static Object fromJson(AppDataManager context, Class type, String json) {
		return JsonNode.parse(json, context.getEventBus().find(type));
	}

	/**
	 * Rebuilds a list of objects of the given class from a JSON array.
	 */
	public static List parseList(AppDataManager context, Class type, String json) {
		return JsonNode.parseList(json, context.getEventBus().find(type));
	}

	public static void hideSoftInput(View input) {
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
