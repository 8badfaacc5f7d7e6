/*
 * Holds the state that the app's screens and tasks share, and the operations on it: the repository
 * list kept as a JSON array in the config file, the installed_apps table, the backup storage and
 * the local repository folders. All of it is set up in the constructor, which loads the
 * preferences through a DesignHelper, fills features and settingsMap, reads the repository list
 * and adds each repository's languages to dbHelper.languages. Repository rows travel as JSONArrays
 * addressed by field index. Index reads go through DesignHelper.readText, which first looks for a
 * file under the data folder at the URL's host and path; saves go below localRepoPath, which is
 * also under the data folder. In this class only updateTab writes the list back to the file.
 */
package pro.evlemex.core;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.stubs.AdManager;
import pro.evlemex.stubs.Purchases;
import pro.evlemex.task.RepoUpdater;
import pro.sytelor.androdesign.AppCore;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.Paths;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.BitmapBase64;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.Task;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;

/**
 * The state the whole app shares: settings and their helper, the database, the features of the
 * variant, and the list of repositories. A repository entry is [fields, storage?]; the fields are
 * [0] "on"/"off", [1] title, [2] description, [3] base URL, [4] type "apps"/"data", [5]
 * components, [6] area, [7] versions kept, [8] languages, [9] app count, [10] checksum types.
 */
public class AppRepository {
    /**
     * Counted in days. DesignHelper uses it as the default of backups_interval, and
     * toBackupInterval turns 7 into 604,800,000 ms.
     */
    public static final int DEFAULT_BACKUP_INTERVAL = 7;
    public static final String[] excludedPackages = Constants.IGNORED_PACKAGES;

    public final Context context;
    public final DatabaseHelper dbHelper;
    public final DesignHelper designHelper;
    /**
     * One entry per section, filled in the constructor from Purchases.
     */
    public final Map<AppSections.Section, Boolean> features = new EnumMap<>(AppSections.Section.class);
    /**
     * Holds only the six switches read in the constructor. Any switch with no stored preference
     * reads as defaultEnabled, which is false at that point.
     */
    public final Map<String, Boolean> settingsMap = new HashMap<>();
    public boolean defaultEnabled = false;
    public final boolean extended;
    public AdManager adManager;
    public int minPasswordLength = 5;
    /**
     * These initial values are only fallbacks; the constructor replaces them with the stored
     * preferences.
     */
    public int defaultRepoInterval = 1;
    public int defaultBackupInterval = DEFAULT_BACKUP_INTERVAL;
    /**
     * In milliseconds, converted from weeks by normalizeRepoInterval; 0 means the update is off.
     */
    public long repoUpdateInterval;
    public int pageSize = 50;
    public final JSONArray defaultSettings;
    public final JSONArray defaultRow;
    public final String[] repoTypeKeys = {"apps", "data"};
    /**
     * Never null after construction, because a missing, unreadable or invalid file gives an empty
     * array.
     */
    private JSONArray repos;

    public AppRepository(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        designHelper = new DesignHelper(context);
        // This is a copy, so adding the repositories' languages later leaves
        // designHelper.languageCodes unchanged.
        dbHelper.languages = new ArrayList<>(designHelper.languageCodes);
        for (AppSections.Section section : AppSections.Section.values()) {
            features.put(section, Purchases.isPurchased(section));
        }
        extended = Purchases.isExtended();
        for (String key : new String[] {"backups_auto", "backups_encrypt", "backups_apps", "delete_installed",
                "repos_unique_apps", "hidden_apps"}) {
            settingsMap.put(key, designHelper.prefs.readBoolean(key, defaultEnabled));
        }
        // The same preference is read twice. The first read treats it as weeks, with 0 as the
        // fallback, and converts it to milliseconds; the second keeps the raw number, with 1 as
        // the fallback. A stored 2 gives 1,209,600,000 ms and 2; with nothing stored the results
        // are 0 ms and 1.
        repoUpdateInterval = normalizeRepoInterval(designHelper.prefs.readInt("update_repos_interval", 0));
        defaultRepoInterval = designHelper.prefs.readInt("update_repos_interval", defaultRepoInterval);
        defaultBackupInterval = designHelper.prefs.readInt("backups_interval", defaultBackupInterval);
        // The fallback for each field, in order: on, an empty title, description and base URL,
        // type apps, components main, area own, 0 versions kept, languages [en], 0 apps, and
        // checksums [SHA-256].
        defaultRow = new JSONArray().put("on").put("").put("").put("").put("apps").put("main").put("own").put(0)
                .put(new JSONArray().put("en")).put(0).put(new JSONArray().put("SHA-256"));
        defaultSettings = new JSONArray().put(defaultRow);
        try {
            repos = new JSONArray(AppFiles.read(context, AppCore.configFile));
        } catch (IOException | OutOfMemoryWrapper | JSONException e) {
            repos = new JSONArray();
        }
        // The repositories' languages get their columns too, before anything reads them.
        for (int i = 0; i < repos.length(); i++) {
            // The field row is element 0 of an entry, and its languages are field 8. Entries that
            // are not arrays, and rows without a languages array, are skipped.
            JSONArray langs = repos.optJSONArray(i) == null ? null : repos.optJSONArray(i).optJSONArray(0);
            langs = langs == null ? null : langs.optJSONArray(8);
            for (int j = 0; langs != null && j < langs.length(); j++) {
                // Each language is added once, in first-seen order, after the app's own codes. For
                // example, codes [de, en] and a repository with [en, fr] give [de, en, fr].
                if (!dbHelper.languages.contains(langs.optString(j))) {
                    dbHelper.languages.add(langs.optString(j));
                }
            }
        }
    }

    public void initAds() {
        adManager = new AdManager(context);
    }

    public void pauseAds() {
        // initAds must have run first, because adManager stays null until then.
        adManager.pause();
    }

    /** Updates the app lists of every repository that is switched on. */
    public void startRepoTasks(Activity activity) throws JSONException {
        for (int i = 0; i < repos.length(); i++) {
            // Only a field 0 equal to "on" starts an update. Each updater gets its repository's
            // index, and the cast requires a MainActivity. THREAD_POOL_EXECUTOR runs the updates
            // in parallel instead of one after another on the serial executor.
            if (getRepo(i, 0).getString(0).equals("on")) {
                new RepoUpdater((MainActivity) activity, getRepo(i, 0), i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
        }
    }

    public String formatCount(long count) {
        // Grouping follows the default locale. In an English locale, 1234 gives the app name
        // followed by (1,234).
        return context.getString(R.string.app_name) + " (" + formatNumber((int) count) + ")";
    }

    public String formatNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    @SuppressWarnings("deprecation")
    public Notification.Builder buildNotification(int titleRes, String text, boolean ongoing) {
        return new Notification.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(titleRes)).setContentText(text).setOngoing(ongoing);
    }

    public void showMessage(Activity activity, int titleRes, String text) {
        DialogHelper.showMessageDialog(activity, designHelper.getDialogTheme(), titleRes, text);
    }

    /** Weeks to milliseconds; 0 stays 0, the update is off. */
    public long normalizeRepoInterval(int weeks) {
        // Negative weeks count as 0. One week is 7·24·60·60·1000 = 604,800,000 ms. The 7L keeps
        // the product in long arithmetic, since 4 weeks would already overflow an int.
        return Math.max(0, weeks) * 7L * 24 * 60 * 60 * 1000;
    }

    /** The title in the app's locale, or the first one. */
    public String getTitle(JSONObject titles) throws JSONException {
        // For an object with no keys, names() is null, so an empty array is passed instead. No key
        // can then be found, and getString throws JSONException.
        return titles.getString(designHelper.firstKey(titles.names() == null ? new JSONArray() : titles.names()));
    }

    public JSONArray getRepos() {
        return repos;
    }

    public JSONArray getRepo(int index) throws JSONException {
        return repos.getJSONArray(index);
    }

    /**
     * Row 0 of an entry is its field row, and row 1 is its storage when present.
     */
    public JSONArray getRepo(int index, int row) throws JSONException {
        return getRepo(index).getJSONArray(row);
    }

    public boolean isAppsRepo(JSONArray entry) throws JSONException {
        // Takes the whole [fields, storage?] entry, not the field row, and compares field 4 of its
        // field row.
        return entry.getJSONArray(0).getString(4).equals("apps");
    }

    /** The repository is switched on and has a web address. */
    public boolean hasValidRepo(JSONArray row) throws JSONException {
        // Both checks use getString, so a row lacking field 0 or 3 throws instead of returning
        // false.
        return row.getString(0).equals("on") && HttpConnector.isValidUrl(row.getString(3));
    }

    /** A field row with every field, the missing ones taken from the default row. */
    public JSONArray normalizeRepo(JSONArray row) throws JSONException {
        return ListUtils.merge(row, defaultRow);
    }

    public JSONArray toRow(JSONArray row) throws JSONException {
        // Gives the same result as normalizeRepo.
        return normalizeRepo(row);
    }

    /** Keeps the base address of the URL in the row. */
    public void applyRepoMeta(Map<String, String> urlParts, JSONArray row) throws JSONException {
        // Trailing slashes of the canonical path are stripped, so buildUrl's base + "/" + comp has
        // a single slash. A canonical of "/repo//" is stored as "/repo" after the domain.
        row.put(3, urlParts.get("protocol") + "://" + urlParts.get("domain") + urlParts.get("canonical").replaceAll("/+$", ""));
    }

    /** The type, area and components of the row joined with the separator, for a file name. */
    public String buildSuffix(JSONArray row, String separator) throws JSONException {
        // The separator also leads the result. The components go through splitComponents, so
        // "main, extra" counts as two parts.
        return separator + ListUtils.join(separator, java.util.Arrays.asList(row.getString(4), row.getString(6),
                ListUtils.join(separator, designHelper.splitComponents(row.getString(5)))));
    }

    /** The address of a component's index. */
    public String buildUrl(String baseUrl, JSONArray row, String comp) {
        // The component's index is index.json inside the component's folder under the base. For
        // example, comp main gives base/main/index.json.
        return baseUrl + "/" + comp + "/index.json";
    }

    /** Sets a field of a repository and keeps the list. */
    public void updateTab(int repo, int row, int column, int value) throws JSONException, IOException {
        // The whole list is written back after each single change. A failed write throws
        // IOException after the row in memory has already been changed.
        getRepo(repo, row).put(column, value);
        AppFiles.write(context, repos, AppCore.configFile);
    }

    /** The row with its missing fields from the default row: the settings of a repository. */
    public JSONArray getBaseUrl(JSONArray row) throws JSONException {
        // Gives the same merge as normalizeRepo.
        return ListUtils.merge(row, defaultRow);
    }

    public CategoryManager createCategoryManager(MainActivity activity, SQLiteDatabase database, int repoId, JSONArray row)
            throws JSONException {
        return new CategoryManager(activity, database, repoId, row);
    }

    /** Drops the categories of the repository that no app of it uses any more. */
    public void deleteRepoData(SQLiteDatabase database, JSONArray row) {
        // Drops every category with a negative repo_id that no row of repo_apps_categories refers
        // to. The row argument does not narrow the deletion.
        database.execSQL("DELETE FROM categories WHERE repo_id < 0 AND id NOT IN (SELECT cat_id FROM repo_apps_categories)");
    }

    /** Syncs the repository again, so that changed categories show. */
    public RepoUpdater newCacheTask(MainActivity activity, SQLiteDatabase database, int repoId, JSONArray row)
            throws JSONException {
        // The updater gets the stored field row at repoId, not the row passed in. As in
        // startRepoTasks, it still has to be executed by the caller.
        return new RepoUpdater(activity, getRepo(repoId, 0), repoId);
    }

    /** Makes the local folder of the repository. */
    public void prepareRepo(MainActivity activity, SQLiteDatabase database, int repoIndex, JSONArray row)
            throws JSONException {
        // mkdirs also creates missing parents, and does nothing when the folder already exists.
        new File(localRepoPath(row)).mkdirs();
    }

    /** The values of column_<locale> as an array, or of the first language that has them. */
    public JSONArray getLocalizedArray(String locale, JSONArray locales, String column, Cursor cursor) throws JSONException {
        String value = DbUtils.getString(column + "_" + locale, cursor);
        // The locale's own column is tried first, then each listed language in order until one has
        // a value. For example, locale de with nothing in column_de and locales [en, fr] reads
        // column_en. With no column filled the result is an empty array; a filled value must be
        // the text of a JSON array.
        for (int i = 0; i < locales.length() && value.equals(""); i++) {
            value = DbUtils.getString(column + "_" + locales.getString(i), cursor);
        }
        return new JSONArray(value.equals("") ? "[]" : value);
    }

    public JSONArray decodeCatalog(JSONArray storage) throws Crypto.DecryptException {
        try {
            // The catalog is the encrypted text at element 0. Decrypted text that is not a JSON
            // array is reported as a DecryptException too, so callers handle a single exception
            // type.
            return new JSONArray(Crypto.decrypt(storage.getString(0)));
        } catch (JSONException e) {
            throw new Crypto.DecryptException(e);
        }
    }

    public JSONArray encodeCatalog(JSONArray storage) throws Crypto.EncryptException {
        // The reverse of decodeCatalog: the whole array's text, encrypted, becomes the single
        // element.
        return new JSONArray().put(Crypto.encrypt(storage.toString()));
    }

    /** The storage of a repository: its decoded server row. */
    public LoginManager openStorage(JSONArray server) throws StorageException {
        return new LoginManager(context).setFromArray(server);
    }

    /** The storage the backups go to, as set up in the settings. */
    public LoginManager getStorage() throws StorageException {
        try {
            String type = designHelper.prefs.readString("storage_type", "folder");
            LoginManager storage = new LoginManager(context);
            // Folder storage needs no account, and its folder is the data folder. Any other type
            // is set as the account, and that account's stored values become the settings for the
            // type.
            if (type.equals("folder")) {
                JSONObject settings = new JSONObject().put("folder", designHelper.getDataDir());
                return storage.setData(type, new JSONObject().put(type, settings));
            }
            storage.setAccount(type);
            return storage.setData(type, new JSONObject().put(type, storage.getAllValues()));
        } catch (JSONException e) {
            throw new StorageException(e);
        }
    }

    /** A manager to choose and sign in to a storage account, set to the account in use. */
    public LoginManager createLoginManager(Activity activity, boolean wifiOnly) throws JSONException, StorageException {
        // Falls back to folder, as getStorage does, when no storage type is stored.
        return new LoginManager(activity).setWifiOnly(wifiOnly).setAccount(designHelper.prefs.readString("storage_type", "folder"));
    }

    public Object getLoginContext() {
        return context;
    }

    /** The backup index on the storage, or an empty one. */
    public JSONObject loadBackups(LoginManager storage) throws StorageException, JSONException, OutOfMemoryWrapper {
        String path = Paths.backupDir + "/" + Paths.backupFile;
        // exists is checked first, so the first backup starts from an empty index instead of
        // failing on the read.
        return storage.exists(path) ? new JSONObject(storage.readString(path)) : new JSONObject();
    }

    /** A backup task; the archives carry the APK when that is set. */
    public Task createTask(String password) throws Task.TaskException {
        List<String> types = new ArrayList<>();
        // The archives get the apps type only when backups_apps is on; otherwise the task gets no
        // types.
        if (settingsMap.get("backups_apps")) {
            types.add("apps");
        }
        Task task = new Task(context, types.toArray(new String[0]));
        // The algorithm is the backups_crypto_algo preference read at start-up.
        task.setPassword(password, designHelper.cryptoAlgo);
        return task;
    }

    public void addInstalled(SQLiteDatabase database, String pkg) throws PackageManager.NameNotFoundException {
        insertApp(database, context.getPackageManager().getPackageInfo(pkg, 0), new ContentValues());
    }

    public void refreshPackage(SQLiteDatabase database, String pkg) throws IOException, PackageManager.NameNotFoundException {
        // The database row follows the package's current state: it is refreshed when the package
        // is installed and deleted when it is not.
        if (designHelper.appManager.isInstalled(pkg)) {
            addInstalled(database, pkg);
        } else {
            removeInstalled(database, pkg);
        }
    }

    public void removeInstalled(SQLiteDatabase database, String pkg) {
        // sqlEscapeString quotes the name, so a quote inside it still gives a valid WHERE clause.
        DbUtils.delete(database, "installed_apps", "name = " + DatabaseUtils.sqlEscapeString(pkg));
    }

    /** Stores the area an app was moved to. */
    public void updateApp(SQLiteDatabase database, String pkg, String area, ContentValues values) {
        // values is changed in place, and the caller's other columns go into the same update.
        values.put("area", area);
        DbUtils.update(database, "installed_apps", values, "name = " + DatabaseUtils.sqlEscapeString(pkg));
    }

    /** Stores the package's row; returns its name when the row is new, else null. */
    public String insertApp(SQLiteDatabase database, PackageInfo info, ContentValues values) {
        PackageManager pm = context.getPackageManager();
        values.put("name", info.packageName);
        // Without application info, the package name serves as the title.
        String title = info.applicationInfo == null ? info.packageName : String.valueOf(info.applicationInfo.loadLabel(pm));
        values.put("title", title);
        // Every language column gets the same label, because the package manager gives a single
        // label.
        for (String code : designHelper.languageCodes) {
            values.put("title_" + code, title);
        }
        values.put("version", info.versionName == null ? "" : info.versionName);
        boolean system = info.applicationInfo != null && (info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
        // The system flag decides the area: system or user.
        values.put("area", system ? "system" : "user");
        // An app counts as enabled when there is no application info to say otherwise.
        values.put("enabled", info.applicationInfo == null || info.applicationInfo.enabled ? 1 : 0);
        values.put("install_date", info.firstInstallTime);
        values.put("update_date", info.lastUpdateTime);
        if (info.applicationInfo != null && info.applicationInfo.sourceDir != null) {
            // size_code and size_total both get the length of the APK at sourceDir. size_data and
            // size_cache are not set here.
            values.put("size_code", new File(info.applicationInfo.sourceDir).length());
            values.put("size_total", new File(info.applicationInfo.sourceDir).length());
        }
        try {
            if (info.applicationInfo != null) {
                android.graphics.drawable.Drawable icon = info.applicationInfo.loadIcon(pm);
                // Only bitmap icons are stored, as Base64 PNG; other kinds of drawable are left
                // out.
                if (icon instanceof android.graphics.drawable.BitmapDrawable) {
                    values.put("icon", BitmapBase64.encodeBase64Png(((android.graphics.drawable.BitmapDrawable) icon).getBitmap()));
                }
            }
        } catch (RuntimeException e) {
            // an icon that does not load is left out
        }
        // The update runs first. If any row changed, the app was already listed and null is
        // returned; otherwise the row is inserted and the name returned. For example, updating a
        // listed app gives null, while a first install gives its package name.
        if (DbUtils.update(database, "installed_apps", values, "name = " + DatabaseUtils.sqlEscapeString(info.packageName)) > 0) {
            return null;
        }
        DbUtils.insert(database, "installed_apps", values);
        return info.packageName;
    }

    public String insertInstalledApp(SQLiteDatabase database, AppInfo app, ContentValues values)
            throws PackageManager.NameNotFoundException {
        return insertApp(database, context.getPackageManager().getPackageInfo(app.packageName, 0), values);
    }

    /**
     * The sizes and update time of the installed package: the details a repository keeps for each
     * version. An empty object when it is not installed.
     */
    public JSONObject queryApp(SQLiteDatabase database, String pkg) {
        JSONObject row = new JSONObject();
        String[] columns = {"size_total", "size_code", "size_data", "size_cache", "update_date"};
        Cursor cursor = DbUtils.query(database, "installed_apps", columns, "name = " + DatabaseUtils.sqlEscapeString(pkg), "", "", "");
        try {
            // Only the first matching row is read. With no row the object stays empty, which
            // getTime reads as 0.
            if (cursor.moveToFirst()) {
                for (String column : columns) {
                    row.put(column, DbUtils.getLong(column, cursor));
                }
            }
        } catch (JSONException e) {
            // the row is left as read so far
        } finally {
            // The cursor is closed even when a put fails.
            cursor.close();
        }
        return row;
    }

    /** The update time of a row, or 0 for an empty one. */
    public long getTime(JSONObject row) {
        return row.optLong("update_date", 0);
    }

    /** The names of the table's rows. */
    public List<String> loadTable(SQLiteDatabase database, String table) {
        return DbUtils.getColumn("name", DbUtils.query(database, table, "name", ""));
    }

    /** The permission names of the repository. */
    public List<String> loadPermissions(JSONArray row)
            throws WrappedException, OutOfMemoryWrapper, IOException, ArchiveSource.ArchiveReadException {
        List<String> names = new ArrayList<>();
        try {
            // Lines are trimmed and blank ones dropped. With no missing value passed to readText,
            // a 404 or any other failure throws instead of giving an empty list.
            for (String name : designHelper.readText(row.getString(3) + "/permissions.list", null).split("\n")) {
                if (!name.trim().equals("")) {
                    names.add(name.trim());
                }
            }
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
        return names;
    }

    /** A list kept by ListFiles, or an empty one. */
    public List<String> readList(String fileName) {
        try {
            // Any read error gives an empty list, just as a file that doesn't exist does.
            return FileUtils.readLines(new File(context.getFilesDir(), fileName).getPath(), new ArrayList<String>());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private String localRepoPath(JSONArray row) throws JSONException {
        try {
            // The base URL, with a slash added, is parsed. Its domain and its canonical path
            // without trailing slashes name the folder under the data folder. A malformed URL is
            // reported as JSONException.
            Map<String, String> url = HttpConnector.parseUrl(row.getString(3) + "/");
            return designHelper.buildPath(url.get("domain") + url.get("canonical").replaceAll("/+$", ""));
        } catch (java.net.MalformedURLException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /** The index of a component: the local copy of an own repository, else the one online. */
    private String readIndex(JSONArray row, String comp, String empty)
            throws JSONException, ArchiveSource.ArchiveReadException, WrappedException, OutOfMemoryWrapper {
        // The empty value is returned when the server answers 404. A component without an index
        // therefore reads as [] for apps and {} for data.
        return designHelper.readText(row.getString(3) + "/" + comp + "/index.json", null, empty);
    }

    public JSONArray readApps(JSONArray row, String comp)
            throws JSONException, ArchiveSource.ArchiveReadException, WrappedException, OutOfMemoryWrapper {
        return new JSONArray(readIndex(row, comp, "[]"));
    }

    public JSONObject readData(JSONArray row, String comp)
            throws JSONException, ArchiveSource.ArchiveReadException, WrappedException, OutOfMemoryWrapper, IOException {
        return new JSONObject(readIndex(row, comp, "{}"));
    }

    private void saveIndex(Object index, JSONArray row, String comp) throws IOException, ArchiveSource.ArchiveWriteException {
        try {
            File file = new File(localRepoPath(row), comp + "/index.json");
            // Parents are made first, because the component folder may not exist yet.
            file.getParentFile().mkdirs();
            FileUtils.writeJson(index, file);
        } catch (JSONException e) {
            // JSON errors from localRepoPath are reported as IOException, with their message.
            throw new IOException(e.getMessage());
        }
    }

    /** Writes the apps index into the local repository folder. */
    public void saveApps(JSONArray apps, Map<String, String> urlParts, JSONArray row, String comp)
            throws IOException, ArchiveSource.ArchiveWriteException {
        saveIndex(apps, row, comp);
    }

    public void saveData(JSONObject index, Map<String, String> urlParts, JSONArray row, String comp)
            throws IOException, ArchiveSource.ArchiveWriteException {
        saveIndex(index, row, comp);
    }

    /** The path of an app inside the repository. */
    public String getAppPath(JSONArray row, String comp, String pkg) {
        // The leading slash lets the result be appended straight to localRepoPath, as apkFile
        // does.
        return "/" + comp + "/" + pkg;
    }

    /** The app's path, or without the package the path of its component's folder. */
    public String getAppPath(JSONArray row, String comp, String pkg, boolean withPackage) throws JSONException {
        return withPackage ? getAppPath(row, comp, pkg) : "/" + comp + "/";
    }

    public String getVersionFile(String pkg, String version) {
        // For example, pkg and 1.2 give pkg-1.2.apk.
        return pkg + "-" + version + ".apk";
    }

    /** The APK of a version in the local repository folder. */
    public File apkFile(String pkg, JSONArray row, String comp, String version) throws JSONException {
        File dir = new File(localRepoPath(row) + getAppPath(row, comp, pkg));
        // The folder is created here, so the returned file can be written to directly.
        dir.mkdirs();
        return new File(dir, getVersionFile(pkg, version));
    }

    /** The store page's details of the package. */
    public JSONObject findApp(String pkg, JSONArray langs)
            throws JSONException, IOException, ScrapeException, WrappedException, ParseException {
        return AppDetailsScraper.fetchAppDetails(pkg, langs);
    }

    public Map<String, Integer> indexByName(JSONArray apps) throws JSONException {
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < apps.length(); i++) {
            // A later element with the same name overwrites an earlier one, so the index keeps its
            // last position. An element without a name throws.
            index.put(apps.getJSONObject(i).getString("name"), i);
        }
        return index;
    }
}
