/*
 * Numeric helpers in three groups. Parsers fall back to zero or a default instead of throwing.
 * Integer ratios and percentages return 0 when the maximum is not positive. Rounding, formatting
 * and random-range helpers sit beside thin length, size and count wrappers over strings, arrays,
 * collections, JSON values and Android containers.
 */
package pro.sytelor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.ContentValues;
import android.util.SparseIntArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumberUtils {

	public static double parseDecimal(String text) {
		// The comma is treated as the decimal point, so "3,5" gives 3.5, but "1,234.5" becomes
		// "1.234.5" and throws NumberFormatException.
		return Double.valueOf(text.replace(",", "."));
	}

	public static double parseRounded(String text, int places) {
		return roundDouble(parseDecimal(text), places);
	}

	public static int percent(int value, int total) {
		return ratio(value, total, 100);
	}

	public static int ratio(int value, int max, int scale) {
		// The product comes before the division, so ratio(1, 3, 100) = 100 / 3 = 33, truncated.
		return max > 0 ?
			(value * scale) / max : 0;
	}

	public static int available(InputStream in) throws IOException {
		return in.available();
	}

	public static int length(CharSequence text) {
		return text.length();
	}

	public static int parseIntSafe(Object value) {
		if (value != null)
		try {
			// The leading "0" makes "" parse as 0 and "12" as 012 = 12; "-5" becomes "0-5", which
			// fails and yields 0.
			return Integer.parseInt(StringUtils.concat("0", value.toString().trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
		else
			return 0;
	}

	public static int length(StringBuilder sb) {
		return sb.length();
	}

	public static int size(List<?> list) {
		return list.size();
	}

	public static int size(Map<?, ?> map) {
		return map.size();
	}

	/** The length, 0 for the null that JSONObject.names() gives for an empty object. */
	public static int length(JSONArray arr) {
		return arr == null ? 0 : arr.length();
	}

	public static int length(JSONObject obj) {
		return obj.length();
	}

	public static int length(byte[] arr) {
		return arr.length;
	}

	public static int length(Object[] arr) {
		return arr.length;
	}

	public static long percent(long value, long total) {
		return ratio(value, total, 100);
	}

	public static long ratio(long value, long max, long scale) {
		// Same truncation as the int version; percent(1, 3) is 33.
		return max > 0 ?
			(value * scale) / max : 0;
	}

	public static long randomLong(long from, long until, boolean inclusive) {
		// Non-inclusive randomLong(5, 8, false) scales by 3, giving 5, 6 or 7; inclusive scales by
		// 4 and can give 8.
		return (long) (Math.random() * (until - from + (inclusive ? 1 : 0))) + from;
	}

	public static long fileSize(File file) {
		try (InputStream in = file.toURI().toURL().openStream()) {
			// The result is what available() reports on the freshly opened stream; any IOException
			// gives 0.
			return available(in);
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * @param value The value to format
	 * @param after Digits after decimal point
	 * 
	 */
	public static String formatDecimal(double value, int after) {
		// The default separator is a comma.
		return formatDecimal(value, after, ",");
	}

	public static String formatDecimal(double value, int after, String decimalSeparator) {
		// after = 2 gives the pattern "#.##", so 3.14159 formats as "3.14" with "." and "3,14" with ",".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator(decimalSeparator.charAt(0));
		// Trailing zeros are dropped by '#', so 3.10 with after = 2 formats as "3,1".
		return new DecimalFormat("#." + StringUtils.repeat("#", after), symbols).format(value);
	}

	public static double roundDouble(double value, int places) {
		// BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that value rather
		// than the decimal literal typed.
		return new BigDecimal(value).setScale(places,
				RoundingMode.HALF_UP).doubleValue();
	}

	public static int orDefault(int value, int defaultValue) {
		return orDefaultBelow(value, defaultValue, 0);
	}

	public static int orDefaultBelow(int value, int defaultValue, int minimum) {
		// At or below minimum returns the default: with minimum 0, orDefault(0, 7) and
		// orDefault(-3, 7) both give 7.
		return value <= minimum ? defaultValue : value;
	}

	public static int parseIntOr(String value, int defaultValue) {
		// Non-numeric text and non-positive numbers map to the default.
		return orDefault(parseIntOrZero(value), defaultValue);
	}

	public static boolean isInteger(Object value) {
		return isInteger(value.toString());
	}

	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static int randomInt(int from, int until) {
		return (int) randomLong(from, until, false);
	}

	public static String stripSeparators(String value) {
		// The class removes commas, whitespace and literal '+' signs, so "+1, 000" becomes "1000".
		return value.replaceAll("[,\\s+]", "");
	}

	public static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long parseLongOrZero(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int length(String value) {
		return value.length();
	}

	public static int size(JSONArray arr) {
		return arr.length();
	}

	public static int size(JSONObject obj) {
		return obj.length();
	}

	public static int size(Object[] arr) {
		return arr.length;
	}

	public static int size(SparseIntArray arr) {
		return arr.size();
	}

	public static int size(ContentValues values) {
		return values.size();
	}

	public static int length(List<?> list) {
		return list.size();
	}

	public static int count(Object[] arr) {
		return arr.length;
	}

	public static int count(List<?> list) {
		return list.size();
	}

	public static int keyCount(JSONObject obj) {
		return obj.length();
	}

}
