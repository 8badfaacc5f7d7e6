/*
 * Refreshes one repository's local catalog from its remote index and reports the result. After the
 * network checks, importCatalogs opens the writable database and sets up a RepoSync. For each
 * component listed in repo field 5, it imports either app details or version lists, depending on
 * the type in field 4. Problems go to errors and network refusals to alerts. showUpdateResult
 * picks a dialog in that priority, and alerts offer a retry. The version ids passed in are
 * returned unchanged and decide whether confirming opens the install screen.
 */
package pro.evlemex.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.activity.ReposAppsActivity;

public class RepoUpdater extends AsyncTask<Integer, Integer, Integer[]> {
	private MainActivity activity;
	private JSONArray repoJson;
	private ProgressDialog progressDialog;
	private List<String> alerts = new ArrayList<String>();
	private List<String> errors = new ArrayList<String>();
	private int repoPosition;
	/**
	 * Item count of the component being imported, and also that component's progress maximum.
	 */
	private int count;
	/**
	 * Set in importCatalogs. showUpdateResult reads its appTitles only when errors and alerts are
	 * both empty, which means the writer was created.
	 */
	private RepoSync writer;

	public RepoUpdater(MainActivity activity, JSONArray repoJson, int repoPosition) {
		this.activity = activity;
		this.repoJson = repoJson;
		this.repoPosition = repoPosition;
	}

	protected Integer[] importCatalogs(Integer... versionIds) {
		if (activity.core.designHelper.isOnline()) {
			if (activity.core.designHelper.isNetworkAllowed()) {
				SQLiteDatabase database;
				try {
					database = activity.core.dbHelper.getWritableDatabase();
					writer = new RepoSync(activity.core, database);
					writer.repoInfo = repoJson;
					writer.repoId = repoPosition;
					String[] sources = activity.core.designHelper.splitComponents(repoJson.getString(5));
					// Import needs a valid repo, a non-empty base URL at field 3 and at least one
					// component. Otherwise nothing is written.
					if (activity.core.hasValidRepo(repoJson) && !HttpConnector.isEmptyUrl(repoJson.getString(3)) && NumberUtils.length(sources) > 0) {
						writer.loadState();
						String type = repoJson.getString(4);
						for (String json : sources) {
							try {
								// Types other than apps and data match no case, so their
								// components are passed over.
								switch (type) {
									case "apps": {
										JSONArray apps = activity.core.readApps(repoJson, json);
										count = NumberUtils.length(apps);
										// The maximum is reset per component, and current restarts
										// at 0, so the bar refills for each one.
										progressDialog.setMax(count);
										int current = 0;
										for (int k = 0; k < count; k++) {
											current++;
											publishProgress(current);
											JSONObject base = apps.getJSONObject(k);
											writer.insertAppDetails(base, k, json);
										}
										break;
									}
									case "data": {
										JSONObject dataIndex = activity.core.readData(repoJson, json);
										count = NumberUtils.length(dataIndex);
										progressDialog.setMax(count);
										JSONArray apkNames = dataIndex.names();
										// names() returns null for an empty object, and such a
										// component then adds nothing.
										if (apkNames != null) {
											int current = 0;
											for (int i = 0; i < count; i++) {
												current++;
												publishProgress(current);
												String instances = apkNames.getString(i);
												JSONArray inst = dataIndex.getJSONArray(instances);
												writer.insertAppVersions(inst, instances, json);
											}
										}
										break;
									}
								}
							} catch (OutOfMemoryWrapper oom) {
								// An out-of-memory failure is reported and the loop goes on. Other
								// wrapped exceptions skip the component without a message.
								errors.add(ErrorMessages.format(activity, oom));
							} catch (WrappedException e) {
								continue;
							}
						}
						// Reached only if no IO, JSON or archive error left the loop. Such an
						// error ends all remaining components and skips this call.
						writer.removeStaleApps();
					}
				} catch (IOException e) {
					errors.add(e.toString());
				} catch (JSONException je) {
					errors.add(je.toString());
				} catch (ArchiveSource.ArchiveReadException are) {
					errors.add(are.toString());
				}
			}
			else {
				alerts.add(activity.getString(R.string.alert_error_only_wifi));
			}
		}
		else {
			alerts.add(activity.getString(R.string.alert_error_nointernet));
		}
		return versionIds;
	}

	protected void showProgress(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	/**
	 * Picks one dialog: errors first, then network alerts with a repeat button, then the list of
	 * updated titles, and otherwise a no-updates notice.
	 */
	protected void showUpdateResult(final Integer[] versionIds) {
		progressDialog.dismiss();
		if (NumberUtils.size(errors) > 0)
			DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, ErrorMessages.format(activity, errors));
		else if (NumberUtils.size(alerts) > 0)
			DialogHelper.showMessageDialog(
					activity,
					activity.core.designHelper.getDialogTheme(),
					R.string.title_alert,
					alerts,
					new DialogHelper.TwoButtonListener() {
						@Override
						public void onPositive(AlertDialog dialog) {
							dialog.dismiss();
							// A fresh task is needed because an AsyncTask executes only once. It
							// gets the same version ids.
							new RepoUpdater(activity, repoJson, repoPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, versionIds);
						}

						@Override
						public void onNegative(AlertDialog dialog) {
							dialog.dismiss();
						}
					},
					R.string.repeat,
					R.string.button_close
			);
		else if (NumberUtils.size(writer.appTitles) > 0) try {
			final String message = activity.getString(R.string.dialog_update_catalogs_success).replace("%r", repoJson.getString(1)).replace("%a", ListUtils.join(writer.appTitles));
			DialogHelper.showMessageDialog(
					activity,
					activity.core.designHelper.getDialogTheme(),
					R.string.title_alert,
					message,
					new DialogHelper.OneButtonListener() {

						@Override
						public void onPositive(AlertDialog dialog) {
							dialog.dismiss();
							// An empty array or a first id of 0 opens the app list for installing.
							// For example, FtpUploader starts this task with no parameters, so the
							// array is empty and the list opens.
							if (NumberUtils.length(versionIds) == 0 || versionIds[0] == 0) {
								Intent install_activity1 = new Intent(activity, ReposAppsActivity.class);
								install_activity1.putExtra("action", "apps_install");
								activity.startActivity(install_activity1);
							}
						}

					},
					android.R.string.ok
			);
		} catch (JSONException je1) {
			DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, je1.getMessage());
		} else DialogHelper.showMessageDialog(
				activity,
				activity.core.designHelper.getDialogTheme(),
				R.string.title_alert,
				activity.getString(R.string.mess_dialog_update_apps_no).replace("%r", repoJson.optString(1)),
				new DialogHelper.OneButtonListener() {

					@Override
					public void onPositive(AlertDialog dialog) {
						dialog.dismiss();
						if (NumberUtils.length(versionIds) == 0 || versionIds[0] == 0) {
							Intent intent = new Intent(activity, ReposAppsActivity.class);
							intent.putExtra("action", "apps_install");
							activity.startActivity(intent);
						}
					}

				},
				android.R.string.ok
		);
	}

	@Override
	protected Integer[] doInBackground(Integer... params) {
		return importCatalogs(params);
	}

	@Override
	protected void onPostExecute(Integer[] result) {
		showUpdateResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity, activity.core.designHelper.getDialogTheme());
		progressDialog.setMessage(activity.getString(R.string.loading_update_repo).replace("%t", repoJson.optString(1)));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		// Max starts at 0 and is set once a component's item count is known.
		progressDialog.setMax(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		showProgress(values);
	}
}
