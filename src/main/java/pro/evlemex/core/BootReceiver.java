/*
 * Reacts to a broadcast by building AppRepository and, per feature flag, arming backup restore and
 * scheduling two repeating services. With backups on, it registers a receiver that waits for the
 * next connectivity change and then, if the network is allowed, runs BackupRestoreTask. That task
 * reads the backup index from storage and processes each entry whose slot 1 flag is false,
 * uploading and deleting the local file unless keepLocal is set. After each name it writes the
 * index both locally and to storage. Alarms for RepoAppsUpdateService and BackupsService start
 * from times stored in preferences.
 */
package pro.evlemex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.Paths;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.Task;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.util.files.FileSystemException;
import pro.evlemex.services.BackupsService;
import pro.evlemex.services.RepoAppsUpdateService;

public class BootReceiver extends BroadcastReceiver {
    private AppRepository core;

    @Override
    public void onReceive(Context context, Intent intent) {
        core = new AppRepository(context);
        if (core.features.get(AppSections.Section.BACKUPS)) {
            IntentFilter filters = new IntentFilter();
            filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // One-shot: it unregisters itself on the first connectivity event, so restore runs at
            // most once per broadcast, and only when the only_wifi preference allows the current
            // network.
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Registration and unregistration both use the application context, so they
                    // refer to the same registration.
                    context.getApplicationContext().unregisterReceiver(this);
                    if (DeviceUtils.isNetworkAllowed(DeviceUtils.getNetworkInfo(context), core.designHelper.prefs.readBoolean("only_wifi", core.designHelper.defaultSwitches))) {
                        new BackupRestoreTask().execute(new String[0]);
                    }
                }
            };
            context.getApplicationContext().registerReceiver(receiver, filters);
        }
        // An interval of zero or less schedules nothing; a missing start-time preference reads as
        // 0.
        if (core.features.get(AppSections.Section.AUTOUPDATE_REPOS_APPS) && core.repoUpdateInterval > 0) {
            new IntentExtras.AlarmBuilder(context, core.designHelper.prefs.getLong("update_repos_start_time", 0L)).service(RepoAppsUpdateService.class).init().schedule(core.repoUpdateInterval);
        }
        // Needs both the backups feature and the backups_auto setting; the interval comes from
        // designHelper.
        if (core.features.get(AppSections.Section.BACKUPS) && core.settingsMap.get("backups_auto")) {
            new IntentExtras.AlarmBuilder(context, core.designHelper.prefs.getLong("backups_auto_start_time", 0L)).service(BackupsService.class).init().schedule(core.designHelper.backupInterval);
        }
    }

    class BackupRestoreTask extends AsyncTask {

        /**
         * The index is a JSON object keyed by name; each value is an array of entries whose slot 0
         * names the backup file and whose slot 1 flag marks entries to skip when true.
         */
        public List<String> restoreBackups(String... params) {
            List<String> mess = new ArrayList<>();
            try {
                LoginManager loginManager = core.getStorage();
                if (loginManager.exists(Paths.backupDir + "/" + Paths.backupFile)) {
                    JSONObject languages = new JSONObject(loginManager.readString(Paths.backupDir + "/" + Paths.backupFile));
                    JSONArray keys = languages.names();
                    // An index with no names returns an empty message list without writing
                    // anything.
                    if (keys == null) return mess;
                    for (int i = 0; i < NumberUtils.length(keys); i++) {
                        try {
                            String name = keys.getString(i);
                            JSONArray repoIds = languages.getJSONArray(name);
                            for (int j = 0; j < NumberUtils.length(repoIds); j++) {
                                JSONArray versions = repoIds.getJSONArray(j);
                                if (!versions.getBoolean(1)) {
                                    File cache = new File(core.designHelper.buildPath(core.designHelper.getBackupName(name, versions.getString(0))));
                                    Task installFile = new Task();
                                    installFile.setFile(cache);
                                    // When keepLocal is off and the file exists, it is uploaded
                                    // under its backup name and then deleted locally; processTask
                                    // runs in either case.
                                    if (!core.designHelper.keepLocal && installFile.getFile().exists()) {
                                        loginManager.writeFile(installFile.getFile(), core.designHelper.getBackupName(name, versions.getString(0)));
                                        FileUtils.delete(installFile.getFile());
                                    }
                                    // processTask returns the updated index, which replaces
                                    // languages so later entries and the writes below use it.
                                    languages = core.designHelper.processTask(installFile, name, languages, versions, loginManager, true);
                                }
                            }
                            // Written after each name, so names already processed stay saved when
                            // a later name fails.
                            FileUtils.writeJson(languages, core.designHelper.exportBackup());
                            loginManager.writeValue(languages, Paths.backupDir + "/" + Paths.backupFile);
                        } catch (JSONException | IOException | FileSystemException | Task.TaskException | StorageException e) {
                            mess.add(ErrorMessages.format(core.context, e));
                        }
                    }
                }
            } catch (JSONException | StorageException | OutOfMemoryWrapper oomWrapper) {
                // Failures reading or parsing the index end the whole restore with one message.
                mess.add(ErrorMessages.format(core.context, oomWrapper));
            }
            return mess;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return restoreBackups((String[]) params);
        }
    }
}
