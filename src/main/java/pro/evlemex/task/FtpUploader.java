/*
 * Uploads a repository's local folder to remote storage, removes deleted apps there in delete
 * mode, and reports the outcome in a dialog. onPreExecute shows a non-cancelable horizontal
 * progress dialog. uploadFiles then runs in the background, filling errors or building a success
 * text, and onPostExecute passes that text to showResult. fileCount is reset for each phase, so
 * the bar fills once for uploads and again for removals. Confirming the success dialog saves the
 * parsed URL parts and, when storage details exist, starts a RepoUpdater for the same repo.
 */
package pro.evlemex.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;

public class FtpUploader extends AsyncTask<String, Integer, Object> {
	private MainActivity activity;
	private JSONArray repoJson;
	/**
	 * Denominator for updateProgress, set separately for the upload phase and the removal phase.
	 */
	private int fileCount = 0;
	private int repoPosition;
	private ProgressDialog progressDialog;
	private List<String> errors = new ArrayList<String>();
	private List<String> files = new ArrayList<String>();
	private List<String> removedNames;
	private Map<String, String> urlParts;
	/**
	 * Only "add" and "delete" are tested. Any other value gets the edit message and no removals.
	 */
	private String mode;

	public FtpUploader(MainActivity activity, String mode, int repoPosition, JSONArray repoJson, List<String> removedNames, List<String> files) {
		this.activity = activity;
		this.mode = mode;
		this.repoPosition = repoPosition;
		this.repoJson = repoJson;
		this.removedNames = removedNames;
		// Stored by reference, so the files.clear() in uploadFiles also empties the caller's list.
		this.files = files;
	}

	/**
	 * repoJson[0] is the remote entry and repoJson[1], when present, the storage login. Without a
	 * login the method only builds the edit text that points at the local folder. With an empty
	 * files list nothing runs, and the empty link shows no dialog.
	 */
	protected String uploadFiles(String... params) {
		String link = "";
		try {
			if (NumberUtils.size(files) > 0) {
				JSONArray remoteInfo = repoJson.getJSONArray(0);
				// The parsed domain names the local folder that mirrors the repo. urlParts is also
				// saved later by showResult.
				urlParts = HttpConnector.parseUrl(remoteInfo.getString(3) + "/");
				String localPath = activity.core.designHelper.buildPath(urlParts.get("domain"));
				if (NumberUtils.length(repoJson) > 1) {
					List<String> uploadErrors = new ArrayList<String>();
					JSONArray storageInfo = repoJson.getJSONArray(1);
					LoginManager storage = activity.core.openStorage(storageInfo);
					List<File> archives = FileUtils.listFiles(localPath, true);
					fileCount = NumberUtils.size(archives);
					int current = 0;
					// Each file is written to its path relative to the local folder. A failure is
					// recorded and the loop moves on to the next file.
					for (File apkFile : archives) {
						current++;
						publishProgress(new Integer[]{current});
						try {
							String createPath = StringUtils.relativePath(localPath, apkFile);
							storage.writeFile(apkFile, createPath);
						} catch (StorageException e) {
							uploadErrors.add(ErrorMessages.format(activity, e.getMessage() + ": " + e.getDetail()));
						}
					}
					if (mode.equals("delete")) {
						try {
							storage.writeFile(new File(localPath), localPath);
						} catch (StorageException e) {
							uploadErrors.add(ErrorMessages.format(activity, e));
						}
						// Restarting the counter makes the same dialog show removal progress from
						// zero.
						fileCount = NumberUtils.size(removedNames);
						current = 0;
						for (String appId : removedNames) {
							current++;
							publishProgress(new Integer[]{current});
							try {
								String removePath = urlParts.get("canonical") + activity.core.getAppPath(remoteInfo, params[0], appId);
								storage.remove(removePath);
							} catch (StorageException e) {
								uploadErrors.add(ErrorMessages.format(activity, e, e.getDetail()));
							}
						}
					}
					int displayText = R.string.dialog_create_repo_edit_final_ftp;
					if (mode.equals("add"))
						displayText = R.string.dialog_create_repo_add_final_ftp;
					else if (mode.equals("delete")) displayText = R.string.dialog_create_repo_delete_final_ftp;
					// Any per-item error replaces the success text with one joined message, and
					// link stays empty.
					if (NumberUtils.size(uploadErrors) > 0) {
						errors.add(activity.getString(R.string.dialog_create_repo_new_error_ftp).replace("%e", ListUtils.join(uploadErrors)));
					} else {
						// %rf is replaced before %r. Otherwise %r would match the first two
						// characters of %rf.
						link = link + activity.getString(displayText).replace("%rf", storage.getPath()).replace("%r", remoteInfo.getString(1)).replace("%f", localPath).replace("%a", ListUtils.join(files));
					}
					storage.disconnect();
				} else {
					link = link + activity.getString(R.string.dialog_create_repo_edit_final).replace("%r", remoteInfo.getString(1)).replace("%f", localPath).replace("%a", ListUtils.join(files));
				}
			}
			files.clear();
		}
		catch (MalformedURLException e1) {
			errors.add(ErrorMessages.format(activity, e1));
		}
		catch (JSONException je) {
			errors.add(ErrorMessages.format(activity, je));
		}
		catch (StorageException se) {
			errors.add(ErrorMessages.format(activity, se));
		}
		return link;
	}

	/**
	 * Errors win over the success text. With no errors and an empty link, the progress dialog just
	 * closes.
	 */
	protected void showResult(String link) {
		progressDialog.dismiss();
		if (NumberUtils.size(errors) > 0) DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, errors);
		else if (!link.equals("")) DialogHelper.showMessageDialog(
				activity,
				activity.core.designHelper.getDialogTheme(),
				R.string.title_alert,
				link,
				new DialogHelper.OneButtonListener() {

					@Override
					public void onPositive(AlertDialog dialog) {
						dialog.dismiss();
						try {
							activity.core.designHelper.saveMap(urlParts);
							if (NumberUtils.length(repoJson) > 1) {
								// An AsyncTask runs only once, so a new RepoUpdater is built for
								// the refresh.
								new RepoUpdater(activity, repoJson.getJSONArray(0), repoPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
						catch (JSONException je1) {
							DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, je1.getMessage());
						}
						catch (IOException ioe1) {
							DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, ioe1.getMessage());
						}
					}

				},
				android.R.string.ok
		);
	}

	/**
	 * values[0] is the 1-based item index published by uploadFiles.
	 */
	protected void updateProgress(Integer... values) {
		int percent = NumberUtils.percent(values[0], fileCount);
		progressDialog.setProgress(percent);
	}

	@Override
	protected Object doInBackground(String... params) {
		return uploadFiles((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity, activity.core.designHelper.getDialogTheme());
		progressDialog.setMessage(activity.getString(R.string.loading_upload_ftp));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress((Integer[]) values);
	}
}
