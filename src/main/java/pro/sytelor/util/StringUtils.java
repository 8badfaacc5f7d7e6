/*
 * Small text helpers used across the app: adding prefixes and suffixes, decoding HTML entities,
 * stripping tags and accents, folding white space, making relative paths, choosing plural forms
 * and reading a stream as UTF-8. readText is the one place that reads a whole stream into memory;
 * it turns an OutOfMemoryError into an OutOfMemoryWrapper and always closes the stream. Each
 * method stands alone, and the class keeps no state.
 */
package pro.sytelor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Locale;

import pro.sytelor.errors.OutOfMemoryWrapper;

/**
 * Text helpers: prefixes and separators, tag and accent stripping, plural forms, and reading a
 * stream as UTF-8 text.
 */
public class StringUtils {
	/**
	 * Charset name passed to URLEncoder, URLDecoder and ByteArrayOutputStream.toString.
	 */
	public static final String UTF8 = "UTF-8";

	/** Base URI of HTML fragments parsed again from a fetched page. */
	public static final String BASE_URI = "https://localhost/";

	public static String concat(String first, String second) {
		return first + second;
	}

	public static String repeat(String text, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(text);
		return sb.toString();
	}

	/** Puts prefix before text unless text starts with it already ("https:" before "//host"). */
	public static String addPrefix(String prefix, String text) {
		return text.startsWith(prefix) ? text : prefix + text;
	}

	public static String addSuffix(String suffix, String text) {
		return text.endsWith(suffix) ? text : text + suffix;
	}

	/** Ends text with the separator. */
	public static String ensureSeparator(String separator, String text) {
		return addSuffix(separator, text);
	}

	/** Trims a text and decodes the HTML entities that pages put into it. */
	public static String clean(String text) {
		// "&amp;" is decoded last, so "&amp;lt;" becomes the text "&lt;" and not "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").trim();
	}

	/** Turns line breaks into new lines and drops every other tag. */
	public static String stripTags(String html) {
		// "<br>", "<br/>" and "<BR />" all become a new line before the other tags are removed.
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
	}

	/** Folds runs of white space into one space. */
	public static String normalize(String text) {
		// '\n' is not in the set, so line breaks stay; runs of spaces, tabs, vertical tabs, form
		// feeds and carriage returns each become one space.
		return text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").trim();
	}

	/** A name made of lower-case letters, digits and underscores. */
	public static String normalizeText(String text) {
		// "Hello, World!" becomes "hello_world_": each run of other characters, including one at
		// the end, becomes one underscore.
		return text.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
	}

	public static String stripAccents(String text) {
		// NFD splits a letter such as "é" into "e" and a combining mark, and \p{M} then removes
		// the mark.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** A title as typed, trimmed and on one line. */
	public static String sanitizeText(String text) {
		return normalize(text.replace('\n', ' '));
	}

	/** A file name without leading or doubled separators: "/a//b" gives "a/b". */
	public static String join(String separator, String name) {
		StringBuilder sb = new StringBuilder();
		// Empty parts from leading, trailing or doubled separators are skipped: "/a//b" splits
		// into "", "a", "", "b".
		for (String part : name.split(java.util.regex.Pattern.quote(separator))) {
			if (part.equals(""))
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(part);
		}
		return sb.toString();
	}

	/** The path of file below base, with "/" separators. */
	public static String relativePath(String base, File file) {
		String path = file.getAbsolutePath();
		String root = new File(base).getAbsolutePath();
		// root + separator stops "/a/bc" from counting as under "/a/b"; a file outside base, or
		// base itself, gives only its name.
		return path.startsWith(root + File.separator) ? path.substring(root.length() + 1) : file.getName();
	}

	public static String toText(File file) {
		return file.getAbsolutePath();
	}

	public static String readText(InputStream in) throws IOException, OutOfMemoryWrapper {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copy(in, out);
			// The bytes are decoded only once the whole stream is in memory.
			return out.toString(UTF8);
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryWrapper(e);
		} finally {
			// The stream is closed here on every path, including when the copy fails.
			in.close();
		}
	}

	public static boolean isEmpty(StringBuilder sb) {
		return sb.length() == 0;
	}

	public static String truncate(String text, int length) {
		// A length at or above the text's length returns the text unchanged.
		return text.length() > length ? text.substring(0, length) : text;
	}

	/**
	 * Picks one of three plural forms: the first for 1, 21, 31..., the second for 2-4, 22-24...,
	 * the third for the rest.
	 */
	public static String pluralize(int count, String[] forms) {
		// Only the last two digits count: 22 gives forms[1], 12 gives forms[2] because 12 to 14
		// are excluded, and 111 gives forms[2] like 11.
		int n = Math.abs(count) % 100;
		int last = n % 10;
		if (last == 1 && n != 11)
			return forms[0];
		if (last >= 2 && last <= 4 && (n < 12 || n > 14))
			return forms[1];
		return forms[2];
	}

	/** The label of a build variant as shown to the user: "lite" gives "Lite". */
	public static String variantLabel(String variant) {
		// variant must not be empty; "" throws from substring.
		return variant.substring(0, 1).toUpperCase(Locale.US) + variant.substring(1);
	}

	/** "2018-2026": the first year to the current one. */
	public static String yearRange(int firstYear) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The current year is read from the device clock; a first year equal to or after it gives
		// that year alone.
		return year > firstYear ? firstYear + "-" + year : String.valueOf(firstYear);
	}

	/** An HTML anchor id made from a title. */
	public static String anchorId(String title) {
		// Accents are removed before normalizeText, so "Café Menu" gives "cafe_menu" and not
		// "caf_menu".
		return normalizeText(stripAccents(title));
	}
}
