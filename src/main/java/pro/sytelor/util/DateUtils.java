/*
 * Formats and parses dates with SimpleDateFormat in the default or a given locale, and turns
 * language codes into display names. Each call builds its own formatter, so no formatter state is
 * shared between calls or threads.
 */
package pro.sytelor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dates as text and language names.
 */
public class DateUtils {
	/** Style 1: a 24-hour clock. */
	public static final int STYLE_24H = 1;
	/** Format of a date given as its milliseconds since 1970. */
	public static final int FORMAT_MILLIS = 7;

	/** The date and time; style 1 with a 24-hour clock, any other style with AM/PM. */
	public static String format(int style, long millis) {
		return formatDate(style, new Date(millis));
	}

	public static String formatDate(int style, Date date) {
		// In style 1 an afternoon time shows as "14:07"; every other style shows "2:07" with the
		// locale's AM/PM marker.
		String pattern = style == STYLE_24H ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy h:mm a";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** A date given in the format FORMAT_MILLIS. */
	public static Date parseDate(String text, int format) throws ParseException {
		// Only the milliseconds format is known; any other format number throws a ParseException
		// at offset 0.
		if (format != FORMAT_MILLIS)
			throw new ParseException("Unknown date format " + format, 0);
		try {
			// Surrounding spaces are trimmed; text that is not a whole number becomes a
			// ParseException carrying that text.
			return new Date(Long.parseLong(text.trim()));
		} catch (NumberFormatException e) {
			throw new ParseException(text, 0);
		}
	}

	public static long parseDate(String text, String pattern, Locale locale) throws ParseException {
		// DateFormat.parse may stop before the end of the text, and throws only when no date can
		// be read from its start.
		return new SimpleDateFormat(pattern, locale).parse(text).getTime();
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/** "lang_display": the language's name in itself, "lang": the code. */
	public static Map<String, String> languageInfo(String code) {
		Locale locale = new Locale(code);
		Map<String, String> info = new HashMap<>();
		info.put("lang", code);
		// Names the language in that language itself, so "de" gives "Deutsch" whatever the
		// device's locale.
		info.put("lang_display", locale.getDisplayLanguage(locale));
		return info;
	}

	public static List<String> languageNames(List<?> codes) {
		List<String> names = new ArrayList<>();
		for (Object code : codes)
			names.add(languageInfo(String.valueOf(code)).get("lang_display"));
		return names;
	}
}
