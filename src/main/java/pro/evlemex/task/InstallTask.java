/*
 * Runs one batch action, chosen by InstallActivity.action, over the entries of
 * InstallActivity.selected on a background thread. The actions are: install from a repository or
 * from local apk files, enable or disable, move between user and system, back up or restore app
 * data, uninstall, extract apks, or a test printout. Every step appends text to the shared static
 * InstallActivity.message, and publish pushes that whole text to the UI, where onProgressUpdate
 * writes it into activity.output. The counters activity.processed and total feed each action's
 * summary line. The shared failed, rebootRequired and moved lists decide which dialog finish shows
 * after the user and system moves.
 */
package pro.evlemex.task;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.Paths;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.AppsService;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.Task;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageCallback;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.Shell;
import pro.sytelor.util.archive.ArchiveException;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.R;
import pro.evlemex.activity.InstallActivity;
import pro.evlemex.core.AppSections;

// асинхронно обрабатываем приложения в текущей очереди
public class InstallTask extends AsyncTask<String, String, Object> {

    /**
     * The activity supplies strings, the core helpers, the output view, the root shell and the
     * processed counter. The task keeps this reference for its whole run.
     */
    private InstallActivity activity;
    // ошибки, возникающие при извлечении apk
    private static List<String> extractErrors = new ArrayList<String>();
    /**
     * Counts publish calls since the last reset, not text lines; publish clears the message each
     * time this reaches 100.
     */
    private int lines = 0;
    /**
     * Set in the constructor from the selection size. apps_install_folder recomputes it after
     * rebuilding the list, and extract recounts it one by one. The summaries use it as the "%t"
     * total.
     */
    private int total = 0;
    /**
     * Holds packages whose move reported onSuccess. finish reads it to decide on the reboot dialog
     * and then empties it.
     */
    private List<String> moved = new ArrayList<>();

    /**
     * AppsService.install receives this receiver. Whenever it is invoked, it records the package
     * as installed and may delete the apk, without inspecting the intent it gets.
     */
    private class PackageReceiver extends BroadcastReceiver {
        /**
         * The package name recorded into the installed list when the receiver fires.
         */
        private String packageName;
        /**
         * May be null, and then the receiver never deletes anything. The branch that reuses an
         * already downloaded apk passes null, so that cached file is kept.
         */
        private File deleteApk;

        /**
         * The receiver is built per install call, so each instance is bound to exactly one package
         * and one file.
         */
        private PackageReceiver(String pack, File apk) {
            packageName = pack;
            deleteApk = apk;
        }

        /**
         * Errors here go only into the message text without a publish, so they appear on screen
         * with the next publish from the task.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Uses the activity's static database handle, the same one the task loops query.
                activity.core.addInstalled(InstallActivity.db, packageName);
                // делаем удаление файла в зависимости от настроек
                if (deleteApk != null &&
                        activity.core.designHelper.prefs.getBoolean("delete_installed", activity.core.defaultEnabled))
                    FileUtils.delete(deleteApk);
            } catch (IOException | PackageManager.NameNotFoundException e1) {
                // IOException from the deletion and NameNotFoundException from addInstalled land
                // here and end this callback.
                InstallActivity.message += e1.toString();
            }
        }
    }


    /**
     * The constructor captures the activity and counts the queue. Any action that later changes
     * InstallActivity.selected must recompute total itself, as apps_install_folder does.
     */
    public InstallTask(InstallActivity activity) {
        // Stored before any other call, because every method in the task reaches the core, the
        // views and the strings through this field.
        this.activity = activity;
        // получаем количество apps в очереди на обработку
        total = NumberUtils.size(InstallActivity.selected);
    }

    // печатаем итог установки
    private void printResult() {
        // With root the summary shows processed out of the selection size. For example, processed
        // 3 of 5 entries replaces "%n" with the formatted 3 and "%t" with "5". Without root, only
        // a generic completion line is added and no count is given.
        if (activity.core.designHelper.hasRoot) {
            InstallActivity.message += "\n\n" + activity.getString(R.string.work_installed)
                    .replace("%n", activity.core.formatNumber(activity.processed))
                    .replace("%t", String.valueOf(NumberUtils.size(InstallActivity.selected)));
        } else
            InstallActivity.message += "\n\n" + activity.getString(R.string.work_install_completed);
        // Publishes the whole accumulated log, summary included; the install paths rely on this
        // because they skip or bypass the final publish.
        publish(InstallActivity.message);
    }

    // обрабатываем результат включения/отключения приложения
    private void setAppEnabled(String output, String pkg, AppInfo app) {
        // Each call counts as one processed item, so the count follows the number of shell lines
        // routed here rather than the number of packages.
        activity.processed++;
        // The row update holds only the enabled column of installed_apps.
        ContentValues itemValues = new ContentValues();
        // The app object was captured before the command ran. An app that was enabled is stored as
        // 0, because the command just disabled it; a disabled one is stored as 1.
        itemValues.put("enabled", app.applicationInfo.enabled ? 0 : 1);
        // The package name passes through sqlEscapeString, so a quote inside it cannot break the
        // WHERE clause. String.valueOf turns a null name into the text "null".
        DbUtils.update(InstallActivity.db, "installed_apps", itemValues,
                "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkg)));
        // Both suffixes are tested because "disabled" does not end with "enabled". Any other
        // output line, such as an error, is appended unchanged instead of the success string.
        InstallActivity.message += output.endsWith("enabled") || output.endsWith("disabled") ?
                activity.getString(R.string.success) : output;
    }

    /**
     * Requires the task's file to be set already. A missing archive adds a message and returns
     * without counting the package and without adding it to failed. Otherwise it installs a
     * listener, runs restore, counts success by the absence of pkg from failed, and optionally
     * deletes the archive.
     */
    private void restoreFromArchive(Task arc, final String pkg, boolean delete) throws Task.TaskException {
        // выходим, если архива нет
        if (!arc.getFile().exists()) {
            // Only this note is added; no publish happens here, so it shows with the caller's next
            // publish.
            InstallActivity.message += "Файл " + arc.getFile() + " не найден\n";
            // Returning early also skips the deletion step, so the delete flag has no effect for a
            // missing file.
            return;
        }

        // The listener is replaced on every call, which lets the callers reuse one Task object
        // across several packages.
        arc.setListener(new Task.Listener() {
            @Override
            public void onProgress(String file, int percent) {

            }

            @Override
            public void onEntry(String file, long size, long uncompressed) {

            }

            @Override
            public void onSuccess() {
                // Success text is appended to the current log line, which the caller ended with
                // "... ".
                InstallActivity.message += activity.getString(R.string.success);
                // The listener publishes for itself, so success shows at once.
                publish(InstallActivity.message);
            }

            @Override
            public void onFailure(String error) {
                // A failure marks the package with no text, so the log line stays open. An error,
                // by contrast, adds a formatted message too.
                InstallActivity.failed.add(pkg);
            }

            @Override
            public void onError(String error) {
                // The error text is turned into a readable message by ErrorMessages before it is
                // appended.
                InstallActivity.message += ErrorMessages.format(activity, error) + "\n";
                publish(InstallActivity.message);
                // Adding to failed is what keeps processed from counting this package in the check
                // after restore.
                InstallActivity.failed.add(pkg);
            }
        });
        // Listener callbacks reported before restore returns are what the failed check below sees.
        arc.restore();

        // The test is by package name in the shared failed list. A package put there by any
        // earlier step in this run is therefore not counted either.
        if (!ListUtils.contains(pkg, InstallActivity.failed)) {
            // One processed item per package whose restore left no failure mark.
            activity.processed++;
        }

        // удаляем файл архива после извлечения, если нужно
        if (!delete)
            return;

        try {
            // Runs after the count, so a failed deletion never changes whether the restore
            // counted.
            FileUtils.delete(arc.getFile());
        } catch (IOException ex) {
            // A deletion error is reported but not rethrown, so the caller goes on to the next
            // package.
            InstallActivity.message += ErrorMessages.format(activity, ex);
        }
    }


    // оборачиваем аргумент команды в одинарные кавычки для оболочки
    private static String shellQuote(String arg) {
        // Each embedded single quote closes the quoted string, adds an escaped quote and reopens
        // it. For example, a'b becomes 'a'\''b', which the shell reads back as the single word
        // a'b.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * The argument is the whole accumulated log, not one new line. publishProgress delivers it to
     * onProgressUpdate on the main thread.
     */
    private void publish(String newLine) {
        // Each call sends the entire current text, so the view is always overwritten with the full
        // log rather than having text added to it.
        publishProgress(newLine);
        // This counts calls, which is why a single item can use several of the hundred steps.
        lines++;
        // очищаем текущий $message если достигнута 100-я строка рабочего лога
        if (lines == 100) {
            // The clear happens after the 100th snapshot was sent, so that snapshot still shows.
            // The text after it starts empty, and a later summary shows only what came after the
            // reset.
            InstallActivity.message = "";
            lines = 0;
        }
    }

    /**
     * Dispatches on InstallActivity.action and always returns null, so finish never receives a
     * result string. Paths that end with break reach the single publish at the bottom. Paths that
     * return early have published already, or publish during their loop.
     */
    protected String process(String... params) {
        // The password starts as an empty string and is the one handed to createTask. Any
        // decryption or lookup failure leaves it empty, because the extras are consulted only when
        // the saved password is empty.
        String password = "";
        try {
            // получаем сохранённый пароль
            password = activity.core.designHelper.getPassword();
            // либо берём его из параметров запуска, если пусто
            password = password.equals("")
                    && !InstallActivity.extras.getString("password", "").equals("") ?
                    Crypto.decrypt(InstallActivity.extras.getString("password")) : password;
        } catch (Crypto.DecryptException e1) {
            // The password failure is reported, but the action still runs with the empty password.
            InstallActivity.message += ErrorMessages.format(activity, e1);
            // Published at once, so the error shows before any action output.
            publish(InstallActivity.message);
        }

        // A switch over a String throws NullPointerException when the action is null, so the
        // activity must set it before the task starts.
        switch (InstallActivity.action) {
            // The checks run in order: an empty queue, then no network, then the wifi-only
            // setting. Each early break leaves only the final publish and no summary.
            case "apps_install":
                // выходим, если список пуст
                if (total <= 0) {
                    // total comes from the constructor here, because this action does not rebuild
                    // the list.
                    InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                    break;
                }

                // выходим, если нет интернета
                if (!activity.core.designHelper.isOnline()) {
                    // Offline is checked before the network policy, so an offline device always
                    // gets the no-internet message.
                    InstallActivity.message += activity.getString(R.string.alert_error_nointernet);
                    break;
                }

                // выходим, если включен режим работы только на wi-fi
                if (!activity.core.designHelper.isNetworkAllowed()) {
                    // The device is online but the current network is not allowed by the settings.
                    InstallActivity.message += activity.getString(R.string.alert_error_only_wifi);
                    break;
                }

                // An IOException or JSONException from anywhere in the loop ends the whole batch
                // and skips printResult, so no summary is printed.
                try {
                    // создаём каталог хранения файлов, если нет
                    if (FileUtils.makeDir(InstallActivity.folder) == 0) {
                        // A makeDir result of 0 is treated as failure; the folder path replaces
                        // "%d" in the message.
                        InstallActivity.message += activity.getString(R.string.mess_folder_error_create)
                                .replace("%d", InstallActivity.folder);
                        // A summary is still printed, with whatever processed count is current.
                        printResult();
                        // Nothing was downloaded, so the loop is skipped entirely.
                        break;
                    }

                    // The bound is evaluated on each pass, so it follows the current size of
                    // InstallActivity.selected.
                    for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                        // печатаем перевод строки
                        if (i > 0)
                            InstallActivity.message += "\n";

                        // устанавливаем только те, что есть на сервере в списке
                        String pkg = InstallActivity.selected.get(i);
                        // Only packages found in repo_apps are handled. The name is escaped the
                        // same way as in setAppEnabled.
                        Cursor c = DbUtils.query(InstallActivity.db,
                                "repo_apps", "", "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkg)));
                        // A package with no repository row is skipped silently; only the
                        // separating newline remains in the log.
                        if (c.getCount() <= 0 || !c.moveToFirst()) {
                            // Closed before continue, because the cursor is opened once per
                            // package.
                            c.close();
                            continue;
                        }

                        // извлекаем из индекса репозитория информацию о приложении
                        JSONArray repo = activity.core.getRepo(DbUtils.getInt("repo_id", c), 0);

                        // формируем текст-лог о попытке получения файла с репозитория
                        String storage = activity.core.designHelper.getLocale(repo.getJSONArray(8));
                        // The value getLocale picks from element 8 of the repository array becomes
                        // the suffix of the title column. The same "title_" + storage column is
                        // read again in the callbacks below.
                        InstallActivity.message += activity.getString(R.string.work_download)
                                .replace("%t", DbUtils.getString("title_" + storage, c)) + "... ";
                        // Published before the version lookup, so the line for this package shows
                        // even if it is then skipped.
                        publish(InstallActivity.message);

                        // подбираем последнюю версию, имеющуюся в репо
                        Cursor versionCursor = DbUtils.query(InstallActivity.db,
                                "repo_apps_versions", new String[]{"version", "size_code"},
                                "app_id = '" + DbUtils.getInt("id", c) + "'", "id", "DESC", "1");
                        // рассматриваем только те приложения, что находятся в репо
                        if (versionCursor.getCount() <= 0 || !versionCursor.moveToFirst()) {
                            // The version query sorts repo_apps_versions by id descending with a
                            // limit of 1, so only the newest row is read. A package without any
                            // version row is skipped, and both cursors are closed first.
                            versionCursor.close();
                            c.close();
                            continue;
                        }

                        // обычное приложение: скачиваем и устанавливаем apk
                        if (!DbUtils.getString("type", c).equals("data")) {
                            // Any type other than "data" is treated as an installable apk. A
                            // WrappedException in this block falls through to the data download
                            // below for the same package.
                            try {
                                // The file name of the apk on the server is derived from the
                                // newest version string.
                                String version = activity.core.getVersionFile(pkg,
                                        DbUtils.getString("version", versionCursor));
                                // The URL is the repository base at element 3, then the app path,
                                // a slash, and the version file name.
                                String url = repo.getString(3) +
                                        activity.core.getAppPath(repo, DbUtils.getString("comp", c), pkg) +
                                        "/" + version;
                                // The fixed name pkg.apk in the working folder is what lets an
                                // earlier download be found and reused.
                                File apk = new File(InstallActivity.folder, pkg + ".apk");
                                // The existence check is done once, before any download, for this
                                // package only.
                                boolean fileExists = apk.exists();

                                // A present, non-empty file skips the download. Its install passes
                                // a receiver with no file, so the cached apk is never deleted on
                                // this path.
                                if (fileExists && NumberUtils.fileSize(apk) != 0) {
                                    // файл уже скачан, сразу устанавливаем его
                                    InstallActivity.message += activity.getString(R.string.work_download)
                                            .replace("%t", DbUtils.getString("title_" + storage, c)) + "... ";
                                    // The reused file is logged as a successful download, so the
                                    // log reads the same as after a fresh one.
                                    InstallActivity.message += activity.getString(R.string.success);

                                    // теперь устанавливаем его как приложение
                                    InstallActivity.message += "\n" + activity.getString(R.string.work_install)
                                            .replace("%t", DbUtils.getString("title_" + storage, c)) + "... ";
                                    // The install line is published before AppsService.install is
                                    // called.
                                    publish(InstallActivity.message);
                                    // A result whose NumberUtils.size is greater than 0 counts as
                                    // success. Otherwise nothing is added and the line stays open.
                                    try {
                                        // если получили положительное значение - успешно
                                        if (NumberUtils.size(
                                                AppsService.install(activity, apk, activity.core.designHelper.hasRoot,
                                                        new PackageReceiver(pkg, null))) > 0) {
                                            // добавляем в список установленных
                                            activity.core.addInstalled(InstallActivity.db, pkg);
                                            // addInstalled was called just above as well as in
                                            // PackageReceiver, so the package may be recorded
                                            // twice.
                                            InstallActivity.message += activity.getString(R.string.success);
                                            publish(InstallActivity.message);
                                            // Only this path and the completed-download path count
                                            // apk installs.
                                            activity.processed++;
                                        }
                                    } catch (AppsService.ServiceException e1) {
                                        // The install error ends the line with a newline; no
                                        // publish happens until the next package.
                                        InstallActivity.message += ErrorMessages.format(activity, e1) + "\n";
                                    } catch (PackageManager.NameNotFoundException e) {
                                        // toString keeps the exception class name in the log.
                                        InstallActivity.message += e.toString() + "\n";
                                    }
                                } else {
                                    // начинаем скачивание файла
                                    HttpConnector.download(url, apk, activity.core.designHelper.connectionParams, new HttpConnector.ProgressListener() {
                                        // The start of the download needs no output.
                                        @Override
                                        public void onStart(long progress) {
                                        }

                                        // The percentage is drawn straight into the view and never
                                        // appended to message. It vanishes with the next publish.
                                        @Override
                                        public void onProgress(long progress, long max) {
                                            // Views may only be changed on the main thread, and
                                            // this callback is not assumed to run there.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The view shows the log followed by the number from
                                                    // NumberUtils.percent and a percent sign.
                                                    activity.output.setText(InstallActivity.message + NumberUtils.percent(progress, max) + "%");
                                                }
                                            });
                                        }

                                        // A download error is logged with its code; no install
                                        // follows, and the package is not added to failed.
                                        @Override
                                        public void onError(int code, String error) {
                                            // The code and error text follow the "... " of the
                                            // download line.
                                            InstallActivity.message += code + " " + error;
                                            publish(InstallActivity.message);
                                        }

                                        // On completion it installs the fresh file. Both the
                                        // receiver and this block may delete it, depending on the
                                        // delete_installed setting.
                                        @Override
                                        public void onComplete(int code, String status) {
                                            // файл скачан
                                            InstallActivity.message += activity.getString(R.string.success);

                                            // теперь устанавливаем его как приложение
                                            InstallActivity.message += "\n" + activity.getString(R.string.work_install)
                                                    .replace("%t", DbUtils.getString("title_" + storage, c)) + "... ";
                                            // The install line goes out before the call that may
                                            // take time.
                                            publish(InstallActivity.message);
                                            // IOException is caught here as well, because the
                                            // direct deletion below can throw it.
                                            try {
                                                // если получили положительное значение - успешно
                                                if (NumberUtils.size(
                                                        AppsService.install(activity, apk, activity.core.designHelper.hasRoot,
                                                                new PackageReceiver(pkg, apk))) > 0) {
                                                    // добавляем в список установленных
                                                    activity.core.addInstalled(InstallActivity.db, pkg);
                                                    // The success text comes before the optional
                                                    // deletion, so a deletion error still follows a
                                                    // success mark.
                                                    InstallActivity.message += activity.getString(R.string.success);
                                                    // делаем удаление файла в зависимости от настроек
                                                    if (activity.core.designHelper.prefs.getBoolean("delete_installed", activity.core.defaultEnabled))
                                                        FileUtils.delete(apk);
                                                    // Publishing after the deletion shows both results
                                                    // together.
                                                    publish(InstallActivity.message);
                                                    // Counted only when the install result was positive.
                                                    activity.processed++;
                                                }
                                            } catch (AppsService.ServiceException | PackageManager.NameNotFoundException | IOException e) {
                                                // getMessage may be null, which string concatenation
                                                // turns into the text "null".
                                                InstallActivity.message += e.getMessage();
                                            }
                                        }
                                    }, DbUtils.getLong("size_code", c));
                                }

                                // закрываем курсор с версиями приложений
                                versionCursor.close();

                                // закрываем текущий курсор со списком файлов
                                c.close();
                                // Both cursors are closed before continue, which skips the
                                // data-archive block for apk packages. onComplete above reads the
                                // title from c, so c must still be open whenever that callback
                                // runs.
                                continue;
                            } catch (WrappedException e) {
                                // после ошибки обработка продолжается как для данных
                                InstallActivity.message += e.toString() + "\n";
                            }
                        }

                        // скачиваем архив с данными приложения и восстанавливаем их
                        try {
                            // A new task is created for each package here with the chosen
                            // password, unlike the backup and restore actions, which reuse one
                            // task.
                            Task task = activity.core.createTask(password);
                            // getApp throws NameNotFoundException for an app that is not
                            // installed. The catch below then skips this package's data with a
                            // message.
                            task.setApp(activity.core.designHelper.appManager.getApp(pkg));
                            // The archive name on the server comes from getDataFile with an empty
                            // first argument and the newest version.
                            String dataFile = activity.core.designHelper.getDataFile("", pkg,
                                    DbUtils.getString("version", versionCursor));
                            // No slash is added between the app path and dataFile, unlike the apk
                            // URL above.
                            String url = repo.getString(3) +
                                    activity.core.getAppPath(repo, DbUtils.getString("comp", c), pkg) +
                                    dataFile;
                            // Downloaded as pkg.zip in the working folder; setting it on the task
                            // is what lets restoreFromArchive find it.
                            File archive = new File(InstallActivity.folder, pkg + ".zip");
                            // The file must be set before the download, because onComplete hands
                            // this same task to restoreFromArchive.
                            task.setFile(archive);
                            // The last argument is the size_code column of the repo_apps cursor.
                            HttpConnector.download(url, archive, activity.core.designHelper.connectionParams, new HttpConnector.ProgressListener() {
                                // The start of the download needs no output.
                                @Override
                                public void onStart(long progress) {
                                }

                                // Same transient percentage display as in the apk download.
                                @Override
                                public void onProgress(long progress, long max) {
                                    // Posted to the main thread before the view is touched.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The percentage is not kept in message, so the next
                                            // publish removes it.
                                            activity.output.setText(InstallActivity.message + NumberUtils.percent(progress, max) + "%");
                                        }
                                    });
                                }

                                // A failed download never reaches the restore step.
                                @Override
                                public void onError(int code, String error) {
                                    // The line is ended with a newline, so the next entry starts
                                    // on its own line.
                                    InstallActivity.message += code + " " + error + "\n";
                                    // Published at once, because no restore output follows.
                                    publish(InstallActivity.message);
                                }

                                // It logs the HTTP code and status, then restores the archive. The
                                // delete flag true removes the zip after the restore.
                                @Override
                                public void onComplete(int code, String status) {
                                    // TaskException from the restore is caught right here, so one
                                    // failure does not stop the loop.
                                    try {
                                        // The code and status are logged as sent by HttpConnector.
                                        InstallActivity.message += code + " " + status + "\n";
                                        // The restore line reuses the title column chosen for this
                                        // package.
                                        InstallActivity.message += activity.getString(R.string.work_restore)
                                                .replace("%t", DbUtils.getString("title_" + storage, c)) + "... ";
                                        publish(InstallActivity.message);
                                        // restoreFromArchive updates processed itself, so this
                                        // path counts restored data rather than downloads.
                                        restoreFromArchive(task, pkg, true);
                                    } catch (Task.TaskException e) {
                                        // The task error is appended after the "... " of the
                                        // restore line.
                                        InstallActivity.message += ErrorMessages.format(activity, e);
                                    }
                                }
                            }, DbUtils.getLong("size_code", c));
                        } catch (Task.TaskException | PackageManager.NameNotFoundException | WrappedException e) {
                            // This covers task creation, an uninstalled app and wrapped download
                            // errors for this package only.
                            InstallActivity.message += ErrorMessages.format(activity, e) + "\n";
                        }
                        // A publish for every package, whichever branch ran.
                        publish(InstallActivity.message);

                        // закрываем курсор с версиями приложений
                        versionCursor.close();

                        // закрываем текущий курсор со списком файлов
                        c.close();
                    }
                    // Reached only when the loop ended normally.
                    printResult();
                } catch (IOException | JSONException e) {
                    // The loop-wide exceptions end up here, with no summary line.
                    InstallActivity.message += ErrorMessages.format(activity, e);
                }
                // Falls through to the final publish, which repeats the text printResult already
                // published.
                break;

            // Rebuilds the selection from apk files, so its entries are absolute file paths rather
            // than package names.
            case "apps_install_folder":
                // очищаем список файлов для ведения установки
                InstallActivity.selected.clear();
                // заполняем список файлов для установки
                if (InstallActivity.extras.getString("file", "").equals("")) {
                    // listFiles returns null when the folder is missing or is not a directory; the
                    // next line guards that case.
                    File[] files = new File(InstallActivity.folder).listFiles();
                    // Without a listing the list stays empty and the empty-selection message
                    // follows.
                    if (files != null)
                        for (final File fileEntry : files) {
                            // The absolute path is both the value stored in the list and the file
                            // opened later.
                            String path = fileEntry.getAbsolutePath();
                            // Only the .apk extension is accepted; other files are ignored.
                            if (FileUtils.getExtension(path).equals("apk"))
                                InstallActivity.selected.add(path);
                        }
                } else {
                    // A single file passed in the launch extras replaces the folder scan.
                    String path = InstallActivity.extras.getString("file");
                    // A non-apk file leaves the list empty.
                    if (FileUtils.getExtension(path).equals("apk"))
                        InstallActivity.selected.add(path);
                }

                // Recomputed because the constructor counted the selection as it was before the
                // rebuild.
                total = NumberUtils.size(InstallActivity.selected);
                // выходим, если список пуст
                if (total > 0)
                    for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                        // Here the entry is a file path; the package name is read from the file
                        // itself.
                        String pkg = InstallActivity.selected.get(i);
                        // The apk is opened directly from the stored path.
                        File apk = new File(pkg);

                        // формируем текст-лог об установке
                        try {
                            // An unreadable or invalid file raises IOException and is reported
                            // without an install attempt.
                            AppInfo app = activity.core.designHelper.appManager.getAppFromFile(apk);
                            // The receiver is keyed by the package name read from the file, not by
                            // the path.
                            String packageName = app.packageName;
                            // The app label from the file's package info names the log line.
                            InstallActivity.message += activity.getString(R.string.work_install)
                                    .replace("%t", app.label) + "... ";
                            // Published before the install call.
                            publish(InstallActivity.message);
                            // Unlike the repository install, this path does not call addInstalled
                            // directly; only PackageReceiver records the package.
                            try {
                                // если получили положительное значение - успешно
                                if (NumberUtils.size(
                                        AppsService.install(activity, apk, activity.core.designHelper.hasRoot,
                                                new PackageReceiver(packageName, apk))) > 0) {
                                    // A result whose size is above 0 means success.
                                    InstallActivity.message += activity.getString(R.string.success);
                                    // The summary counts only successful installs.
                                    activity.processed++;
                                }
                            } catch (AppsService.ServiceException e1) {
                                // Install service errors are reported per file.
                                InstallActivity.message += ErrorMessages.format(activity, e1);
                            } catch (PackageManager.NameNotFoundException e) {
                                // Lookup errors from the receiver setup are reported with their
                                // class name.
                                InstallActivity.message += e.toString();
                            }
                        } catch (IOException e1) {
                            // A file that could not be read as a package is reported here.
                            InstallActivity.message += ErrorMessages.format(activity, e1);
                        } catch (PackageManager.NameNotFoundException e) {
                            // Reported without a separating newline, like the success text.
                            InstallActivity.message += e.toString();
                        }

                        // One publish for each file, after its outcome.
                        publish(InstallActivity.message);
                    }
                else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // printResult runs even for an empty list, after the empty message.
                printResult();
                // Returns before the bottom publish, since printResult has already published.
                return null;

            // Both actions share one path. The command is chosen from the app's current enabled
            // state, and the action name only selects the summary text.
            case "disable":
            // Same shell sequence for enable.
            case "enable":
                // выходим, если список пуст
                if (total > 0) {
                    // The bound is re-evaluated on each pass.
                    for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                        // A shell error or a missing app ends only the current package's attempt.
                        try {
                            // печатаем перевод строки
                            if (i > 0)
                                InstallActivity.message += "\n";

                            // Here the entries are package names.
                            String pkg = InstallActivity.selected.get(i);
                            // A package that is not installed throws NameNotFoundException, caught
                            // below.
                            AppInfo app = activity.core.designHelper.appManager.getApp(pkg);

                            // формируем текст-лог об деактивации/активации
                            InstallActivity.message += app.applicationInfo.enabled ?
                                    activity.getString(R.string.work_disable).replace("%t", app.label) + "... "
                                    : activity.getString(R.string.work_enable).replace("%t", app.label) + "... ";
                            // The log says disable for an enabled app and enable for a disabled
                            // one, whatever the action is.
                            publish(InstallActivity.message);

                            // The shell runs as su; it is opened for each package, and closed only
                            // once after the loop.
                            activity.shell.setBinary("su");
                            // The shell is opened before the listener and the command are set.
                            activity.shell.open();
                            // обрабатываем вывод команды
                            activity.shell.setListener(new Shell.Listener() {
                                // Nothing is logged when a command starts.
                                @Override
                                public void onStart(String line, int id) {

                                }

                                // Up to KitKat, standard output is appended as plain text and only
                                // error output updates the row. On newer versions standard output
                                // goes to setAppEnabled.
                                @Override
                                public void onOutput(String line, int id) {
                                    // KITKAT is API level 19; levels up to it take this branch.
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                        // Appended raw, without a newline.
                                        InstallActivity.message += line;
                                        // The formatted text is not appended.
                                        ErrorMessages.format(activity, line);
                                    } else setAppEnabled(line, pkg, app);
                                }

                                // This mirrors onOutput. On versions after KitKat error output is
                                // appended as text; on KitKat and older it goes to setAppEnabled.
                                @Override
                                public void onError(String line, int id) {
                                    // After KitKat, error output is logged as plain text.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                        // Appended raw, like standard output above.
                                        InstallActivity.message += line;
                                        // The formatted text is not appended.
                                        ErrorMessages.format(activity, line);
                                    } else setAppEnabled(line, pkg, app);
                                }
                            });

                            // For example, on API 19 an enabled app gets "disable". On API 21 or
                            // 22 it also gets "disable" through the next check. On API 23 it gets
                            // "uninstall --user 0". An app that is disabled always gets "enable".
                            String command = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
                                    "disable" : "uninstall --user 0";
                            // The two Lollipop levels, 21 and 22, are forced back to "disable".
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                                command = "disable";
                            // This check comes last, so a disabled app is enabled on every
                            // version.
                            if (!app.applicationInfo.enabled)
                                command = "enable";
                            // The package is quoted with shellQuote, so spaces or quotes in it
                            // cannot split the pm command.
                            activity.shell.addCommand("pm " + command + " " + shellQuote(pkg));
                            // Runs the queued pm command; its output comes back through the
                            // listener set above.
                            activity.shell.execute();
                        } catch (PackageManager.NameNotFoundException | Shell.ShellException e) {
                            // An error is reported and the loop moves on to the next package.
                            InstallActivity.message += ErrorMessages.format(activity, e);
                        }
                    }

                    // The shell is closed once, after all packages.
                    try {
                        // Closes the su shell that was opened for each package.
                        activity.shell.close();
                    } catch (Shell.ShellException e) {
                        // A close failure is only reported.
                        InstallActivity.message += ErrorMessages.format(activity, e);
                    }

                    // The action picks the enabled or disabled wording. processed reflects the
                    // lines setAppEnabled received, and total is the queue size.
                    InstallActivity.message += InstallActivity.action.equals("enable") ?
                            "\n\n" + activity.getString(R.string.work_enabled)
                                    .replace("%n", activity.core.formatNumber(activity.processed))
                                    .replace("%t", String.valueOf(total))
                            : "\n\n" + activity.getString(R.string.work_disabled)
                            .replace("%n", activity.core.formatNumber(activity.processed))
                            .replace("%t", String.valueOf(total));
                } else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // The final publish shows the summary.
                break;

            // Moves apps between the user and system locations. /system is remounted read-write
            // once before the loop and restored after it.
            case "user":
            // Same path for both directions; the action is passed to updateApp.
            case "system":
                // выходим, если список пуст
                if (total > 0)
                    try {
                        // пытаемся смонтировать /system в режим чтение/запись
                        if (AppsService.remountSystem(activity.core.designHelper.hasRoot)) {
                            // The loop runs only after a successful remount.
                            for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                                // печатаем перевод строки
                                if (i > 0)
                                    InstallActivity.message += "\n";

                                // Used by the catch blocks below to mark the right package.
                                String pkg = InstallActivity.selected.get(i);
                                // Each exception type sends the package to a different list.
                                try {
                                    // A missing app is reported and skipped.
                                    AppInfo app = activity.core.designHelper.appManager.getApp(pkg);

                                    // формируем текст-лог о переносе приложения
                                    InstallActivity.message += activity.getString(R.string.work_move)
                                            .replace("%t", app.label) + "... ";
                                    // Published before the move starts.
                                    publish(InstallActivity.message);
                                    // The listener reports output and the result of the move.
                                    activity.core.designHelper.appManager.move(pkg, new AppManager.MoveListener() {
                                        // Raw move output is logged.
                                        @Override
                                        public void onOutput(String line) {
                                            // Appended without a newline.
                                            InstallActivity.message += line;
                                            // Each output line is published as it arrives.
                                            publish(InstallActivity.message);
                                        }

                                        // It updates the app's row using the action and an empty
                                        // ContentValues. The package joins moved, which makes
                                        // finish offer a reboot.
                                        @Override
                                        public void onSuccess(String line) {
                                            // обновляем данные о приложении в БД
                                            ContentValues itemValues = new ContentValues();
                                            // The row is updated before the success text is
                                            // logged.
                                            activity.core.updateApp(InstallActivity.db, pkg, InstallActivity.action, itemValues);
                                            // The success mark follows the line's "... ".
                                            InstallActivity.message += activity.getString(R.string.success);
                                            // Shown as soon as the move reports success.
                                            publish(InstallActivity.message);
                                            // finish reads moved to decide on the reboot dialog.
                                            moved.add(pkg);
                                            // One count per move that reported success.
                                            activity.processed++;
                                        }

                                        @Override
                                        public void onError(String line) {
                                            // Error lines from the move are appended unchanged,
                                            // and processed is not counted.
                                            InstallActivity.message += line;
                                            // Published as they arrive.
                                            publish(InstallActivity.message);
                                        }
                                    }, false);
                                } catch (AppManager.MoveException | PackageManager.NameNotFoundException e) {
                                    // Move and lookup errors are reported per package.
                                    InstallActivity.message += ErrorMessages.format(activity, e);
                                    // Published at once, before the next package.
                                    publish(InstallActivity.message);
                                } catch (AppManager.RebootException ex) {
                                    // No text is logged. The package is listed as needing a
                                    // reboot, which also suppresses the summary below and makes
                                    // finish show the reboot dialog.
                                    InstallActivity.rebootRequired.add(pkg);
                                } catch (AppManager.UpdatesException ex) {
                                    // Added to failed, which finish lists in the update-removal
                                    // dialog when nothing else needs a reboot.
                                    InstallActivity.failed.add(pkg);
                                }

                                // One publish for each package, after all of its callbacks.
                                publish(InstallActivity.message);
                            }

                            // The remount is undone even when some moves failed.
                            if (!AppsService.unremountSystem(activity.core.designHelper.hasRoot))
                                InstallActivity.message += "Can't unremount /system";

                            // The count summary appears only when no package asked for a reboot.
                            if (NumberUtils.size(InstallActivity.rebootRequired) == 0)
                                InstallActivity.message += "\n\n" + activity.getString(R.string.work_moved)
                                        .replace("%n", activity.core.formatNumber(activity.processed))
                                        .replace("%t", String.valueOf(total));
                        } else InstallActivity.message += "Can't remount /system";
                    } catch (ErrorMessages.AppException e1) {
                        // Remount errors, thrown as AppException, end the whole action.
                        InstallActivity.message += ErrorMessages.format(activity, e1);
                    }
                else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // The final publish shows the result.
                break;

            // Backs up each selected app into an archive with one reused Task. Each archive is
            // added to the backup list and optionally uploaded, and the updated list is written to
            // storage once at the end.
            case "apps_data_backup":
                // выходим, если список пуст
                if (total > 0) {
                    // Storage, JSON, task and memory failures end the whole batch here.
                    try {
                        // The same storage handle is used for the uploads and for writing the
                        // backup list.
                        LoginManager login = activity.core.getStorage();
                        // The storage listener reports failures, progress and status for storage
                        // operations.
                        login.setListener(new StorageCallback() {

                            // Storage failures are logged with their text.
                            @Override
                            public void onFailure(int code, String error) {
                                // The error text is appended as received.
                                InstallActivity.message += error;
                                // Published at once.
                                publish(InstallActivity.message);
                            }

                            // The same transient percentage display used by the downloads.
                            @Override
                            public void onProgress(long progress, long max) {
                                // Posted to the main thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The percentage is not kept in message.
                                        activity.output.setText(InstallActivity.message + NumberUtils.percent(progress, max) + "%");
                                    }
                                });
                            }

                            // Nothing happens when storage reports done.
                            @Override
                            public void onDone() {

                            }

                            // Every status is treated as success; the status value is not checked.
                            @Override
                            public void onStatus(int status) {
                                // Appended to the current log line.
                                InstallActivity.message += activity.getString(R.string.success);
                                // Published at once.
                                publish(InstallActivity.message);
                            }
                        });
                        // загружаем список бекапов из хранилища
                        JSONObject storage = activity.core.loadBackups(login);
                        // получаем информацию о бекапе
                        JSONArray info = activity.core.designHelper.getBackupInfo(InstallActivity.extras.getString("backup_title", ""));

                        // создаём задание для архивации
                        Task task = activity.core.createTask(password);
                        // The backup name takes element 0 of the info array, so every archive in
                        // the batch shares that part of its name.
                        for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                            // Used for the failed marks and the backup name.
                            String pkg = InstallActivity.selected.get(i);
                            // печатаем перевод строки
                            if (i > 0)
                                InstallActivity.message += "\n";

                            // Errors inside this block affect only the current package.
                            try {
                                // A missing app goes to the catch below and is marked failed.
                                AppInfo app = activity.core.designHelper.appManager.getApp(pkg);

                                // формируем текст-лог о бекапе данных
                                InstallActivity.message += activity.getString(R.string.work_backup)
                                        .replace("%t", app.label) + "... ";
                                // Published before the backup starts.
                                publish(InstallActivity.message);

                                // The reused task is pointed at the current app.
                                task.setApp(app);
                                // определяем файл архива
                                task.setFile(activity.core.designHelper.buildFile(new String[]{
                                        activity.core.designHelper.getBackupName(pkg, String.valueOf(info.getLong(0)))}));

                                // prepare runs after the app and file are set and before backup.
                                // The listener is replaced on every pass.
                                task.prepare();
                                // Failure and error both log a message and mark the package
                                // failed.
                                task.setListener(new Task.Listener() {
                                    @Override
                                    public void onSuccess() {
                                        // Success is appended to the current log line.
                                        InstallActivity.message += activity.getString(R.string.success);
                                        publish(InstallActivity.message);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        // The failure is formatted, logged and then marked.
                                        InstallActivity.message += ErrorMessages.format(activity, error);
                                        publish(InstallActivity.message);
                                        // Marking failed keeps this package out of the processed
                                        // count.
                                        InstallActivity.failed.add(pkg);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // Errors are handled the same way as failures.
                                        InstallActivity.message += ErrorMessages.format(activity, error);
                                        publish(InstallActivity.message);
                                        // Also marks the package failed.
                                        InstallActivity.failed.add(pkg);
                                    }

                                    @Override
                                    public void onProgress(String file, int percent) {

                                    }

                                    @Override
                                    public void onEntry(String file, long size, long uncompressed) {

                                    }
                                });
                                // Success is judged right after backup returns, by the package
                                // being absent from failed.
                                task.backup();
                                // Only packages with no failure mark are counted, listed and
                                // uploaded.
                                if (!ListUtils.contains(pkg, InstallActivity.failed)) {
                                    // считаем успешный бекап
                                    activity.processed++;
                                    // обновляем список бекапов приложений
                                    storage = activity.core.designHelper.addBackup(task, pkg, storage, info, login, false);

                                    // выгружаем файл на удаленный сервер
                                    if (activity.core.features.get(AppSections.Section.BACKUPS_CLOUDS) && !activity.core.designHelper.keepLocal) {
                                        // The upload is attempted only when cloud backups are
                                        // enabled and local copies are not kept.
                                        InstallActivity.message += "\n" + activity.getString(R.string.work_backup_upload)
                                                .replace("%t", app.label) + "... ";
                                        // Published before the upload starts.
                                        publish(InstallActivity.message);

                                        // A storage error fails only this package's upload.
                                        try {
                                            // The progress listener is replaced for each upload.
                                            login.setProgressListener(new HttpConnector.ProgressListener() {
                                                @Override
                                                public void onStart(long progress) {
                                                }

                                                @Override
                                                public void onProgress(long progress, long max) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.output.setText(InstallActivity.message + NumberUtils.percent(progress, max) + "%");
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(int code, String error) {
                                                    // An upload error adds only the error title and does
                                                    // not mark the package failed.
                                                    InstallActivity.message += activity.getString(R.string.title_error);
                                                    // Published at once.
                                                    publish(InstallActivity.message);
                                                }

                                                @Override
                                                public void onComplete(int code, String status) {
                                                    // Success is appended to the upload line.
                                                    InstallActivity.message += activity.getString(R.string.success);
                                                    // Published at once.
                                                    publish(InstallActivity.message);
                                                }
                                            });
                                            // The upload uses the same backup name as the local
                                            // archive.
                                            login.writeFile(task.getFile(), activity.core.designHelper.getBackupName(pkg, String.valueOf(info.getLong(0))));
                                        } catch (StorageException e2) {
                                            // The package is marked failed here, but processed was
                                            // already incremented, so it still counts in the
                                            // summary.
                                            InstallActivity.message += e2.getMessage();
                                            // Published at once.
                                            publish(InstallActivity.message);
                                            // The mark comes after the count, so the summary is
                                            // unaffected.
                                            InstallActivity.failed.add(pkg);
                                        }
                                    }
                                }

                                // удаляем локальный архив, если не нужно его хранить
                                if (!activity.core.designHelper.keepLocal) {
                                    // Deletion depends only on keepLocal, not on whether an upload
                                    // ran.
                                    try {
                                        // Removes the local archive.
                                        FileUtils.delete(task.getFile());
                                    } catch (IOException e) {
                                        // The package name is included in the deletion error.
                                        InstallActivity.message += ErrorMessages.format(activity, e, pkg);
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // A missing app is logged with its class name and marked failed.
                                InstallActivity.message += e.toString();
                                // Also marks the package failed.
                                InstallActivity.failed.add(pkg);
                            } catch (IOException | Task.TaskException | ArchiveException e1) {
                                // Archive, task and I/O errors are attributed to this package.
                                InstallActivity.message += ErrorMessages.format(activity, e1, pkg);
                                // Also marks the package failed.
                                InstallActivity.failed.add(pkg);
                            }
                        }

                        // сообщаем клиенту о том, что выгружаем служебный файл
                        InstallActivity.message += "\n\n" + activity.getString(R.string.loading) + " ";
                        // Published before the write that follows.
                        publish(InstallActivity.message);
                        // выгружаем информацию о бекапах в хранилище
                        try {
                            // The backup list built up by addBackup is written once, even when
                            // some packages failed.
                            login.writeValue(storage, Paths.backupDir + "/" + Paths.backupFile);
                        } catch (StorageException e) {
                            // A failed list write is reported without stopping the action.
                            InstallActivity.message += e.getMessage();
                            // Published at once.
                            publish(InstallActivity.message);
                        }

                        // Reached only without an exception; the catch below does not close the
                        // task.
                        task.close();
                    } catch (StorageException | JSONException | Task.TaskException | OutOfMemoryWrapper e) {
                        // Batch-wide errors are reported, and the summary still follows.
                        InstallActivity.message += ErrorMessages.format(activity, e);
                    }
                    // The summary is added even after a batch-wide error.
                    InstallActivity.message += "\n\n" + activity.getString(R.string.work_backuped)
                            .replace("%n", activity.core.formatNumber(activity.processed))
                            .replace("%t", String.valueOf(total));
                } else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // The final publish shows the summary.
                break;

            // Restores data from backups listed in the storage's backup file. Local mode skips
            // both network checks.
            case "apps_data_restore":
                // выходим, если $selected пуст
                if (total > 0) {
                    // выходим, если $internet недоступен
                    if (activity.core.designHelper.localMode || activity.core.designHelper.isOnline()) {
                        // выходим, если включен режим работы только на wi-fi
                        if (activity.core.designHelper.localMode || activity.core.designHelper.isNetworkAllowed())
                            try {
                                // Reading the backup list goes through the storage handle.
                                LoginManager login = activity.core.getStorage();
                                // A missing backup list ends the action with a message.
                                if (login.exists(Paths.backupDir + "/" + Paths.backupFile)) {
                                    // Invalid JSON throws JSONException, caught below, which ends
                                    // the whole action.
                                    String listData = login.readString(Paths.backupDir + "/" + Paths.backupFile);
                                    // разбираем данные о бекапах
                                    JSONObject info = new JSONObject(listData);

                                    // создаём задание для восстановления
                                    Task task = activity.core.createTask(password);
                                    // One task is reused for every package.
                                    for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                                        // Used for the lookup, the backup search and the failed
                                        // marks.
                                        String pkg = InstallActivity.selected.get(i);
                                        // A missing app is handled per package.
                                        try {
                                            // печатаем перевод строки
                                            if (i > 0)
                                                InstallActivity.message += "\n";

                                            // An app that is not installed skips this package, and
                                            // nothing is added to failed.
                                            AppInfo app = activity.core.designHelper.appManager.getApp(pkg);
                                            // The reused task is pointed at the current app.
                                            task.setApp(app);
                                            // скачиваем данные из бекапа
                                            if (!activity.core.features.get(AppSections.Section.BACKUPS_CLOUDS) && activity.core.designHelper.keepLocal ||
                                                    activity.core.features.get(AppSections.Section.BACKUPS_CLOUDS)) {
                                                // Storage errors here mark only the current package
                                                // failed. The guard above is true when cloud backups
                                                // are on or local copies are kept. For example, with
                                                // both off, nothing is restored for the package and
                                                // no message is given.
                                                try {
                                                    // находим бекап приложения
                                                    JSONArray item = activity.core.designHelper.findBackup(
                                                            InstallActivity.extras.getInt("backup_id", 0),
                                                            pkg, info);
                                                    // определяем файл архива
                                                    task.setFile(activity.core.designHelper.buildFile(new String[]{
                                                            activity.core.designHelper.getBackupName(pkg, String.valueOf(item.getLong(0)))}));
                                                    // скачиваем архив с облака
                                                    if (activity.core.features.get(AppSections.Section.BACKUPS_CLOUDS) && !activity.core.designHelper.keepLocal) {
                                                        // Cloud download branch: the archive is fetched
                                                        // first and restored in onComplete.
                                                        InstallActivity.message += activity.getString(R.string.work_backup_download)
                                                                .replace("%t", app.label) + "... ";
                                                        // Published before the download starts.
                                                        publish(InstallActivity.message);

                                                        // The restore happens inside onComplete, after the
                                                        // download finishes.
                                                        login.setProgressListener(new HttpConnector.ProgressListener() {
                                                            @Override
                                                            public void onStart(long progress) {
                                                            }

                                                            @Override
                                                            public void onProgress(long progress, long max) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        activity.output.setText(InstallActivity.message + NumberUtils.percent(progress, max) + "%");
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(int code, String error) {
                                                                // A download error adds only the error title, and
                                                                // the restore never runs.
                                                                InstallActivity.message += activity.getString(R.string.title_error);
                                                                // Published at once.
                                                                publish(InstallActivity.message);
                                                            }

                                                            // In this branch keepLocal is false, so the delete
                                                            // flag passed to the restore is true.
                                                            @Override
                                                            public void onComplete(int code, String status) {
                                                                // Task errors from the restore are caught here and
                                                                // mark the package failed.
                                                                try {
                                                                    // Download success, then the restore line.
                                                                    InstallActivity.message += activity.getString(R.string.success) + "\n";
                                                                    // Starts the restore line for this app.
                                                                    InstallActivity.message += activity.getString(R.string.work_restore)
                                                                            .replace("%t", app.label) + "... ";
                                                                    // Published before the restore starts.
                                                                    publish(InstallActivity.message);

                                                                    // восстанавливаем данные из архива
                                                                    restoreFromArchive(task, pkg, !activity.core.designHelper.keepLocal);
                                                                } catch (Task.TaskException e) {
                                                                    // The raw exception message is appended.
                                                                    InstallActivity.message += e.getMessage();
                                                                    // Marks the package failed.
                                                                    InstallActivity.failed.add(pkg);
                                                                }
                                                            }
                                                        });
                                                        // Downloads the named backup into the task's file.
                                                        login.exportToFile(activity.core.designHelper.getBackupName(pkg, String.valueOf(item.getLong(0))),
                                                                task.getFile());
                                                    } else {
                                                        // восстанавливаем из локального архива
                                                        InstallActivity.message += activity.getString(R.string.work_restore)
                                                                .replace("%t", app.label) + "... ";
                                                        // Published before the local restore.
                                                        publish(InstallActivity.message);

                                                        // пробуем восстановить данные из архива
                                                        restoreFromArchive(task, pkg, false);
                                                    }
                                                } catch (StorageException e) {
                                                    // The storage error is logged raw and the package is
                                                    // marked failed.
                                                    InstallActivity.message += e.getMessage();
                                                    // Marks the package failed.
                                                    InstallActivity.failed.add(pkg);
                                                }
                                                // Published after either branch.
                                                publish(InstallActivity.message);
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            // The missing app is reported; the package is not
                                            // marked failed.
                                            InstallActivity.message += ErrorMessages.format(activity, e);
                                        }

                                        // One publish per package.
                                        publish(InstallActivity.message);
                                    }

                                    // Reached only without an exception.
                                    task.close();
                                    // The summary counts the restores that left no failure mark.
                                    InstallActivity.message += "\n\n" + activity.getString(R.string.work_restored)
                                            .replace("%n", activity.core.formatNumber(activity.processed))
                                            .replace("%t", String.valueOf(total));
                                } else {
                                    // The text is a fixed string in the code.
                                    InstallActivity.message += "Файл данных о бекапах не найден на сервере\n";
                                }
                            } catch (StorageException | JSONException | Task.TaskException | OutOfMemoryWrapper e) {
                                // Errors are appended as getMessage text, without formatting.
                                InstallActivity.message += e.getMessage();
                            }
                        else InstallActivity.message += activity.getString(R.string.alert_error_only_wifi);
                    } else InstallActivity.message += activity.getString(R.string.alert_error_nointernet);
                } else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // The final publish shows the result.
                break;

            // Uninstalls each package. Success is confirmed by the package no longer resolving.
            case "delete":
                // выходим, если список пуст
                if (total > 0) {
                    // определяем тип удаляемых приложений
                    String type = InstallActivity.extras.getString("type");
                    // remount is called with whether type is "system", so the extras must contain
                    // "type".
                    try {
                        // пытаемся смонтировать /system в режим чтение/запись
                        if (AppsService.remount(
                                activity.core.designHelper.hasRoot, type.equals("system"))) {
                            // удаляем приложения по очереди
                            for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                                // Errors are handled per package.
                                try {
                                    // Entries here are package names.
                                    String packageName = InstallActivity.selected.get(i);
                                    // An app that is not installed is reported and skipped.
                                    AppInfo app = activity.core.designHelper.appManager.getApp(packageName);
                                    // The newline comes after the lookup, so a missing app leaves
                                    // no blank line.
                                    if (i > 0)
                                        InstallActivity.message += "\n";

                                    // формируем текст-лог об удалении
                                    InstallActivity.message += activity.getString(R.string.work_delete)
                                            .replace("%t", app.label) + "... ";
                                    // Published before uninstall is called.
                                    publish(InstallActivity.message);
                                    // деинсталлируем с устройства
                                    AppsService.uninstall(activity, app, activity.core.designHelper.hasRoot);
                                    // getApp throwing NameNotFoundException is the success signal.
                                    // If the app still resolves, nothing is logged for it.
                                    try {
                                        // проверяем результат удаления
                                        activity.core.designHelper.appManager.getApp(packageName);
                                    } catch (PackageManager.NameNotFoundException nnfe) {
                                        // обновляем данные о приложении в БД
                                        activity.core.removeInstalled(InstallActivity.db, packageName);
                                        // Logged only after the row is removed.
                                        InstallActivity.message += activity.getString(R.string.success);
                                        // Counts confirmed removals only.
                                        activity.processed++;
                                    }
                                } catch (IOException | AppsService.ServiceException e1) {
                                    // Service and I/O errors are logged raw.
                                    InstallActivity.message += e1.getMessage();
                                } catch (PackageManager.NameNotFoundException e) {
                                    // Logged with its class name.
                                    InstallActivity.message += e.toString();
                                }

                                // One publish per package.
                                publish(InstallActivity.message);
                            }

                            // The remount is undone after the loop.
                            if (!AppsService.unremount(activity.core.designHelper.hasRoot, type.equals("system")))
                                InstallActivity.message += "Can't unremount /system";
                        } else InstallActivity.message += "Can't remount /system";
                    } catch (ErrorMessages.AppException e1) {
                        // Remount errors end the action.
                        InstallActivity.message += ErrorMessages.format(activity, e1);
                    }

                    // Without root no count is printed.
                    if (activity.core.designHelper.hasRoot)
                        InstallActivity.message += "\n\n" + activity.getString(R.string.work_deleted)
                                .replace("%n", activity.core.formatNumber(activity.processed))
                                .replace("%t", String.valueOf(total));
                } else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // The final publish shows the result.
                break;

            // Copies each app's apk into the working folder, named after the app label. The errors
            // returned by extract decide success.
            case "extract":
                // выходим, если список пуст
                if (total > 0) {
                    // сбрасываем счётчик обработанных приложений
                    total = 0;
                    // total is recounted inside the loop, so it ends equal to the number of
                    // entries visited.
                    for (int i = 0; i < NumberUtils.size(InstallActivity.selected); i++) {
                        // Incremented before the lookup, so a failed lookup still counts toward
                        // the total.
                        total++;

                        // получаем информацию о приложении
                        String pkg = InstallActivity.selected.get(i);
                        // Lookup and shell errors are handled per package.
                        try {
                            // A missing app goes to the catch below.
                            AppInfo app = activity.core.designHelper.appManager.getApp(pkg);
                            // The file name uses the label, not the package name.
                            File apk = new File(InstallActivity.folder, app.label + ".apk");

                            // печатаем перевод строки
                            if (i > 0)
                                InstallActivity.message += "\n";

                            // формируем текст-лог об извлечении файла
                            InstallActivity.message += activity.getString(R.string.work_extract)
                                    .replace("%t", app.label)
                                    .replace("%d", apk.getAbsolutePath()) + "... ";
                            // Published before the extraction starts.
                            publish(InstallActivity.message);

                            // извлекаем apk файл приложения из системы
                            extractErrors = activity.core.designHelper.appManager.extract(app.applicationInfo.sourceDir, apk);
                            // проверяем размер файла
                            if (!activity.core.designHelper.hasRoot && NumberUtils.fileSize(apk) == 0)
                                extractErrors.add("Не удалось");

                            // For example, without root, extract may return an empty list while
                            // the file is 0 bytes. One entry is then added, and the joined errors
                            // are shown instead of success.
                            if (NumberUtils.size(extractErrors) == 0) {
                                // Success is appended to the current log line.
                                InstallActivity.message += activity.getString(R.string.success);
                                // Counts extractions that returned no errors.
                                activity.processed++;
                            } else
                                InstallActivity.message += ListUtils.join(extractErrors);
                        } catch (PackageManager.NameNotFoundException e1) {
                            // Logged with its class name.
                            InstallActivity.message += e1.toString();
                        } catch (Shell.ShellException e1) {
                            // The package name is included in the shell error.
                            InstallActivity.message += ErrorMessages.format(activity, e1, pkg);
                        }

                        // One publish per package.
                        publish(InstallActivity.message);
                    }
                } else InstallActivity.message += activity.getString(R.string.message_save_sel_empty);
                // The summary is added in both branches, including an empty queue.
                InstallActivity.message += "\n\n" + activity.getString(R.string.work_extracted)
                        .replace("%n", activity.core.formatNumber(activity.processed))
                        .replace("%t", String.valueOf(total));
                // The final publish shows the summary.
                break;

            // Prints the queue with the current publish counter as the prefix of each entry.
            case "test":
                // дополнительно выполняем отладочную печать
                for (String pkg : InstallActivity.selected) {
                    // lines holds the number of publishes so far, reset at 100.
                    InstallActivity.message += lines
                            + ". " + pkg + "\n";
                    // Each entry publishes, which raises lines for the next one.
                    publish(InstallActivity.message);
                }
                // Returns before the bottom publish; the last entry has already been published.
                return null;

            // Unknown actions only add an error line.
            default:
                // The message comes from string resources.
                InstallActivity.message += activity.getString(R.string.mess_action_incorrect);
                break;
        }

        // The shared publish for every path that ended with break.
        publish(InstallActivity.message);
        // The result is always null.
        return null;
    }

    /**
     * s is always null, because process returns null. Dialogs are offered only after the user and
     * system moves: a reboot dialog if anything moved or asked for a reboot, otherwise a list of
     * failed packages.
     */
    protected void finish(String s) {
        // предлагаем перезагрузку устройства после процедур с /system
        String[] v = {"user", "system"};
        // Other actions show no dialog and leave moved untouched.
        if (ListUtils.contains(InstallActivity.action, v)) {
            // The reboot dialog takes priority, so failed packages are not listed when a reboot is
            // offered.
            if (NumberUtils.size(moved) > 0 || NumberUtils.size(InstallActivity.rebootRequired) > 0)
                DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert,
                        R.string.dialog_reboot);
            else if (NumberUtils.size(InstallActivity.failed) > 0)
                DialogHelper.showNamesDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert,
                        R.string.dialog_tosystem_remove_updates, InstallActivity.failed);
            // Only moved is cleared here; failed and rebootRequired keep their entries.
            moved.clear();
        }
    }

    /**
     * progress[0] is always the full log that publish sent, so the view is replaced rather than
     * extended.
     */
    protected void showProgress(String... progress) {
        // Overwrites any transient percentage drawn by the download callbacks.
        activity.output.setText(progress[0]);
    }


    /**
     * Runs on the background thread; all of the batch work happens inside process.
     */
    @Override
    protected Object doInBackground(String... params) {
        // The parameters are passed on to process.
        return process((String[]) params);
    }

    /**
     * Runs on the main thread after the background work.
     */
    @Override
    protected void onPostExecute(Object s) {
        // A null result casts to String without error.
        finish((String) s);
    }

    /**
     * Runs on the main thread before the background work.
     */
    @Override
    public void onPreExecute() {
        // Shows the loading string until the first publish replaces it.
        activity.output.setText(R.string.loading);
    }

    /**
     * Runs on the main thread for each publishProgress call.
     */
    @Override
    protected void onProgressUpdate(String... data) {
        // Passes the published log to showProgress.
        showProgress((String[]) data);
    }
}
