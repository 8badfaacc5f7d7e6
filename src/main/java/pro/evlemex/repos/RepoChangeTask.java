/*
 * Saves a changed repository configuration in the background and then reacts on the UI.
 * onPreExecute shows a non-cancelable progress dialog, applyChanges writes repoData to the
 * configuration file and returns any error messages, and showResult dismisses the dialog. Unless
 * the action is change_status, showResult then either opens the repository screen with a toast
 * matching the action or shows the errors.
 */
package pro.evlemex.repos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pro.sytelor.androdesign.AppCore;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.activity.ReposActivity;

public class RepoChangeTask extends AsyncTask<String, Void, Object> {

    private MainActivity activity;
    private String action;
    private String area;
    private JSONArray repoData;

    private ProgressDialog progressDialog;

    public RepoChangeTask(MainActivity activity, String action, String area, JSONArray repoData) {
        this.action = action;
        this.area = area;
        this.repoData = repoData;
        this.activity = activity;
    }

    /**
     * Returns an empty list on success, or one formatted message when the write throws
     * IOException.
     */
    protected List<String> applyChanges(String... params) {
        List<String> errors = new ArrayList<>();

        try {
            AppFiles.write(activity, repoData, AppCore.configFile);
        } catch (IOException e) {
            errors.add(ErrorMessages.format(activity, e));
        }

        return errors;
    }

    protected void showResult(List<String> errors) {
        progressDialog.dismiss();

        // For change_status nothing is shown after the dialog closes, whether or not the write
        // failed.
        if(!action.equals("change_status")) {
            if (NumberUtils.size(errors) == 0) {
                // The repository screen is reopened with the area extra; an action not listed
                // below opens it without a toast.
                Intent intent = new Intent(activity, ReposActivity.class);
                intent.putExtra("area", area);
                activity.startActivity(intent);

                switch (action) {
                    case "add":
                        IntentExtras.showToast(activity, R.string.mess_add_repo_success); break;
                    case "add_catalog":
                        IntentExtras.showToast(activity, R.string.mess_add_repos_success); break;
                    case "edit":
                        IntentExtras.showToast(activity, R.string.mess_edit_repo_success); break;
                    case "copy":
                        IntentExtras.showToast(activity, R.string.mess_copy_repo_success); break;
                    case "delete":
                        IntentExtras.showToast(activity, R.string.mess_del_repo_success); break;
                }
            } else {
                activity.core.designHelper.showErrors(activity, errors);
            }
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        return applyChanges((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((List<String>) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        super.onPreExecute();
    }
}
