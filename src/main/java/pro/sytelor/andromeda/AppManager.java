/*
 * Wraps the PackageManager of one context to read installed or archived packages, builds store
 * links from storeUrl, and runs shell commands as root through AppsService to copy APKs and to
 * move apps between the user and system folders. The static helpers need only an activity or a
 * package name; the instance methods go through the context given to the constructor. move reports
 * through a MoveListener and then either throws or returns after onError, so callers must handle
 * both endings.
 */
package pro.sytelor.andromeda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.List;

import pro.sytelor.util.Shell;
import pro.sytelor.util.archive.ArchiveException;

/**
 * The installed packages: their records, their APK files, their store pages, and moving them
 * between user and system apps as root.
 */
public class AppManager {
	/** The store's app pages; a setting may point them elsewhere. */
	public static String storeUrl = "https://play.google.com/store/apps/";
	/** The folder of system apps. */
	public static String systemAppDir = "/system/app";

	public interface MoveListener {
		void onOutput(String line);

		void onSuccess(String line);

		void onError(String line);
	}

	public static class MoveException extends Exception {
		public MoveException(String message) {
			super(message);
		}
	}

	/** The move is done once the device reboots. */
	public static class RebootException extends Exception {
		public RebootException(String message) {
			super(message);
		}
	}

	/** The app's updates must be removed before it moves. */
	public static class UpdatesException extends Exception {
		public UpdatesException(String message) {
			super(message);
		}
	}

	private final Context context;

	public AppManager(Context context) {
		this.context = context;
	}

	public static void navigate(Activity activity, Class<?> screen) {
		activity.startActivity(new Intent(activity, screen));
	}

	/** Opens the app's main screen. */
	public static void showDashboard(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		// CLEAR_TOP closes the screens above the main one if it is already in the task, bringing
		// it back to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static String getStoreUrl(Context context) {
		// With package "a.b" this yields storeUrl followed by "details?id=a.b".
		return storeUrl + "details?id=" + context.getPackageName();
	}

	public static String getDetailsUrl(String pkg, String lang) {
		return storeUrl + "details?id=" + pkg + "&hl=" + lang;
	}

	public static String playLink(String pkg) {
		return "market://details?id=" + pkg;
	}

	public static Uri webLink(String pkg) {
		return Uri.parse(storeUrl + "details?id=" + pkg);
	}

	/** Opens the system page of the app, where its updates can be removed. */
	public static void handleApp(Activity activity, String pkg) {
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
	}

	public AppInfo getApp(String pkg) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		return new AppInfo(pm.getPackageInfo(pkg, 0), pm);
	}

	public AppInfo getAppFromFile(File apk) throws java.io.IOException, PackageManager.NameNotFoundException {
		if (!apk.canRead())
			throw new java.io.FileNotFoundException(apk.getPath());
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
		if (info == null)
			throw new PackageManager.NameNotFoundException(apk.getName());
		if (info.applicationInfo != null) {
			// Archive info has no install path, so both source paths are set to the file, which
			// PackageManager needs to load the label read in AppInfo.
			info.applicationInfo.sourceDir = apk.getPath();
			info.applicationInfo.publicSourceDir = apk.getPath();
		}
		return new AppInfo(info, pm);
	}

	/** The permissions the package asks for. */
	public List<String> getPermissions(AppInfo app) throws PackageManager.NameNotFoundException {
		String[] requested = context.getPackageManager().getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
		// A package that requests nothing gives null, turned into an empty list; otherwise the
		// list is a fixed-size view of the array, so callers cannot add or remove.
		return requested == null ? new java.util.ArrayList<String>() : java.util.Arrays.asList(requested);
	}

	public boolean isInstalled(String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public List<PackageInfo> getInstalledPackages() {
		return context.getPackageManager().getInstalledPackages(0);
	}

	/** Copies the installed APK at sourceDir into the file, as root; returns the error lines. */
	public List<String> extract(String sourceDir, File dest) throws Shell.ShellException {
		try {
			// cat with redirection copies the bytes, so the root shell needs read access to
			// sourceDir and write access to dest.
			return AppsService.runAsRoot("cat " + AppsService.quote(sourceDir) + " > " + AppsService.quote(dest.getAbsolutePath()));
		} catch (Shell.ShellException e) {
			throw e;
		} catch (ArchiveException e) {
			// Any other ArchiveException is wrapped so callers handle only ShellException.
			throw new Shell.ShellException(e);
		}
	}

	public void openPlayStore(String pkg) throws PackageManager.NameNotFoundException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playLink(pkg)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no app handles the market link, the caller gets NameNotFoundException and can open
		// the web page instead.
		if (intent.resolveActivity(context.getPackageManager()) == null)
			throw new PackageManager.NameNotFoundException(pkg);
		context.startActivity(intent);
	}

	public void openDownloadPage(String pkg) {
		IntentExtras.openUrl(context, webLink(pkg).toString());
	}

	/** Starts the installed app. */
	public void install(String pkg) throws PackageManager.NameNotFoundException {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null)
			throw new PackageManager.NameNotFoundException(pkg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Moves a user app into the system apps, or a system app out of them, as root. Both take
	 * effect after a reboot, so a done move ends in RebootException.
	 */
	public void move(String pkg, MoveListener listener, boolean keepData)
			throws MoveException, RebootException, UpdatesException, PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
		// An updated system app has an extra user copy; its updates must be removed, as through
		// handleApp, before a move.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
			throw new UpdatesException(pkg);
		// Package "a.b" gives systemAppDir followed by "/a.b.apk", the target when moving in and
		// the file removed when moving out.
		String systemApk = systemAppDir + "/" + pkg + ".apk";
		// A system app is reinstalled from its source as a user app and then its system APK is
		// removed; a user app's APK is copied into the system folder and made world-readable. The
		// && skips the second step when the first fails.
		String command = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				? "pm install -r " + AppsService.quote(info.sourceDir) + " && rm " + AppsService.quote(systemApk)
				: "cat " + AppsService.quote(info.sourceDir) + " > " + AppsService.quote(systemApk)
						+ " && chmod 644 " + AppsService.quote(systemApk);
		List<String> lines;
		try {
			lines = AppsService.runAsRoot(command);
		} catch (ArchiveException e) {
			throw new MoveException(e.getMessage());
		}
		// Every line but "Success" goes to onOutput, so the listener sees only pm or shell
		// messages.
		for (String line : lines)
			if (!line.equals("Success"))
				listener.onOutput(line);
		// No output, as from a cat and chmod that worked, or a "Success" line from pm counts as
		// done: onSuccess is called and the RebootException ends the call. Otherwise onError is
		// called and move returns normally.
		if (lines.isEmpty() || lines.contains("Success")) {
			listener.onSuccess(pkg);
			throw new RebootException(pkg);
		}
		listener.onError(pkg);
	}
}
