/*
 * Downloads the APK of one app version shown in a versions list row, then hands it to the
 * installer while keeping that row's views up to date. The task is built from the adapter and a
 * row position, and runs downloadInBackground off the UI thread with the app id as its first
 * parameter. It either reuses an APK already on disk or starts a WebUtils.DownloadTask whose
 * listener drives the row's progress bar. downloadApk passes the file to AppsService,
 * finishInstall records the install, and each caught failure goes through showError.
 */
package pro.evlemex.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.AppsService;
import pro.sytelor.andromeda.WebUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.adapters.AppVersionsAdapter;
import pro.evlemex.adapters.AppVersionsAdapter.VersionHolder;

public class AppDownloader extends AsyncTask<String, Void, Object> {

	private AppVersionsAdapter adapter;
	private VersionHolder viewHolder;
	private int position;
	private JSONObject appJson;
	/**
	 * Set from the first task parameter in downloadInBackground. The UI callbacks and
	 * finishInstall read it later, so they depend on the background pass having run first.
	 */
	private String appId;
	private File apkFile;

	/**
	 * Captures the row's view holder and its version JSON at construction, so every later callback
	 * updates this one row by position.
	 */
	public AppDownloader(AppVersionsAdapter adapter, int position) throws JSONException {
		this.adapter = adapter;
		this.position = position;
		this.viewHolder = adapter.holders.get(position);
		this.appJson = adapter.versions.getJSONObject(position);
	}

	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finishInstall();
		}
	}

	/**
	 * Runs on the UI thread because it touches the row's views. It marks the app installed, then
	 * restores the row and swaps in a start button. If any step throws, showError brings back the
	 * install button instead.
	 */
	private void finishInstall() {
		adapter.activity.runOnUiThread(new Runnable() {

			public void run() {
				try {
					adapter.activity.core.addInstalled(adapter.activity.database, appId);
					if (adapter.activity.core.designHelper.prefs.getBoolean("delete_installed", adapter.activity.core.defaultEnabled)) FileUtils.delete(apkFile);
					resetRow();
					viewHolder.whatsNewText.setText(adapter.formatWhatsNew(position));
					adapter.bindStartButton(appId, position);
				}
				catch (JSONException e1) {
					showError(e1.getMessage());
				}
				catch (IOException ioe1) {
					showError(ioe1.getMessage());
				}
				catch (PackageManager.NameNotFoundException e1) {
					showError(e1.getMessage());
				}
			}

		});
	}

	/**
	 * Shared failure path: it restores the row, shows the message in place of the what's-new text
	 * and rebinds the install button so the user can try again.
	 */
	private void showError(final String message) {
		adapter.activity.runOnUiThread(new Runnable() {
			public void run() {
				resetRow();
				viewHolder.whatsNewText.setText(message);
				adapter.bindInstallButton(appId, position);
				}
			});
	}

	/**
	 * A non-empty list from AppsService is treated as done, and finishInstall runs at once. Any
	 * other result leaves completion to the DownloadReceiver, whose onReceive calls the same
	 * method.
	 */
	private void downloadApk() {
		try {
			List<File> apks = AppsService.download(adapter.activity, apkFile, adapter.activity.core.designHelper.hasRoot, new DownloadReceiver());
			if (NumberUtils.size(apks) > 0) {
				finishInstall();
			}
		}
		catch (AppsService.ServiceException ex) {
			final AppsService.ServiceException fex = ex;
			adapter.activity.runOnUiThread(new Runnable() {

				public void run() {
					showError(fex.getMessage());
				}

			});
		}
	}

	/**
	 * Undoes what onPreExecute set: it re-enables the button, restores the stored size label and
	 * hides the bar.
	 */
	private void resetRow() {
		viewHolder.actionButton.setEnabled(true);
		viewHolder.sizeText.setText(adapter.sizes.get(position));
		viewHolder.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Always returns null, because results reach the UI only through the listener, the receiver
	 * and showError.
	 */
	public Void downloadInBackground(String... params) {
		appId = params[0];

		apkFile = new File(adapter.activity.core.designHelper.buildPath("apps"), adapter.activity.core.getVersionFile(appId, appJson.optString("version")));

		// A missing or zero-length file is fetched again. Any other existing file at the version
		// path goes straight to installation.
		if (!apkFile.exists() || NumberUtils.fileSize(apkFile) == 0) {
			String errorMessage;
			if (adapter.activity.core.designHelper.isOnline()) {
				if (adapter.activity.core.designHelper.isNetworkAllowed()) {
					try {
							String baseUrl = adapter.activity.repoInfo.getString(3);
							String appPath = adapter.activity.core.getAppPath(adapter.activity.repoInfo, adapter.activity.comp, appId);
							String versionPath = adapter.activity.core.getVersionFile(appId, appJson.getString("version"));
							// Built from the repo base at repoInfo index 3, the app's path for
							// component comp, a slash and the version file name.
							String fullUrl = baseUrl + appPath + "/" + versionPath;
							HttpConnector.ProgressListener listener = new HttpConnector.ProgressListener() {
								@Override
								public void onError(final int code, final String message) {
									adapter.activity.runOnUiThread(new Runnable() {
										public void run() {
											showError(code + " " + message);
										}
									});
								}

								@Override
								public void onStart(long length) {
									adapter.activity.runOnUiThread(new Runnable() {
										public void run() {
											viewHolder.progressBar.setIndeterminate(false);
										}
									});
								}

								@Override
								public void onProgress(final long current, final long length) {
									adapter.activity.runOnUiThread(new Runnable() {
										public void run() {
											viewHolder.progressBar.setProgress((int) NumberUtils.percent(current, length));
											String downloaded = FileUtils.formatSize(current, "kb");
											String totalSize = FileUtils.formatSize(length, "kb");
											viewHolder.sizeText.setText(downloaded + " kb / " + totalSize + " kb");
										}
									});
								}

								@Override
								public void onComplete(final int responseCode, final String newEtag) {
									adapter.activity.runOnUiThread(new Runnable() {
										public void run() {
											viewHolder.progressBar.setIndeterminate(true);
											viewHolder.sizeText.setText(adapter.sizes.get(position));
										}
									});
									downloadApk();
								}
							};
							long fileSize = appJson.getLong("size");
							WebUtils.DownloadTask downloadTask = new WebUtils.DownloadTask(listener, fileSize, 5 * 60 * 1000);
							downloadTask.execute(fullUrl, apkFile.getAbsolutePath(), adapter.activity.core.designHelper.userAgent);
							// Returning here skips showError below, and the DownloadTask carries
							// on through the listener.
							return null;
					} catch (JSONException e) {
						errorMessage = e.getMessage();
					}
				}
				else {
					errorMessage = adapter.activity.getString(R.string.alert_error_only_wifi);
				}
			}
			else {
				errorMessage = adapter.activity.getString(R.string.alert_error_nointernet);
			}
			showError(errorMessage);
		}
		else {
			downloadApk();
		}
		return null;
	}

	/**
	 * Clears the old text, disables the button and shows an indeterminate bar. The bar stays
	 * indeterminate until onStart switches it to determinate.
	 */
	@Override
	public void onPreExecute() {
		viewHolder.whatsNewText.setText("");
		viewHolder.actionButton.setEnabled(false);
		viewHolder.progressBar.setVisibility(View.VISIBLE);
		viewHolder.progressBar.setIndeterminate(true);
	}

	@Override
	public Object doInBackground(String... params) {
		return downloadInBackground((String[]) params);
	}
}
