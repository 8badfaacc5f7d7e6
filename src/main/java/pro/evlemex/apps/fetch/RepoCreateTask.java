/*
 * Adds a batch of installed apps to a repository index in the background and reports the outcome
 * in a dialog. onPreExecute shows a non-cancelable horizontal progress dialog, doInBackground runs
 * createRepo, onProgressUpdate moves the bar through updateProgress, and onPostExecute hands the
 * status text to showResult. createRepo reads the repository entry and its existing index, runs
 * one Task per app name, and merges each app whose task succeeded into the index. It then saves
 * the index and, when a storage is configured, uploads a file to it. The errors and addedApps
 * lists are filled during createRepo and read afterwards by showResult to decide which dialog
 * appears.
 */
package pro.evlemex.apps.fetch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.Task;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.data.DataException;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.task.RepoUpdater;

public class RepoCreateTask extends AsyncTask<String, Integer, Object> {

    private MainActivity activity;
    private String action;
    private String group;
    /**
     * Names of the apps to process; when action is "edit" they are replaced by the keys of the
     * existing index, so an edit reprocesses every app already listed there.
     */
    private List<String> names;
    private JSONArray repoInfo;
    /**
     * Stays null unless the repository entry carries a second element describing a server; null
     * skips the upload and selects the result message without the storage path.
     */
    private LoginManager ftpStorage;
    private int repoId = -1;

    private ProgressDialog progressDialog;
    /**
     * Labels of apps merged into the index; while it is empty nothing is saved or uploaded.
     */
    private List<String> addedApps = new ArrayList<>();
    /**
     * Messages from failing steps and from task callbacks; any entry makes showResult show the
     * error dialog instead of the status message.
     */
    private List<String> errors = new ArrayList<>();
    /**
     * Number of names, used as the denominator of the progress percentage.
     */
    private int total = 0;

    public RepoCreateTask(MainActivity activity, String action, List<String> names, int repoId, String group) {
        this.activity = activity;
        this.action = action;
        this.names = names;
        this.repoId = repoId;
        this.group = group;
    }

    /**
     * Returns the result message, or an empty string when an exception from the outer try aborts
     * the run; in that case the formatted exception is in errors.
     */
    protected String createRepo(String... params) {
        String status = "";
        JSONObject repoJson = new JSONObject();

        try {
            JSONArray repo = activity.core.getRepo(repoId);
            repoInfo = repo.getJSONArray(0);

            // Read failures from readData are ignored and leave repoJson as an empty object, so a
            // repository without a readable index starts from an empty one.
            try {
                repoJson = activity.core.readData(repoInfo, group);
            } catch (WrappedException e) {} catch (OutOfMemoryWrapper e) {}

            Map<String, String> url = HttpConnector.parseUrl(repoInfo.getString(3) + "/");

            File ftpResponseFile = new File(activity.core.designHelper.buildPath(new String[] {
                    url.get("domain")
            }));

            // Element 0 of the repository entry holds its settings; an optional element 1 is
            // decoded into a server description used to open the upload storage.
            if(NumberUtils.length(repo) > 1) {
                JSONArray server = activity.core.decodeCatalog(repo.getJSONArray(1));
                ftpStorage = activity.core.openStorage(server);
                repoInfo = repo.getJSONArray(0);
            }

            if(action.equals("edit")) {
                names = ListUtils.toStringList(repoJson.names());
            }

            total = NumberUtils.size(names);

            // One Task is reused for all apps: each loop pass resets its app, directories, target
            // and listener before running it, and it is closed once after the loop.
            Task task = activity.core.createTask("");
            String localBasePath = activity.core.designHelper.buildPath(url.get("domain") + url.get("canonical"));

            int i = 0;

            for(String name : names) {
                try {
                    JSONObject appData = new JSONObject();

                    String repoPath;

                    AppInfo file = activity.core.designHelper.appManager.getApp(name);

                    // The field keys listed in element 8 of the settings are copied from the app
                    // info into appData, which becomes the third entry of the author array.
                    JSONArray logins = repoInfo.getJSONArray(8);

                    for(int j = 0; j < NumberUtils.length(logins); j++) {
                        String key = logins.getString(j);
                        appData.put(key, file.get(key));
                    }

                    // author holds a timestamp from loadDates, then true, then appData; its
                    // timestamp also becomes part of the target file name built below.
                    JSONArray author = new JSONArray();
                    author.put(activity.core.designHelper.loadDates().getLong(1));
                    author.put(true);
                    author.put(appData);

                    task.setApp(file);

                    repoPath = activity.core.getAppPath(repoInfo, group, name, false);

                    task.setWorkDir(localBasePath + repoPath);
                    task.setOutputDir(localBasePath + repoPath);
                    task.setTarget(localBasePath + activity.core.designHelper.buildFileName(repoPath + name, name, String.valueOf(author.getLong(0))));
                    task.prepare();
                    // The counter rises before the task runs, so progress reflects apps started
                    // rather than finished; with 4 names the bar reaches 50 % as the second task
                    // begins.
                    i += 1;

                    publishProgress(new Integer[] { i });

                    // A fresh listener is installed on each pass; both failure callbacks append to
                    // errors, and onError also shows the message as a toast.
                    task.setListener(new Task.Listener() {
                        @Override
                        public void onStart() {}

                        @Override
                        public void onTransfer(String mess, long progress, long total) {}

                        @Override
                        public void onProgress(String file, int percent) {}

                        @Override
                        public void onFailure(String mess) {
                            errors.add(mess);
                        }

                        @Override
                        public void onError(String mess) {
                            IntentExtras.showToast(activity, mess);
                            errors.add(mess);
                        }
                    });

                    // The error count is taken before run and compared after it; if it is 2 before
                    // and 3 after, this app's task failed and the app is left out.
                    int failures = NumberUtils.size(errors);
                    task.run();

                    // Only an app whose own task reported no error is added to the index.
                    if(NumberUtils.size(errors) == failures) {
                        repoJson = activity.core.designHelper.addToRepo(task, name, repoJson, author, ftpStorage,
                                false, repoInfo.getInt(7), url.get("canonical") + repoPath + name);
                        addedApps.add(file.label);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // These per-app catches record the problem and let the loop continue, so a
                    // missing package or a failing task does not stop the remaining apps.
                    errors.add(ErrorMessages.format(activity, e));
                } catch (DataException e) {
                    errors.add(ErrorMessages.format(activity, e));
                } catch (Task.TaskException e) {
                    errors.add(ErrorMessages.format(activity, e));
                }
            }

            task.close();

            // The index is saved, and the storage written, only when at least one app was merged.
            if(NumberUtils.size(addedApps) > 0) {
                activity.core.saveData(repoJson, url, repoInfo, group);

                if(ftpStorage != null) {
                    ftpStorage.writeFile(ftpResponseFile, url.get("domain"));
                    // The local file is removed once it has been written to the storage.
                    FileUtils.delete(ftpResponseFile);
                }
            }

            String resultMessage;

            // "%rf" must be replaced before "%r"; replacing "%r" first would turn every "%rf" into
            // the repository name followed by a stray "f".
            if(ftpStorage != null) {
                resultMessage = activity.getString(R.string.dialog_create_repo_add_final_ftp)
                        .replace("%rf", ftpStorage.getPath())
                        .replace("%r", repoInfo.getString(1))
                        .replace("%f", StringUtils.toText(ftpResponseFile))
                        .replace("%a", ListUtils.join(addedApps));
            } else {
                resultMessage = activity.getString(R.string.dialog_create_repo_add_final)
                        .replace("%r", repoInfo.getString(1))
                        .replace("%f", StringUtils.toText(ftpResponseFile))
                        .replace("%a", ListUtils.join(addedApps));
            }

            status += resultMessage;
        } catch (JSONException e) {
            errors.add(ErrorMessages.format(activity, e));
        } catch (IOException e) {
            errors.add(ErrorMessages.format(activity, e));
        } catch (ArchiveSource.ArchiveWriteException e) {
            errors.add(ErrorMessages.format(activity, e));
        } catch (Crypto.DecryptException e) {
            errors.add(ErrorMessages.format(activity, e));
        } catch (StorageException e) {
            errors.add(ErrorMessages.format(activity, e));
        } catch (Task.TaskException e) {
            errors.add(ErrorMessages.format(activity, e));
        } catch (ArchiveSource.ArchiveReadException e) {
            errors.add(ErrorMessages.format(activity, e));
        }

        return status;
    }

    /**
     * Shows all collected errors joined by blank lines, or, when none were collected, the status
     * message. Only the second path starts a RepoUpdater for the same repository after the user
     * confirms, so a run where some apps were added but one failed shows only the errors and
     * starts no update.
     */
    protected void showResult(String status) {
        progressDialog.dismiss();

        if (NumberUtils.size(errors) > 0) {
            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error,
                    ListUtils.join("\n\n", errors), new DialogHelper.OneButtonListener() {
                @Override
                public void onPositive(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                }
            }, android.R.string.ok);
        } else {
            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, status,
                    new DialogHelper.OneButtonListener() {
                        @Override
                        public void onPositive(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                            new RepoUpdater(activity, repoInfo, repoId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                        }
                    }, android.R.string.ok);
        }
    }

    protected void updateProgress(Integer... progress) {
        // Converts the one-based counter into a percentage of total through NumberUtils.percent.
        progressDialog.setProgress(NumberUtils.percent(progress[0], total));
    }

    @Override
    protected Object doInBackground(String... params) {
        return createRepo((String[]) params);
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

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress((Integer[]) progress);
    }
}
