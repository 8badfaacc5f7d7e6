/*
 * Installs and removes apps in one of two ways: directly through "pm" in a root shell, or by
 * opening the system installer and uninstaller screens. It also remounts /system for system apps.
 * Every root step goes through runAsRoot, and its collected output lines decide success: pm must
 * print a line equal to "Success", and mount must print nothing. install and the receiver overload
 * of uninstall register the caller's receiver first, so package broadcasts from either path reach
 * it. Shell failures come up as ArchiveException and are rewrapped as ServiceException,
 * IOException or ErrorMessages.AppException, depending on the caller.
 */
package pro.sytelor.andromeda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pro.sytelor.util.ListUtils;
import pro.sytelor.util.Shell;
import pro.sytelor.util.archive.ArchiveException;

/**
 * Installs and uninstalls packages, with root through "pm" in the root shell, otherwise through
 * the system's installer screens, and remounts /system for system apps.
 */
public class AppsService {

	/**
	 * Carries either the joined pm output or the message of the exception it replaces.
	 */
	public static class ServiceException extends Exception {
		public ServiceException(String message) {
			super(message);
		}
	}

	/** Runs one command in the root shell and returns its output and error lines. */
	static List<String> runAsRoot(String command) throws ArchiveException {
		// Output and error lines land in one list, in the order the listener hears them, so a pm
		// failure message counts the same as normal output.
		final List<String> lines = new ArrayList<>();
		Shell shell = new Shell();
		shell.setListener(new Shell.Listener() {
			@Override
			public void onStart(String line, int id) {}

			@Override
			public void onOutput(String line, int id) {
				lines.add(line);
			}

			@Override
			public void onError(String line, int id) {
				lines.add(line);
			}
		});
		try {
			shell.addCommand(command);
			shell.execute();
			// A failing command that prints nothing would otherwise return an empty list, which
			// mount reads as success; the added "Exit code N" line makes it count as a failure.
			if (shell.getExitCode() != 0 && lines.isEmpty())
				lines.add("Exit code " + shell.getExitCode());
		} finally {
			// Closing in finally ends the shell even when execute throws.
			shell.close();
		}
		return lines;
	}

	static String quote(String arg) {
		// Wraps the argument in single quotes and turns each inner quote into '\'' so the shell
		// sees one literal word: it's becomes 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	private static void pmInstall(File apk) throws ArchiveException {
		List<String> lines = runAsRoot("pm install -r " + quote(apk.getAbsolutePath()));
		// contains compares whole lines, so only a line that is exactly "Success" counts; any
		// other output is joined into the exception message.
		if (!lines.contains("Success"))
			throw new ArchiveException(ListUtils.join(lines));
	}

	/**
	 * Installs the APK. With root it is installed at once and the list holds the file; without,
	 * the system installer opens, the list is empty, and the receiver hears of the new package.
	 */
	public static List<File> install(Activity activity, File apk, boolean root, BroadcastReceiver receiver)
			throws ServiceException, android.content.pm.PackageManager.NameNotFoundException {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI; without this scheme the filter would match none
		// of them.
		filter.addDataScheme("package");
		// The receiver is registered on the application context before the install starts, so a
		// broadcast sent right after a root install is not missed; this method never unregisters
		// it.
		activity.getApplicationContext().registerReceiver(receiver, filter);
		List<File> installed = new ArrayList<>();
		if (root) {
			try {
				pmInstall(apk);
			} catch (ArchiveException e) {
				throw new ServiceException(e.getMessage());
			}
			// Only the root path reports the file at once. The installer screen runs on its own,
			// so that path returns an empty list and the receiver learns the outcome.
			installed.add(apk);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		return installed;
	}

	/** The install of a downloaded APK. */
	public static List<File> download(Activity activity, File apk, boolean root, BroadcastReceiver receiver)
			throws ServiceException {
		try {
			return install(activity, apk, root, receiver);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	public static void uninstall(Context context, AppInfo app, boolean root) throws IOException, ServiceException {
		if (root) {
			List<String> lines;
			try {
				lines = runAsRoot("pm uninstall " + quote(app.packageName));
			} catch (ArchiveException e) {
				// Shell failures become IOException here; the receiver overload turns them into
				// ServiceException.
				throw new IOException(e.getMessage());
			}
			if (!lines.contains("Success"))
				throw new ServiceException(ListUtils.join(lines));
		} else {
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Uninstalls and lets the receiver hear of the removed package. */
	public static void uninstall(Context context, AppInfo app, boolean root, BroadcastReceiver receiver)
			throws ServiceException {
		// Only removals are heard; as in install, the receiver is registered before the uninstall
		// starts and stays registered.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		context.getApplicationContext().registerReceiver(receiver, filter);
		try {
			uninstall(context, app, root);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	private static boolean mount(boolean root, String mode) throws ErrorMessages.AppException {
		if (!root)
			return false;
		try {
			// mount prints nothing when it succeeds.
			return runAsRoot("mount -o " + mode + ",remount /system").isEmpty();
		} catch (ArchiveException e) {
			throw new ErrorMessages.AppException(e.getMessage());
		}
	}

	/** Mounts /system for writing. */
	public static boolean remountSystem(boolean root) throws ErrorMessages.AppException {
		return mount(root, "rw");
	}

	/** Mounts /system read-only again. */
	public static boolean unremountSystem(boolean root) {
		try {
			return mount(root, "ro");
		} catch (ErrorMessages.AppException e) {
			// A failed remount reports false instead of throwing, so a caller can restore
			// read-only mode without its own try block.
			return false;
		}
	}

	/** Remounts /system for writing when the apps are system apps; otherwise nothing is needed. */
	public static boolean remount(boolean root, boolean system) throws ErrorMessages.AppException {
		// For user apps no remount is needed and the result is true at once; remount(false, true)
		// is false because mount needs root.
		return !system || remountSystem(root);
	}

	public static boolean unremount(boolean root, boolean system) {
		return !system || unremountSystem(root);
	}

	/** Installs an APK read back from a backup; returns the file. */
	public static File load(File apk, ArrayList<?> results) throws ArchiveException {
		pmInstall(apk);
		// The same file comes back once pm prints "Success"; otherwise ArchiveException carries
		// pm's output.
		return apk;
	}
}
