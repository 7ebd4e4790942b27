/*
 * Joins an array, a collection or a single object into a bracketed comma list. Also holds one
 * shared Gson that serializes only @Expose fields; getGson returns null until initGson has run.
 */
package com.galrarel.android.hotchat.lib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Array;
import java.util.Collection;

public class GsonUtils {
	public static String toArrayString(Object o) {
		StringBuilder result = new StringBuilder();
		result.append('[');
		if(o != null) {
			Class clazz = o.getClass();
			if (clazz.isArray()) {
				int length = Array.getLength(o);
				for (int i = 0; i < length; i++) {
					result.append(Array.get(o, i));
					result.append(",");
				}
			} else if (o instanceof Collection) {
				for (Object stringObject : (Collection<?>) o) {
					result.append(stringObject);
					result.append(",");
				}
			} else {
				result.append(o);
			}
		}
		// Drops the trailing comma: int[]{1,2} gives [1,2], while null or an empty collection
		// gives [].
		if (",".equals(result.substring(result.length() - 1))) {
			result.setLength(result.length() - 1);
		}
		result.append(']');
		return result.toString();
	}
	private static Gson gson;

	public static void initGson() {
		gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	public static Gson getGson() {
		return gson;
	}

}
