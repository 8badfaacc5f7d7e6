/*
 * Copies the APK of each listed package into a directory as a background task and reports the
 * outcome in a dialog. onPreExecute shows a horizontal progress dialog. doInBackground runs
 * copyApks, which publishes a 1-based counter per package; onProgressUpdate turns it into a
 * percentage of total. onPostExecute hands the successful labels to showResult, which picks a
 * message and, once the user confirms, deletes the shared copies. failedNames and errors are
 * filled on the worker thread and read and cleared on the UI thread.
 */
package pro.evlemex.apps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.archive.ArchiveException;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;

public class AppsExportTask extends AsyncTask<String, Integer, Object> {

    private MainActivity activity;
    private String action;
    private String directory;
    private List<String> packageNames = new ArrayList<>();
    /**
     * Labels of apps whose extracted file ended up empty or missing; these take priority in the
     * share message.
     */
    private List<String> failedNames = new ArrayList<>();
    private List<String> errors = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Number of packages, set in copyApks before any progress is published and used as the
     * percentage denominator.
     */
    private int total = 0;

    AppsExportTask(MainActivity activity, String action, String path, List<String> packageNames) {
        this.activity = activity;
        this.action = action;
        this.directory = path;
        this.packageNames = packageNames;
    }

    protected List<String> copyApks(String... parameters) {
        List<String> successNames = new ArrayList<>();
        File destinationFile;
        AppInfo appData;
        // total has to be set before the first publishProgress, or updateProgress would compute
        // against zero.
        total = NumberUtils.size(packageNames);
        try {
            // The target directory is created only when sharing; a failure is recorded and the
            // loop still tries every package.
            if (action.equals("share")) FileUtils.makeDirs(directory);
        } catch (IOException e) {
            errors.add(ErrorMessages.format(activity, e));
        }
        int counter = 0;
        for (String packageName : packageNames) {
            counter++;
            // The counter is 1-based, so the third of four packages publishes 3.
            publishProgress(counter);
            try {
                appData = activity.core.designHelper.appManager.getApp(packageName);
                // The copy is named after the app label, not the package name; showResult rebuilds
                // this same path when deleting.
                destinationFile = new File(directory, appData.label + ".apk");
                // extract returns a list of error messages, which are accumulated rather than
                // thrown.
                errors.addAll(activity.core.designHelper.appManager.extract(appData.applicationInfo.sourceDir, destinationFile));
                // Success is judged only by a non-zero file size, so an extraction that left an
                // empty file counts as failed.
                if (NumberUtils.fileSize(destinationFile) > 0) {
                    if (action.equals("share")) IntentExtras.shareFile(activity, destinationFile, activity.getString(R.string.title_share).replace("%t", appData.label));
                    successNames.add(appData.label);
                } else failedNames.add(appData.label);
            } catch (PackageManager.NameNotFoundException | ArchiveException e) {
                errors.add(ErrorMessages.format(activity, e));
            }
        }
        return successNames;
    }

    protected void showResult(final List<String> successNames) {
        progressDialog.dismiss();
        String message = "";
        if (action.equals("share")) {
            // Failed labels win over general errors, which win over the success list; for any
            // action other than "share" the message stays empty.
            if (NumberUtils.size(failedNames) > 0) message = activity.getString(R.string.dialog_apps_share_error_titles).replace("%a", ListUtils.join(failedNames)).replace("%d", directory);
            else if (NumberUtils.size(errors) > 0) message = activity.getString(R.string.dialog_apps_share_error).replace("%e", ListUtils.join(errors)).replace("%d", directory);
            else message = activity.getString(R.string.dialog_apps_share).replace("%a", ListUtils.join(successNames));
        }
        DialogHelper.showMessageDialog(
                activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, message, new DialogHelper.OneButtonListener() {
                    @Override
                    public void onPositive(AlertDialog alert) {
                        alert.dismiss();
                        // Runs only after the user confirms, so the shared files remain in place
                        // while the message is shown.
                        if (action.equals("share")) {
                            for (String label : successNames) {
                                try {
                                    FileUtils.delete(directory + "/" + label + ".apk");
                                } catch (IOException e) {
                                    errors.add(ErrorMessages.format(activity, e));
                                }
                            }
                        }
                        // Any deletion errors collected in the loop above are shown in a second
                        // dialog.
                        if (NumberUtils.size(errors) > 0) {
                            DialogHelper.showMessageDialog(
                                    activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, errors, new DialogHelper.OneButtonListener() {
                                        @Override
                                        public void onPositive(AlertDialog alert) {
                                            alert.dismiss();
                                        }
                                    },
                                    android.R.string.ok);
                        }
                    }
                },
                android.R.string.ok);
        // Resets the lists once the message has been built.
        errors.clear();
        failedNames.clear();
    }

    protected void updateProgress(Integer... values) {
        // Converts the published count into a share of total through NumberUtils.percent.
        progressDialog.setProgress(NumberUtils.percent(values[0], total));
    }

    @Override
    protected Object doInBackground(String... parameters) {
        return copyApks((String[]) parameters);
    }

    @Override
    protected void onPostExecute(Object data) {
        showResult((List<String>) data);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity, activity.core.designHelper.getDialogTheme());
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // No cancel listener is set, so backing out of the dialog only hides it and the copying
        // continues.
        progressDialog.setCancelable(true);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress((Integer[]) values);
    }
}
