/*
 * Turns exceptions into texts for the user by stepping past wrapper exceptions. Logs through
 * android.util.Log, with debug output gated by the static debug flag.
 */
package pro.sytelor.andromeda;

import android.content.Context;
import android.util.Log;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.List;

import pro.sytelor.androdesign.AppResources;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.ListUtils;

/**
 * The texts shown for errors, and the debug switch of the build.
 */
public class ErrorMessages {
	/** A debug build: shows the developer entries and messages. */
	public static boolean debug = false;

	public static class AppException extends Exception {
		public AppException(String message) {
			super(message);
		}
	}

	/** The text of an exception for the user. */
	public static String format(Context context, Exception e) {
		Throwable cause = e;
		// Steps past wrappers and message-less exceptions while a cause exists: a WrappedException
		// around an UnknownHostException yields the no-internet text.
		while ((cause instanceof WrappedException || cause instanceof OutOfMemoryWrapper
				|| cause.getMessage() == null) && cause.getCause() != null)
			cause = cause.getCause();
		if (cause instanceof UnknownHostException || cause instanceof ConnectException)
			return context.getString(AppResources.StringIds.alert_error_nointernet);
		if (cause instanceof OutOfMemoryError)
			return e.getMessage();
		String message = cause.getMessage();
		// An empty or missing message falls back to the class name, such as "IOException".
		return message == null || message.equals("") ? cause.getClass().getSimpleName() : message;
	}

	public static String format(Context context, String message) {
		return message;
	}

	/** The text of an exception with what it concerns, such as a package name. */
	public static String format(Context context, Exception e, String detail) {
		return detail + ": " + format(context, e);
	}

	public static String format(Context context, List<String> messages) {
		return ListUtils.join(messages);
	}

	public static void log(Context context, String text, String tag) {
		if (debug)
			Log.d(tag, text);
	}

	public static void report(Context context, Exception e, String message, String tag) {
		// Logged at error level whether or not debug is set.
		Log.e(tag, message, e);
	}
}
