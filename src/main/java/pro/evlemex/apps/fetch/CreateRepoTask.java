/*
 * Builds an app repository on a background thread from the apps listed in the app-private
 * "apps.json", then reports the outcome in a dialog. onPreExecute shows a non-cancelable
 * horizontal progress dialog; doInBackground runs buildRepo, which extracts each listed app's
 * package file, copies its screenshots to remote storage or a local folder, and gathers its info;
 * onProgressUpdate turns the count of handled apps into the dialog's progress. onPostExecute hands
 * the result to showResult, which shows the collected errors or the summary text. The errors,
 * appNames, appCount and repoData fields are filled by the worker step and read by the UI-thread
 * callbacks. A RepoUpdater for the same repository starts only after the success dialog is
 * confirmed.
 */
package pro.evlemex.apps.fetch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.archive.ArchiveException;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.files.FileSystemException;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.core.AppRepository;
import pro.evlemex.task.RepoUpdater;

public class CreateRepoTask extends AsyncTask {
    private LoginManager remoteStorage;
    private ProgressDialog progressDialog;
    /**
     * Labels of the apps actually added; if it stays empty, buildRepo returns an empty string
     * without saving anything.
     */
    private List<String> appNames = new ArrayList<>();
    /**
     * Filled on the worker thread; any entry makes showResult show the error dialog instead of the
     * summary, even if some apps were added.
     */
    private List<String> errors = new ArrayList<>();
    private int repoIndex = 0;
    /**
     * Number of top-level entries in apps.json, used as the denominator for progress.
     */
    private int appCount = 0;
    /**
     * params holds the repository settings array at index 0 and, optionally, a storage catalog at
     * index 1.
     */
    private JSONArray params, repoData;
    private MainActivity activity;
    private Bundle args;

    public CreateRepoTask(MainActivity activity, Bundle args, JSONArray params, int repoIndex) {
        this.activity = activity;
        this.args = args;
        this.params = params;
        this.repoIndex = repoIndex;
    }


    /**
     * Returns the localized summary when at least one app was added, or an empty string when none
     * was or when a failure outside the per-app loop occurs.
     */
    protected String buildRepo(String... strings) {
        // Stays empty if reading the categories fails; otherwise it is replaced by readApps'
        // result, each added app's info is appended, and the whole array goes to saveApps.
        JSONArray blackList = new JSONArray();
        try {
            repoData = params.getJSONArray(0);
            // Remote storage is opened only when a second element exists; otherwise remoteStorage
            // stays null and files are written under the local repoFile instead.
            if (NumberUtils.size(params) > 1)
                remoteStorage = activity.core.openStorage(activity.core.decodeCatalog(params.getJSONArray(1)));
            JSONObject repoApps = new JSONObject(AppFiles.read(activity, "apps.json"));
            AppDataBuilder appDataBuilder = new AppDataBuilder(activity.core);
            appDataBuilder.settings = repoData;
            String comp = args.getString("comp", "");
            // A WrappedException here is ignored, so the build continues with settings left as
            // repoData, no categories and an empty blackList.
            try {
                String category = activity.core.designHelper.readText(
                        repoData.getString(3)
                                + "/categories.json", null);
                appDataBuilder.categoryEntries = new JSONArray(category);
                appDataBuilder.loadCategories();
                appDataBuilder.settings = activity.core.getBaseUrl(repoData);
                blackList = activity.core.readApps(repoData, comp);
            } catch (WrappedException ignored) {
            }
            // Index 3 of repoData is the repository URL; the parsed "domain" and "canonical" parts
            // shape every output path and image link below.
            Map<String, String> info = HttpConnector.parseUrl(repoData.getString(3) + "/");
            File repoFile = new File(activity.core.designHelper.buildPath(
                    info.get("domain")));
            appDataBuilder.meta = info;
            appCount = NumberUtils.size(repoApps);
            if (appCount > 0) {
                JSONArray appIndex = repoApps.names();
                int prog = 0;
                for (int i = 0; i < NumberUtils.size(appIndex); i++) {
                    String appName = appIndex.getString(i);
                    // An error in one app is collected and the remaining apps are still processed
                    try {
                        // appInfo and appJson point to the same JSONObject inside repoApps, so
                        // every put through either name edits that entry.
                        appDataBuilder.appInfo = appDataBuilder.appJson = repoApps.getJSONObject(appName);
                        // Empty entries and excluded packages are skipped but still count towards
                        // progress.
                        if (NumberUtils.size(appDataBuilder.appJson) > 0 &&
                                !ListUtils.contains(appName, AppRepository.excludedPackages)) {
                            appDataBuilder.appSource = activity.core.designHelper.appManager.getApp(appName);
                            // The package file is extracted into icon, and extraction messages are
                            // added to errors; the app continues only if the resulting file is
                            // non-empty.
                            final File icon = activity.core.apkFile(appName, repoData, comp, appDataBuilder.appSource.versionName);
                            errors.addAll(activity.core.designHelper.appManager.extract(
                                    appDataBuilder.appSource.applicationInfo.sourceDir, icon));
                            if (NumberUtils.fileSize(icon) > 0) {
                                appDataBuilder.appInfo.put("play", 0);
                                appDataBuilder.appInfo.put("versions", new JSONArray());
                                appDataBuilder.appJson.put("name", appName);
                                appDataBuilder.appJson.put("icon", appDataBuilder.appSource.applicationInfo.icon);
                                appDataBuilder.appJson.put("rating", new JSONArray());
                                appDataBuilder.appJson.put("title", appDataBuilder.buildTitles());
                                JSONObject developer = new JSONObject();
                                developer.put("offer", appDataBuilder.appJson.getJSONObject("developer")
                                        .getString("author"));
                                appDataBuilder.appJson.put("info", developer);
                                appDataBuilder.appJson.put("cr", "");
                                SQLiteDatabase sql =
                                        activity.core.dbHelper.getReadableDatabase();
                                JSONObject appsDb =
                                        activity.core.queryApp(sql, appName);
                                // Only apps whose database record has a positive time are added;
                                // others stay in apps.json.
                                if (activity.core.getTime(appsDb) > 0) {
                                    appDataBuilder.settings = repoData;
                                    // The first string of index 8 becomes the key under which the
                                    // screenshot list is stored.
                                    JSONArray keysBlackList = repoData.getJSONArray(8);
                                    JSONArray appKeys = appDataBuilder.appJson.names();
                                    activity.core.prepareRepo(activity, sql, repoIndex, repoData);
                                    for (int j = 0; j < NumberUtils.size(appKeys); j++) {
                                        String k = appKeys.getString(j);
                                        // Only the "images" key is rewritten; all other keys are
                                        // left as they are for fillAppInfo.
                                        switch (k) {
                                            case "images":
                                                JSONArray preList = appDataBuilder.appJson.getJSONArray(k);
                                                JSONArray images = new JSONArray();
                                                for (int im = 0; im < NumberUtils.size(preList); im++) {
                                                    File inFile = new File(preList.getString(im));

                                                    // Screenshots are renamed by position, e.g. the
                                                    // first image "/x/shot.png" becomes
                                                    // "<appPath>/screenshot-1.png".
                                                    String screenshotPath = activity.core.getAppPath(repoData, comp, appName) + "/screenshot-" +
                                                            (im + 1) + "." + FileUtils.getExtension(inFile.getPath());
                                                    if (remoteStorage != null) {
                                                        remoteStorage.writeFile(inFile, info.get("canonical") + screenshotPath);
                                                    } else
                                                        FileUtils.copyFile(inFile.getPath(), new File(repoFile + "/" + info.get("canonical") + screenshotPath));
                                                    // The stored link is protocol-relative, for example
                                                    // "//" + domain + canonical + screenshot path.
                                                    images.put("//" + info.get("domain") + info.get("canonical") + screenshotPath);
                                                }
                                                JSONObject screenshots = new JSONObject();
                                                screenshots.put(keysBlackList.getString(0), images);
                                                appDataBuilder.appJson.put(k, screenshots);
                                                break;
                                        }
                                    }
                                    appDataBuilder.fillAppInfo(appName, icon, appsDb, comp, remoteStorage, new JSONArray());
                                    blackList.put(appDataBuilder.appInfo);
                                    // Removing the added app means the apps.json rewritten later
                                    // keeps only apps that were not added.
                                    repoApps.remove(appName);
                                    appNames.add(appDataBuilder.appSource.label);
                                }
                            }
                        }
                        // Reached only when this app raised no exception, so apps that fail leave
                        // the bar short of full.
                        prog++;
                        publishProgress(new Integer[] {prog});
                    } catch (JSONException | IOException | PackageManager.NameNotFoundException | ArchiveException |
                            FileSystemException | StorageException e) {
                        // A failure in one app is recorded and the loop moves on to the next app.
                        errors.add(ErrorMessages.format(activity, e));
                    }
                }
            }

            // With no added app, neither the repository nor apps.json is saved.
            if (NumberUtils.size(appNames) <= 0)
                return "";
            activity.core.saveApps(blackList, info, repoData, comp);
            appDataBuilder.saveLists();
            // For remote storage the whole local repository folder is uploaded under the domain
            // name and then deleted locally.
            if (remoteStorage != null) {
                remoteStorage.writeFile(repoFile, info.get("domain"));
                FileUtils.delete(repoFile);
            }
            AppFiles.write(activity, repoApps, "apps.json");
            // "%rf" must be replaced before "%r", otherwise "%r" would match its first two
            // characters and leave a stray "f".
            if (remoteStorage != null)
                return activity.getString(R.string.dialog_create_repo_add_final_ftp)
                        .replace("%rf", remoteStorage.getPath())
                        .replace("%r", repoData.getString(1))
                        .replace("%f", StringUtils.toText(repoFile))
                        .replace("%a", ListUtils.join(appNames));
            else
                return activity.getString(R.string.dialog_create_repo_add_final)
                        .replace("%r", repoData.getString(1))
                        .replace("%f", StringUtils.toText(repoFile))
                        .replace("%a", ListUtils.join(appNames));

        } catch (JSONException | IOException | ArchiveSource.ArchiveWriteException | ArchiveSource.ArchiveReadException | StorageException |
                Crypto.DecryptException | OutOfMemoryWrapper e) {
            // Any failure outside the per-app loop ends the build without saving.
            errors.add(ErrorMessages.format(activity, e));
            return "";
        }
    }


    /**
     * Runs on the UI thread after buildRepo; errors take precedence over the summary text.
     */
    protected void showResult(String data) {
        progressDialog.dismiss();
        if (NumberUtils.size(errors) > 0) {
            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error,
                    ListUtils.join("\n\n", errors),
                    new DialogHelper.OneButtonListener() {
                        @Override
                        public void onPositive(AlertDialog alert) {
                            alert.dismiss();
                        }
                    }, android.R.string.ok
            );

        } else {
            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert,
                    data,
                    new DialogHelper.OneButtonListener() {
                        @Override
                        public void onPositive(AlertDialog alert) {
                            alert.dismiss();
                            // The follow-up update runs on the shared thread pool so it can
                            // overlap other tasks.
                            new RepoUpdater(activity, repoData, repoIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                        }
                    }, android.R.string.ok
            );
        }
    }

    protected void updateProgress(Integer... values) {
        // values[0] is the count of apps handled so far from publishProgress, scaled against
        // appCount.
        progressDialog.setProgress(NumberUtils.percent(values[0], appCount));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The array passed to execute must have runtime type String[], or this cast throws
        // ClassCastException.
        return buildRepo((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so progressDialog exists
        // before updateProgress and showResult use it.
        progressDialog = new ProgressDialog(activity, activity.core.designHelper.getDialogTheme());
        progressDialog.setMessage(activity.getString(R.string.loading_fetch_apps));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // publishProgress is always called with an Integer[], so this cast holds.
        updateProgress((Integer[]) values);
    }
}
