/*
 * Checks one repository's apps for updates off the UI thread, then reports and may upload.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground runs fetchUpdates,
 * which posts a notification, decodes entry 1 in a copy of the apps array, runs UpdateChecker and
 * turns its pending and skipped lists into messages. onPostExecute passes those messages to
 * showResult, which reads the errors list that fetchUpdates filled, shows errors or messages, and
 * may start FtpUploader in edit mode with the decoded copy.
 */
package pro.evlemex.apps.fetch;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.task.FtpUploader;
import pro.evlemex.task.UpdateChecker;

public class AppsUpdateTask extends AsyncTask<String, Void, Object> {
    private MainActivity activity;
    private ProgressDialog progressDialog;
    private NotificationManager notificationManager;
    private List<String> permissions = new ArrayList<>();
    private List<String> categories = new ArrayList<>();
    /**
     * Entry 0 of the apps array; its slot 1 is shown in the notification and replaces %r in the
     * no-updates message.
     */
    private JSONArray repoInfo;
    private JSONArray appsArray;
    /**
     * Passed unchanged to FtpUploader.
     */
    private int updateMode;
    private List<String> errors = new ArrayList<>();

    public AppsUpdateTask(MainActivity activity, int updateMode, JSONArray appsArray) {
        this.activity = activity;
        this.appsArray = appsArray;
        this.updateMode = updateMode;
    }

    protected List<String> fetchUpdates(String... params) {
        List<String> mess = new ArrayList<>();
        UpdateChecker updateChecker = new UpdateChecker(activity.core);
        List<String> updates = updateChecker.updates;
        // categories is the list object updateChecker.updates holds at this point; showResult
        // treats an empty categories list as no updates found.
        categories = updates;
        try {
            repoInfo = appsArray.getJSONArray(0);
            Notification.Builder builder = activity.core.buildNotification(R.string.notification_title_repos_update, repoInfo.getString(1), true);
            notificationManager = IntentExtras.showNotification(activity, builder);
            // Entry 1 is optional; when it exists it is replaced with its decoded form in a copy,
            // so the later upload receives the decoded entry and the kept one stays encrypted.
            appsArray = new JSONArray(appsArray.toString());
            if (NumberUtils.length(appsArray) > 1) {
                JSONArray fastAccess = activity.core.decodeCatalog(appsArray.getJSONArray(1));
                appsArray.put(1, fastAccess);
            }
            updateChecker.checkForUpdates(appsArray);
            if (NumberUtils.size(updateChecker.pending) > 0) {
                // %t becomes the joined pending names and %d the data directory path.
                mess.add(activity.getString(R.string.dialog_fetch_apps_error).replace("%t", ListUtils.join(updateChecker.pending)).replace("%d", activity.core.designHelper.getDataDir()));
            }
            if (NumberUtils.size(updateChecker.skipped) > 0) {
                mess.add(activity.getString(R.string.dialog_fetch_apps_play_error).replace("%t", ListUtils.join(updateChecker.skipped)));
            }
        } catch (JSONException | Crypto.DecryptException e) {
            errors.add(ErrorMessages.format(activity, e));
        }
        errors.addAll(updateChecker.errors);
        return mess;
    }

    protected void showResult(List<String> mess) {
        try {
            // The manager is null when fetchUpdates failed before posting, so nothing is cancelled
            // then.
            if (notificationManager != null) notificationManager.cancel(1);
            // Order of outcomes: any error shows only the error dialog; otherwise messages show an
            // alert whose OK button starts the upload; otherwise the upload starts at once, or a
            // no-updates notice appears when categories is empty.
            if (NumberUtils.size(errors) > 0) {
                DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, errors);
            } else if (NumberUtils.size(mess) > 0) {
                DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, ListUtils.join("\n\n", mess), new DialogHelper.OneButtonListener() {
                    @Override
                    public void onPositive(AlertDialog dialog) {
                        dialog.dismiss();
                        if (!activity.core.designHelper.uploadDisabled) {
                            // Upload is skipped while uploadDisabled is set; the uploader receives
                            // the copy with decoded entry 1.
                            new FtpUploader(activity, "edit", updateMode, appsArray, permissions, categories).execute(new String[0]);
                        }
                    }
                }, android.R.string.ok);
            } else {
                if (NumberUtils.size(categories) == 0) {
                    activity.core.showMessage(activity, R.string.title_alert, activity.getString(R.string.mess_dialog_update_apps_no).replace("%r", repoInfo.getString(1)));
                } else if (!activity.core.designHelper.uploadDisabled) {
                    new FtpUploader(activity, "edit", updateMode, appsArray, permissions, categories).execute(new String[0]);
                }
            }
        } catch (JSONException e) {
            activity.core.showMessage(activity, R.string.title_error, ErrorMessages.format(activity, e));
        }
        // Runs after every branch, including the JSONException one, so the dialog from
        // onPreExecute always closes.
        progressDialog.dismiss();
    }

    @Override
    protected Object doInBackground(String... params) {
        return fetchUpdates((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((List<String>) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading_update_apps));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
