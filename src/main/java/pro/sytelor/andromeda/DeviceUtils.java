/*
 * Reads network, screen and clock state from the system services and resources of the given
 * context. The 600 dp wide-screen test decides several layout choices. run reboots through
 * AppsService.runAsRoot and ignores its output.
 */
package pro.sytelor.andromeda;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import pro.sytelor.util.archive.ArchiveException;

/**
 * The state of the device: network, screen and clock; and the reboot as root.
 */
public class DeviceUtils {
	/** Width from which a screen counts as wide, in dp. */
	private static final int WIDE_SCREEN_DP = 600;

	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return manager.getActiveNetworkInfo();
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** The network may be used: always, or with wifiOnly only over Wi-Fi. */
	public static boolean isNetworkAllowed(NetworkInfo info, boolean wifiOnly) {
		// With wifiOnly false the network counts as allowed even when the device is offline. With
		// wifiOnly true, a null info or any other network type is refused.
		return !wifiOnly || info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isAllowed(Context context, boolean wifiOnly) {
		return isNetworkAllowed(getNetworkInfo(context), wifiOnly);
	}

	public static boolean isWideScreen(Context context) {
		return context.getResources().getConfiguration().screenWidthDp >= WIDE_SCREEN_DP;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** How many columns of the given width in px fit the screen; one at least. */
	public static int getSpanCount(Context context, int columnWidth) {
		// A 1080 px screen with 300 px columns fits 3. A column width of 0 is treated as 1 px, and
		// a narrow screen still gets one column.
		return Math.max(1, getScreenWidth(context) / Math.max(1, columnWidth));
	}

	public static boolean is24HourFormat(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	/** The long tab titles fit: the screen is wide. */
	public static boolean isRecommendAvailable(Context context) {
		return isWideScreen(context);
	}

	/** The details screen shows repository, category and age: on wide screens. */
	public static boolean isDetailsEnabled(Context context) {
		return isWideScreen(context);
	}

	/** The version rows show their update date: on wide screens. */
	public static boolean showUpdateDate(Context context) {
		return isWideScreen(context);
	}

	/** Reboots the device as root. */
	public static void run() throws ArchiveException {
		// Output lines, error lines included, are dropped; a failure shows only as an
		// ArchiveException from the shell.
		AppsService.runAsRoot("reboot");
	}
}
