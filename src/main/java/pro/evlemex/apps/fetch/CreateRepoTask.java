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

import pro.sytelor.androdesign.Dialogs;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.andromeda.Device;
import pro.sytelor.andromeda.ErrorMessage;
import pro.sytelor.http.Http;
import pro.sytelor.storage.Storage;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ArrayTools;
import pro.sytelor.util.FileTools;
import pro.sytelor.util.PathFormat;
import pro.sytelor.util.Sizes;
import pro.sytelor.util.Urls;
import pro.sytelor.util.archive.ArchiveException;
import pro.sytelor.util.exceptions.NotFoundException;
import pro.sytelor.util.exceptions.RequestException;
import pro.sytelor.util.files.FileException;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.core.AppRepository;
import pro.evlemex.repo.LoadRepoTask;

/**
 * Builds a repository from the apps listed in apps.json on a background thread, showing a
 * horizontal progress dialog until the result or the collected errors are shown.
 */
public class CreateRepoTask extends AsyncTask {
    private Storage remoteStorage;
    private ProgressDialog progressDialog;
    private List<String> appNames = new ArrayList<>();
    private List<String> errors = new ArrayList<>();
    private int repoIndex = 0;
    private int appCount = 0;
    private JSONArray params, repoData;
    private MainActivity activity;
    private Bundle args;

    public CreateRepoTask(MainActivity activity, Bundle args, JSONArray params, int repoIndex) {
        this.activity = activity;
        this.args = args;
        this.params = params;
        this.repoIndex = repoIndex;
    }


    protected String buildRepo(String... strings) {
        JSONArray blackList = new JSONArray();
        try {
            repoData = params.getJSONArray(0);
            // The second params entry is optional. Without it remoteStorage stays null and every
            // file is written only under the local repo folder.
            if (Sizes.size(params) > 1)
                remoteStorage = activity.repository.getStorage(activity.repository.getStorageData(params.getJSONArray(1)));
            JSONObject repoApps = new JSONObject(AppFiles.read(activity, "apps.json"));
            AppDataBuilder appDataBuilder = new AppDataBuilder(activity.repository);
            appDataBuilder.repository = repoData;
            String comp = args.getString("comp", "");
            try {
                String category = activity.repository.app.download(
                        repoData.getString(3)
                                + "/categories.json", null);
                appDataBuilder.categories = new JSONArray(category);
                appDataBuilder.loadCategories();
                appDataBuilder.repoConfig = activity.repository.getRepoConfig(repoData);
                blackList = activity.repository.getRepoApps(repoData, comp);
            } catch (NotFoundException ignored) {
            }
            Map<String, String> info = Urls.parse(repoData.getString(3) + "/");
            File repoFile = new File(activity.repository.app.getPath(
                    info.get("domain")));
            appDataBuilder.urlInfo = info;
            appCount = Sizes.size(repoApps);
            if (appCount > 0) {
                JSONArray appIndex = repoApps.names();
                int prog = 0;
                for (int i = 0; i < Sizes.size(appIndex); i++) {
                    String appName = appIndex.getString(i);
                    // An error in one app is collected and the remaining apps are still processed
                    try {
                        // repoEntry and appData are one JSONObject, so a put through either name
                        // changes the same entry.
                        appDataBuilder.repoEntry = appDataBuilder.appData = repoApps.getJSONObject(appName);
                        // Apps with empty data or in the excluded package list are skipped, but
                        // still count toward progress.
                        if (Sizes.size(appDataBuilder.appData) > 0 &&
                                !ArrayTools.contains((Object) appName, (Object[]) AppRepository.excludedPackages)) {
                            appDataBuilder.packageData = activity.repository.app.packages.get(appName);
                            final File icon = activity.repository.getApkFile(appName, repoData, comp, appDataBuilder.packageData.versionName);
                            errors.addAll(activity.repository.app.packages.copyApk(
                                    appDataBuilder.packageData.applicationInfo.sourceDir, icon));
                            // The entry is filled only when the APK copy produced a non-empty
                            // file.
                            if (Sizes.size(icon) > 0) {
                                appDataBuilder.repoEntry.put("play", 0);
                                appDataBuilder.repoEntry.put("versions", new JSONArray());
                                appDataBuilder.appData.put("name", appName);
                                appDataBuilder.appData.put("icon", appDataBuilder.packageData.applicationInfo.icon);
                                appDataBuilder.appData.put("rating", new JSONArray());
                                appDataBuilder.appData.put("title", appDataBuilder.getTitle());
                                JSONObject developer = new JSONObject();
                                developer.put("offer", appDataBuilder.appData.getJSONObject("developer")
                                        .getString("author"));
                                appDataBuilder.appData.put("info", developer);
                                appDataBuilder.appData.put("cr", "");
                                SQLiteDatabase sql =
                                        activity.repository.database.getReadableDatabase();
                                JSONObject appsDb =
                                        activity.repository.getAppRecord(sql, appName);
                                // Only apps that have a database record are built, added to
                                // blackList and removed from apps.json.
                                if (activity.repository.getRecordId(appsDb) > 0) {
                                    appDataBuilder.repository = repoData;
                                    JSONArray keysBlackList = repoData.getJSONArray(8);
                                    JSONArray appKeys = appDataBuilder.appData.names();
                                    // This runs once per app that has a record, before its keys
                                    // are processed.
                                    activity.repository.prepareRepo(activity, sql, repoIndex, repoData);
                                    for (int j = 0; j < Sizes.size(appKeys); j++) {
                                        String k = appKeys.getString(j);
                                        switch (k) {
                                            case "images":
                                                JSONArray preList = appDataBuilder.appData.getJSONArray(k);
                                                JSONArray images = new JSONArray();
                                                for (int im = 0; im < Sizes.size(preList); im++) {
                                                    File inFile = new File(preList.getString(im));

                                                    String ImFile = activity.repository.getAppPath(repoData, comp, appName) + "/screenshot-" +
                                                            (im + 1) + FileTools.extension(inFile, true);
                                                    if (remoteStorage != null) {
                                                        remoteStorage.upload(inFile, info.get("canonical") + ImFile);
                                                    } else
                                                        FileTools.copy((Object) inFile, repoFile + "/" + info.get("canonical") + ImFile);
                                                    // The URL is protocol-relative, as "//" + domain +
                                                    // canonical + path, so it takes the page's scheme.
                                                    images.put("//" + info.get("domain") + info.get("canonical") + ImFile);
                                                }
                                                JSONObject obj = new JSONObject();
                                                // The screenshot list is stored under the first key
                                                // of repoData[8].
                                                obj.put(keysBlackList.getString(0), images);
                                                appDataBuilder.appData.put(k, obj);
                                                break;
                                        }
                                    }
                                    appDataBuilder.build(appName, icon, appsDb, comp, remoteStorage, new JSONArray());
                                    blackList.put(appDataBuilder.repoEntry);
                                    // The loop indexes the names() array taken before it, so
                                    // removing entries does not shift it. Removed apps are left
                                    // out of the apps.json written below.
                                    repoApps.remove(appName);
                                    appNames.add(appDataBuilder.packageData.label);
                                }
                            }
                        }
                        // Progress advances only when an app finishes without an exception, so a
                        // failed app leaves the bar short of full.
                        prog++;
                        publishProgress(new Integer[] {prog});
                    } catch (JSONException | IOException | PackageManager.NameNotFoundException | ArchiveException |
                            FileException | StorageException e) {
                        errors.add(ErrorMessage.from(activity, e));
                    }
                }
            }

            // With no app added, nothing is written and apps.json keeps every entry.
            if (Sizes.size(appNames) <= 0)
                return "";
            activity.repository.writeRepoApps(blackList, info, repoData, comp);
            appDataBuilder.save();
            // With remote storage, the local repo folder is uploaded under the domain name and
            // then deleted.
            if (remoteStorage != null) {
                remoteStorage.upload(repoFile, info.get("domain"));
                FileTools.delete(repoFile);
            }
            AppFiles.write(activity, repoApps, "apps.json");
            // "%rf" is replaced before "%r". Otherwise "%r" would match the start of "%rf" and
            // leave a stray "f".
            if (remoteStorage != null)
                return activity.getString(R.string.dialog_create_repo_add_final_ftp)
                        .replace("%rf", remoteStorage.getLocation())
                        .replace("%r", repoData.getString(1))
                        .replace("%f", PathFormat.format(repoFile))
                        .replace("%a", ArrayTools.join(appNames));
            else
                return activity.getString(R.string.dialog_create_repo_add_final)
                        .replace("%r", repoData.getString(1))
                        .replace("%f", PathFormat.format(repoFile))
                        .replace("%a", ArrayTools.join(appNames));

        } catch (JSONException | IOException | Http.ConnectionException | Http.StatusException | StorageException |
                Device.DeviceException | RequestException e) {
            errors.add(ErrorMessage.from(activity, e));
            return "";
        }
    }


    protected void showResult(String data) {
        progressDialog.dismiss();
        // Any collected error, even from a single app, replaces the success message, and the
        // repository is then not reloaded.
        if (Sizes.size(errors) > 0) {
            Dialogs.show(activity, activity.repository.app.getDialogTheme(), R.string.title_error,
                    ArrayTools.join("\n\n", errors),
                    new Dialogs.ButtonListener() {
                        @Override
                        public void onClick(AlertDialog alert) {
                            alert.dismiss();
                        }
                    }, android.R.string.ok
            );

        } else {
            Dialogs.show(activity, activity.repository.app.getDialogTheme(), R.string.title_alert,
                    data,
                    new Dialogs.ButtonListener() {
                        @Override
                        public void onClick(AlertDialog alert) {
                            alert.dismiss();
                            // The repository is reloaded only after the success dialog is
                            // dismissed.
                            new LoadRepoTask(activity, repoData, repoIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                        }
                    }, android.R.string.ok
            );
        }
    }

    protected void updateProgress(Integer... values) {
        // appCount is the number of entries in apps.json, including skipped apps.
        progressDialog.setProgress(Sizes.percent(values[0], appCount));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildRepo((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity, activity.repository.app.getDialogTheme());
        progressDialog.setMessage(activity.getString(R.string.loading_fetch_apps));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
}
