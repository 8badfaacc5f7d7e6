/*
 * Works on arrays, lists, maps and org.json values: membership and index tests, joining and
 * splitting text, conversion between JSON and Java collections, and default filling. Membership
 * goes through List.indexOf, so equals decides every match. The merge methods fill a JSON row or
 * object from its defaults, and the split methods keep empty parts, which FileUtils.trimPath
 * relies on. The class keeps no state.
 */
package pro.sytelor.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List, array and JSON helpers: membership, joining, splitting, and merging a JSON row with its
 * default row.
 */
public class ListUtils {

	public static boolean contains(Object item, Object[] array) {
		// Arrays.asList wraps the array without copying it, and a match is decided by equals.
		return indexOf(item, Arrays.asList(array)) > -1;
	}

	public static boolean contains(Object item, List<?> list) {
		return indexOf(item, list) > -1;
	}

	public static boolean contains(Object item, JSONArray array) {
		for (int i = 0; i < array.length(); i++)
			if (item.equals(array.opt(i)))
				return true;
		return false;
	}

	public static boolean containsKey(String key, Map<String, ?> map) {
		return map.containsKey(key);
	}

	public static int indexOf(String item, String[] array) {
		return indexOf(item, Arrays.asList(array));
	}

	public static int indexOf(Object item, List<?> list) {
		return list.indexOf(item);
	}

	/** The id of the named row: rows are numbered from 1 in the order of the list. */
	public static int findId(String name, List<?> rows) {
		// A missing name has index -1 and so gives id 0, which is no row.
		return indexOf(name, rows) + 1;
	}

	/** One item a line. */
	public static String join(List<?> list) {
		return join("\n", list);
	}

	/**
	 * A null item is appended as "null", and an empty list gives "".
	 */
	public static String join(String separator, List<?> list) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object item : list) {
			if (!first)
				sb.append(separator);
			first = false;
			sb.append(item);
		}
		return sb.toString();
	}

	public static String join(String separator, Object[] array) {
		return join(separator, Arrays.asList(array));
	}

	/** Splits at each occurrence of the literal separator. */
	public static List<String> split(String separator, String text) {
		// Pattern.quote makes a separator such as "." literal, and the -1 limit keeps trailing
		// empty parts: "a/b/" gives "a", "b", "". The result is a new ArrayList, so callers can
		// change it.
		return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(separator), -1)));
	}

	public static String[] splitRegex(String regex, String text) {
		// Unlike split, the regex is used as is and trailing empty parts are dropped.
		return text.split(regex);
	}

	/** Splits a path at the separator; an absolute path keeps its empty first part. */
	public static List<String> explode(String separator, String text) {
		return split(separator, text);
	}

	public static int lastIndex(JSONArray array) {
		return array.length() - 1;
	}

	public static int lastIndex(List<?> list) {
		return list.size() - 1;
	}

	/** The row with every index it lacks (or holds as null) taken from the default row. */
	public static JSONArray merge(JSONArray row, JSONArray defaults) throws JSONException {
		JSONArray merged = new JSONArray();
		for (int i = 0; i < Math.max(row.length(), defaults.length()); i++)
			merged.put(i, row.isNull(i) ? defaults.opt(i) : row.get(i));
		return merged;
	}

	/** The object with each key it lacks taken from the defaults. */
	public static JSONObject merge(JSONObject object, Map<String, Object> defaults) throws JSONException {
		// The object passed in is changed in place; keys it already has, including ones set to
		// JSON null, are kept.
		for (Map.Entry<String, Object> entry : defaults.entrySet())
			if (!object.has(entry.getKey()))
				object.put(entry.getKey(), entry.getValue());
		return object;
	}

	public static JSONArray appendArray(JSONArray source, JSONArray target) throws JSONException {
		for (int i = 0; i < source.length(); i++)
			target.put(source.get(i));
		return target;
	}

	public static List<String> toStringList(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getString(i));
		return list;
	}

	public static String[] toStringArray(JSONArray array) throws JSONException {
		return toStringList(array).toArray(new String[0]);
	}

	public static JSONArray toJsonArray(List<?> list) {
		return new JSONArray(list);
	}

	/** The values of the map, in its order. */
	public static JSONArray copyOf(Map<String, Object> map) {
		return new JSONArray(map.values());
	}

	/** The child object under key, or a new one that the caller puts there once it is filled. */
	public static JSONObject getObject(String key, JSONObject parent) throws JSONException {
		// The new object is not attached to parent; until the caller puts it under key, changes to
		// it don't reach parent.
		return parent.optJSONObject(key) != null ? parent.getJSONObject(key) : new JSONObject();
	}

	public static String keyAt(int position, JSONObject object) {
		Iterator<String> keys = object.keys();
		// Follows the object's key iterator; a position past the last key throws
		// NoSuchElementException.
		for (int i = 0; i < position; i++)
			keys.next();
		return keys.next();
	}

	/** The items of first that second lacks. */
	public static List<String> difference(List<String> first, List<String> second) {
		List<String> rest = new ArrayList<>(first);
		// removeAll drops every occurrence, so duplicates in first disappear together.
		rest.removeAll(second);
		return rest;
	}

	/** The array padded with "" to size entries. */
	public static String[] padArray(String[] array, int size) {
		// A size below the array's length keeps the whole array, with no padding added.
		String[] padded = Arrays.copyOf(array, Math.max(size, array.length));
		for (int i = array.length; i < padded.length; i++)
			padded[i] = "";
		return padded;
	}

	public static CharSequence formatErrors(List<Exception> errors) {
		List<String> lines = new ArrayList<>();
		for (Exception e : errors)
			lines.add(e.getMessage());
		return join(lines);
	}

	public static byte[] toBytes(CharSequence text) {
		// Always UTF-8, whatever the platform's default charset.
		return text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(CharSequence text, String charset) throws UnsupportedEncodingException {
		return text.toString().getBytes(charset);
	}
}
