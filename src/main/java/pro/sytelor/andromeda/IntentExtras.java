/*
 * Gathers Android glue used across the app. It covers toasts posted to the main thread, one shared
 * notification, view and share intents, reading raw resources, intent extras built from a map, and
 * AlarmManager alarms that start services. AlarmBuilder must be used in the order service, init,
 * then schedule or cancel, since init builds the PendingIntent that both of the last two use.
 */
package pro.sytelor.andromeda;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StreamUtils;

/**
 * Android helpers: toasts and notifications, intents and their extras, raw resources, and the
 * alarms that start the background services.
 */
public class IntentExtras {
	/** Id of the app's one ongoing notification. */
	public static final int NOTIFICATION_ID = 1;

	/** Shows the text as a toast; from any thread. */
	public static void showToast(final Context context, final String text) {
		// Posting to the main looper lets worker threads call this; a Toast needs a looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The application context outlives any activity passed in.
				Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showError(Context context, Exception e) {
		showToast(context, ErrorMessages.format(context, e));
	}

	public static void showError(Activity activity, String message) {
		showToast(activity, message);
	}

	public static void showMessages(Context context, List<String> messages) {
		showToast(context, ListUtils.join(messages));
	}

	public static NotificationManager showNotification(Context context, Notification.Builder builder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes every call replace the previous notification rather than add one.
		manager.notify(NOTIFICATION_ID, builder.build());
		return manager;
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void shareFile(Activity activity, File file, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/** The folder the file choosers start in. */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** The file name filters of the choosers: none, every file is listed. */
	public static List<String> defaultFilters() {
		return new ArrayList<>();
	}

	/** The list extra, or an empty list. */
	public static ArrayList<String> readList(Bundle extras, String key) {
		ArrayList<String> list = extras == null ? null : extras.getStringArrayList(key);
		// The bundle's own list is returned; missing extras or a missing key give a new empty
		// list.
		return list == null ? new ArrayList<String>() : list;
	}

	public static String readRawText(Context context, int rawId) throws IOException {
		// All bytes are read before decoding, so multi-byte characters are never split.
		return new String(readRawBytes(context, rawId), "UTF-8");
	}

	public static byte[] readRawBytes(Context context, int rawId) throws IOException {
		try (InputStream in = context.getResources().openRawResource(rawId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copy(in, out);
			return out.toByteArray();
		}
	}

	public static Intent fromMap(Map<String, Object> values) {
		return addParams(new Intent(), values);
	}

	/** Puts each value into the intent's extras. */
	public static Intent addParams(Intent intent, Map<String, Object> values) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			// null and other types fall through to String.valueOf: a Double 1.5 becomes the string
			// "1.5", and null becomes the string "null".
			if (value instanceof Integer)
				intent.putExtra(entry.getKey(), (Integer) value);
			else if (value instanceof Long)
				intent.putExtra(entry.getKey(), (Long) value);
			else if (value instanceof Boolean)
				intent.putExtra(entry.getKey(), (Boolean) value);
			else
				intent.putExtra(entry.getKey(), String.valueOf(value));
		}
		return intent;
	}

	/**
	 * A repeating alarm that starts a service: first at the start time (or one interval from now
	 * when that has passed), then every interval.
	 */
	public static class AlarmBuilder {
		private final Context context;
		private final long startTime;
		private Class<? extends Service> service;
		private PendingIntent operation;

		public AlarmBuilder(Context context, long startTime) {
			this.context = context;
			this.startTime = startTime;
		}

		public AlarmBuilder service(Class<? extends Service> service) {
			this.service = service;
			return this;
		}

		public AlarmBuilder init() {
			// service must be set first, since the intent names that class. Request code 0 with
			// FLAG_UPDATE_CURRENT matches any earlier PendingIntent for the same service, so a new
			// builder can cancel an alarm that another builder set. FLAG_IMMUTABLE makes extras
			// supplied when the alarm fires be ignored.
			operation = PendingIntent.getService(context, 0, new Intent(context, service),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			return this;
		}

		public void schedule(long interval) {
			long now = System.currentTimeMillis();
			// If the start time has already passed and the interval is one hour, the first alarm
			// fires one hour from now.
			long first = startTime > now ? startTime : now + interval;
			// RTC_WAKEUP counts in wall-clock time and wakes the device.
			alarms().setRepeating(AlarmManager.RTC_WAKEUP, first, interval, operation);
		}

		public void cancel() {
			// operation stays null until init runs.
			alarms().cancel(operation);
		}

		private AlarmManager alarms() {
			return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
	}
}
