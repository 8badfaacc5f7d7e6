/*
 * Reads the app's settings once, in the constructor, from the settings preferences and keeps them
 * in public fields, so later preference changes reach those fields only through a new instance.
 * The helper must be given an activity through init before any method that builds views, toolbars
 * or dialogs, because those use the stored activity. Besides the layout helpers, it resolves paths
 * under the data folder, reads remote texts with a local copy taking precedence, computes file
 * checksums, keeps the per-package backup and version lists of an index within a limit, and drives
 * the storage chooser dialogs.
 */
package pro.evlemex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.evlemex.R;
import pro.evlemex.stubs.StartupToken;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.Paths;
import pro.sytelor.androdesign.login.LoginConfigurator;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.GridLayoutManager;
import pro.sytelor.androdesign.widget.ListDividerDecoration;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.CachedPreferences;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.Task;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.util.CryptoAlgorithms;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.HttpRequest;
import pro.sytelor.util.StreamUtils;
import pro.sytelor.util.files.FileSystemException;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;

/**
 * The settings and the look of the app, and the helpers every screen and task shares: themes and
 * toolbars, lists, network state, local paths, backups and the storage chooser.
 */
public class DesignHelper {
    /** A repository without a server keeps its files in the local folder storage. */
    public static final String TYPE_NONE = "folder";
    public static final String TYPE_FTP = "ftp";
    /**
     * Index 0 is the default theme. Only the name Dark selects the dark styles; any other stored
     * name gives the light ones.
     */
    private static final String[] THEMES = {"Light", "Dark"};

    /** The defaults of preferences that are not switches. */
    public static class Defaults {
        public int skipVersion = 0;
    }

    /** What leaving the app on a refused licence does. */
    public class ExitAction {
        /**
         * An inner class, so it reaches the helper's current activity; before init it does
         * nothing.
         */
        public void perform() {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /** This app's package. */
    public static class PackageVersion {
        public String version = "";
    }

    public final CachedPreferences prefs;
    public final Map<String, Boolean> defaultSwitches = new HashMap<>();
    public final Defaults defaults = new Defaults();
    public final AppManager appManager;
    /**
     * The same instance as appManager.
     */
    public final AppManager permissionsHelper;
    public final ExitAction exitAction = new ExitAction();
    public final PackageVersion appInfo = new PackageVersion();
    public boolean hasRoot;
    public boolean holoTheme;
    public boolean useCards;
    public boolean wideLayout;
    public boolean layout;
    public int spacing = 0;
    public String[] languageNames;
    public String currentLanguage;
    public List<String> languageCodes;
    public List<String> defaultLangs;
    public Map<String, String> categoryNames = new HashMap<>();
    public String languageSuffix;
    public String defaultTheme = THEMES[0];
    public int backupCount;
    public String cryptoAlgo;
    public long backupInterval;
    public JSONObject dialogsOpened;
    public boolean keepLocal;
    public boolean localMode;
    public boolean uploadDisabled;
    public int timeout = 30000;
    public String userAgent = HttpConnector.defaultUserAgent();
    public int connectionParams = 5 * 60 * 1000;

    private final Context context;
    /**
     * Set by init and null until then. The toolbar, list, storage dialog and exit helpers use it.
     */
    private Activity activity;

    DesignHelper(Context context) {
        this.context = context;
        // These are the fallbacks for readBoolean, and also the values firstRunDefaults writes for
        // missing keys.
        defaultSwitches.put("root", false);
        defaultSwitches.put("only_wifi", false);
        defaultSwitches.put("apps_cards", false);
        defaultSwitches.put("backups_symlinks", false);
        prefs = new CachedPreferences(context, "settings");
        appManager = new AppManager(context);
        permissionsHelper = appManager;
        hasRoot = prefs.readBoolean("root", defaultSwitches);
        String theme = prefs.readString("theme", defaultTheme);
        holoTheme = theme.equals("Dark");
        useCards = prefs.readBoolean("apps_cards", defaultSwitches);
        wideLayout = DeviceUtils.isWideScreen(context);
        // Without the cloud feature nothing is uploaded, so the archives stay local.
        keepLocal = !prefs.readBoolean("backups_external", false) || !pro.evlemex.stubs.Purchases.isPurchased(AppSections.Section.BACKUPS_CLOUDS);
        localMode = keepLocal;
        uploadDisabled = prefs.readBoolean("upload_disabled", false);
        backupCount = prefs.readInt("backups_num", 0);
        cryptoAlgo = prefs.readString("backups_crypto_algo", CryptoAlgorithms.names[0]);
        backupInterval = toBackupInterval(prefs.readInt("backups_interval", AppRepository.DEFAULT_BACKUP_INTERVAL));
        // The stored or device language comes first, then English as the fallback. When the first
        // is already en, the duplicate is removed: de gives [de, en], while en gives [en].
        languageCodes = new ArrayList<>(Arrays.asList(prefs.readString("lang", Locale.getDefault().getLanguage()), "en"));
        if (languageCodes.get(0).equals("en")) {
            languageCodes.remove(1);
        }
        currentLanguage = languageCodes.get(0);
        languageSuffix = currentLanguage;
        defaultLangs = new ArrayList<>(languageCodes);
        languageNames = new String[languageCodes.size()];
        for (int i = 0; i < languageCodes.size(); i++) {
            Locale locale = new Locale(languageCodes.get(i));
            // Each name is written in its own language; for example, de gives Deutsch.
            languageNames[i] = locale.getDisplayLanguage(locale);
            categoryNames.put(languageCodes.get(i), languageNames[i]);
        }
        try {
            dialogsOpened = prefs.readJson("dialogs_opened", new JSONObject());
            // If the package lookup fails, dialogsOpened is reset even after a successful read,
            // and version keeps its empty value.
            appInfo.version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            dialogsOpened = new JSONObject();
        }
    }

    /** The activity whose views the helper works on; sets its theme. */
    public void init(Activity activity) {
        this.activity = activity;
        applyTheme(activity);
    }

    public void applyTheme(Activity activity) {
        activity.setTheme(holoTheme ? R.style.Dark : R.style.Light);
    }

    /** The toolbar of the activity's layout, as its action bar; the title is its own view's. */
    public CustomToolbar getToolbar() {
        CustomToolbar toolbar = new CustomToolbar(activity).bindToDecorView();
        if (toolbar.actionBar != null) {
            toolbar.actionBar.setDisplayShowTitleEnabled(false);
        }
        return toolbar;
    }

    public int getDialogTheme() {
        return holoTheme ? R.style.DialogDark : R.style.DialogLight;
    }

    public String[] getThemeNames() {
        return THEMES;
    }

    public RecyclerView setupRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        return recyclerView;
    }

    /** With grid set, the rows are laid out in as many columns as the screen holds. */
    public RecyclerView setupRecycler(RecyclerView recyclerView, boolean grid) {
        if (!grid) {
            return setupRecycler(recyclerView);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext())
                .setColumnWidth(Math.round(360 * context.getResources().getDisplayMetrics().density)));
        return recyclerView;
    }

    public RecyclerView setupRecycler(RecyclerView recyclerView, int spacing) {
        // Pads all four sides equally, then sets the linear layout.
        recyclerView.setPadding(spacing, spacing, spacing, spacing);
        return setupRecycler(recyclerView);
    }

    /** The list of the activity's layout; with dividers drawn between rows when divided is set. */
    public RecyclerView initRecyclerView(int viewId, boolean divided) {
        RecyclerView recyclerView = setupRecycler((RecyclerView) activity.findViewById(viewId));
        if (divided) {
            ListDividerDecoration divider = new ListDividerDecoration(activity, LinearLayoutManager.VERTICAL);
            divider.setDivider(activity.getResources().getDrawable(R.drawable.line_divider));
            recyclerView.addItemDecoration(divider);
        }
        return recyclerView;
    }

    public void showError(Activity activity, Exception e) {
        showError(activity, ErrorMessages.format(activity, e));
    }

    public void showError(Activity activity, String message) {
        DialogHelper.showMessageDialog(activity, getDialogTheme(), R.string.title_error, message);
    }

    /** One dialog for the errors: exceptions or texts. */
    public void showErrors(Activity activity, List<?> errors) {
        List<String> lines = new ArrayList<>();
        for (Object error : errors) {
            // Exceptions are formatted as in showError, and anything else is shown through
            // String.valueOf.
            lines.add(error instanceof Exception ? ErrorMessages.format(activity, (Exception) error) : String.valueOf(error));
        }
        showError(activity, ListUtils.join(lines));
    }

    public boolean isOnline() {
        return DeviceUtils.isOnline(context);
    }

    /** The network may be used: the "only_wifi" setting is off or the network is Wi-Fi. */
    public boolean isNetworkAllowed() {
        return DeviceUtils.isAllowed(context, prefs.readBoolean("only_wifi", defaultSwitches));
    }

    /** The setting of the root switch. */
    public boolean getRootPath() {
        // Returns the value read at construction, so a later change of the root preference is not
        // seen here.
        return hasRoot;
    }

    /** The background jobs may use the network now. */
    public boolean getPath() {
        return isOnline() && isNetworkAllowed();
    }

    /** The folder of the app's data: APK files, own repositories, backups. */
    public String getDataDir() {
        File external = context.getExternalFilesDir(null);
        // The data_dir preference wins. Otherwise the app's external files folder is used, or the
        // internal one when getExternalFilesDir returns null because shared storage is
        // unavailable.
        return prefs.readString("data_dir", (external != null ? external : context.getFilesDir()).getPath());
    }

    /** The parts joined below the data folder. */
    public String buildPath(String... parts) {
        // For example, apps and x give the data folder followed by /apps/x. The parts are not
        // cleaned of slashes.
        return getDataDir() + "/" + ListUtils.join("/", parts);
    }

    public File buildFile(String... parts) {
        return new File(buildPath(parts));
    }

    /** The components of a repository, given as "a, b" or "a b". */
    public String[] splitComponents(String components) {
        List<String> list = new ArrayList<>();
        // Splits on runs of commas and whitespace and drops empty pieces, such as the one a
        // leading space produces. For example, " main, extra  beta" gives [main, extra, beta].
        for (String part : components.split("[,\\s]+")) {
            if (!part.equals("")) {
                list.add(part);
            }
        }
        return list.toArray(new String[0]);
    }

    /** The values of a field of every repository's row. */
    public List<String> columnValues(JSONArray repos, int column) {
        return columnValues(repos, column, -1);
    }

    public List<String> columnValues(JSONArray repos, int column, int exceptIndex) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < repos.length(); i++) {
            // The field row is element 0 of an entry. Entries without one, and the entry at
            // exceptIndex, are skipped; -1 skips none.
            JSONArray row = repos.optJSONArray(i) == null ? null : repos.optJSONArray(i).optJSONArray(0);
            if (i != exceptIndex && row != null) {
                values.add(row.optString(column));
            }
        }
        return values;
    }

    public HttpRequest fetchPage(String url) throws WrappedException {
        HttpRequest request = new HttpRequest("GET", url, userAgent, timeout);
        request.getStatusCode();
        return request;
    }

    /** The body of the URL, unpacked when it ends in ".gz"; userAgent is the default one when null. */
    public String readText(String url, String userAgent)
            throws WrappedException, OutOfMemoryWrapper, ArchiveSource.ArchiveReadException {
        return readText(url, userAgent, null);
    }

    /** The same, giving missing for a file the server does not have (404) when missing is not null. */
    public String readText(String url, String userAgent, String missing)
            throws WrappedException, OutOfMemoryWrapper, ArchiveSource.ArchiveReadException {
        // An own repository's file is read from its local copy, as its index is.
        try {
            java.net.URL address = new java.net.URL(url);
            // The local copy sits at the data folder plus the URL's authority and path, with
            // repeated slashes collapsed, so host and /repo//main/index.json map to
            // host/repo/main/index.json. If that file exists it wins and no request is made. A
            // malformed URL is an IOException and surfaces as ArchiveReadException.
            File local = new File(buildPath(address.getAuthority() + address.getPath().replaceAll("/+", "/")));
            if (local.isFile()) {
                return StringUtils.readText(new java.io.FileInputStream(local));
            }
        } catch (IOException e) {
            throw new ArchiveSource.ArchiveReadException(e);
        }
        HttpRequest request = new HttpRequest("GET", url, userAgent == null ? this.userAgent : userAgent, timeout);
        // The 404 check comes before the success check. With missing given, a 404 returns missing,
        // while any other failure still throws with the request's description.
        if (missing != null && request.getStatusCode() == 404) {
            return missing;
        }
        if (!HttpConnector.isSuccessCode(request.getStatusCode())) {
            throw new WrappedException(new IOException(request.getDescription()));
        }
        try {
            return StringUtils.readText(request.readStream(""));
        } catch (IOException e) {
            throw new ArchiveSource.ArchiveReadException(e);
        }
    }

    /** Keeps the parts of the URL a repository was last uploaded to. */
    public void saveMap(Map<String, String> urlParts) throws IOException {
        FileUtils.writeJson(new JSONObject(urlParts), buildPath("upload.json"));
    }

    /** The locale of the app among a repository's languages, or its first language. */
    public String getLocale(JSONArray langs) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < langs.length(); i++) {
            codes.add(langs.optString(i));
        }
        // The app's codes are tried in order. Codes [de, en] with a repository's [fr, en] give en;
        // [fr] alone gives fr; an empty list gives the current language.
        for (String code : languageCodes) {
            if (codes.contains(code)) {
                return code;
            }
        }
        return codes.isEmpty() ? currentLanguage : codes.get(0);
    }

    /** The key of the app's locale among title keys, or the first key. */
    public String firstKey(JSONArray names) {
        // For example, names [fr, de] with codes [de, en] give de. With no match, the first name
        // is returned.
        for (String code : languageCodes) {
            if (ListUtils.contains(code, names)) {
                return code;
            }
        }
        return names.optString(0);
    }

    /** [0] the time of adding and [1] of editing in this run. */
    public JSONArray loadDates() {
        long now = System.currentTimeMillis();
        // Both entries are the same instant, because a new item is added and edited at once.
        return new JSONArray().put(now).put(now);
    }

    /** The hashes of the file, by algorithm name. */
    public JSONObject checksum(File file, JSONArray algorithms) throws FileNotFoundException, FileSystemException {
        JSONObject sums = new JSONObject();
        try {
            for (int i = 0; i < algorithms.length(); i++) {
                // A new digest is made per algorithm, and the file is read once for each, so
                // [SHA-256, MD5] reads it twice.
                MessageDigest digest = MessageDigest.getInstance(algorithms.getString(i));
                try (InputStream in = StreamUtils.openInput(file)) {
                    byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, read);
                    }
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte becomes two lowercase hex digits, so a SHA-256 sum is 64
                    // characters long.
                    hex.append(String.format("%02x", b));
                }
                sums.put(algorithms.getString(i), hex.toString());
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it must be caught first to pass through
            // unwrapped; the broader catch after it wraps the rest.
            throw e;
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            throw new FileSystemException(e);
        }
        return sums;
    }

    /** The backup password, or "". */
    public String getPassword() throws Crypto.DecryptException {
        return prefs.readDecrypted("backups_password", "", true);
    }

    /** A new backup: [0] its id (the time), [1] done, [2] its title. */
    public JSONArray getBackupInfo(String title) {
        return new JSONArray().put(System.currentTimeMillis()).put(false).put(title);
    }

    public String getBackupName(String pkg, String id) {
        return Paths.backupDir + "/" + pkg + "-" + id + ".zip";
    }

    public String buildFileName(String path, String pkg, String time) {
        return path + "/" + pkg + "-" + time + ".zip";
    }

    /**
     * Records the backup in the index under the package, uploads its archive unless backups are
     * kept locally, and drops the oldest backups over the count kept.
     */
    public JSONObject addBackup(Task task, String pkg, JSONObject index, JSONArray info, LoginManager storage,
                                boolean upload)
            throws IOException, JSONException, StorageException, Task.TaskException {
        if (upload && !keepLocal) {
            // The archive is uploaded under the backup's id, info[0], only when upload is asked
            // for and backups are not kept locally.
            storage.writeFile(task.getFile(), getBackupName(pkg, String.valueOf(info.getLong(0))));
        }
        JSONArray backups = index.optJSONArray(pkg) == null ? new JSONArray() : index.getJSONArray(pkg);
        // The info is copied through its JSON text, so marking the copy done leaves the caller's
        // info unchanged.
        JSONArray entry = new JSONArray(info.toString());
        entry.put(1, true);
        backups.put(entry);
        // The oldest entries sit at the front. With backupCount 3, adding a fourth backup drops
        // entry 0; a count of 0 keeps every backup.
        while (backupCount > 0 && backups.length() > backupCount) {
            backups.remove(0);
        }
        index.put(pkg, backups);
        return index;
    }

    /** Marks the pending entry info of the index done, once its archive is stored. */
    public JSONObject processTask(Task task, String pkg, JSONObject index, JSONArray info, LoginManager storage,
                                  boolean upload)
            throws IOException, JSONException, StorageException, Task.TaskException, FileSystemException {
        // Unlike addBackup, this marks the caller's info itself done, and returns the index
        // unchanged.
        info.put(1, true);
        return index;
    }

    /** The same for a data repository: keeps versionLimit versions of the app. */
    public JSONObject addToRepo(Task task, String pkg, JSONObject index, JSONArray info, LoginManager storage,
                                boolean upload, int versionLimit, String remotePath)
            throws IOException, JSONException, StorageException, Task.TaskException, FileSystemException {
        // This upload depends only on the upload flag, not on keepLocal.
        if (upload) {
            storage.writeFile(task.getFile(), remotePath);
        }
        JSONArray versions = index.optJSONArray(pkg) == null ? new JSONArray() : index.getJSONArray(pkg);
        // The record [time, done, titles] gets the archive's size and an empty what's new.
        versions.put(new JSONArray(info.toString()).put(task.getFile().length()).put(new JSONObject()));
        // A versionLimit of 0 keeps every version; otherwise the oldest are dropped from the
        // front.
        while (versionLimit > 0 && versions.length() > versionLimit) {
            versions.remove(0);
        }
        index.put(pkg, versions);
        return index;
    }

    /** The package's backup at the position in its list, or its latest one. */
    public JSONArray findBackup(int id, String pkg, JSONObject index) throws JSONException {
        JSONArray backups = index.getJSONArray(pkg);
        // A position past the end gives the latest backup: 5 with three backups gives index 2. A
        // missing package, or an empty list, throws JSONException.
        return backups.getJSONArray(id < backups.length() ? id : backups.length() - 1);
    }

    /** The path of a version's data archive in a repository. */
    public String getDataFile(String prefix, String pkg, String version) {
        return prefix + "/" + pkg + "-" + version + ".zip";
    }

    /** The local copy of the backup index. */
    public String exportBackup() {
        return buildPath(Paths.backupFile);
    }

    public long toBackupInterval(int days) {
        // For example, 7 days give 604,800,000 ms; the 24L keeps the product in long arithmetic.
        return days * 24L * 60 * 60 * 1000;
    }

    /**
     * Lets the user choose the kind of storage; the chosen account is configured by the
     * configurator, then typed into the provider's form, signed in to on its web page, or, with
     * neither, taken as it is.
     */
    public void showStorageDialog(final int titleRes, final LoginManager storage, Object loginContext,
                                  final LoginConfigurator configurator) throws StorageException, JSONException {
        // The titles are shown, and the chosen position picks the matching entry of names, so the
        // two arrays must line up.
        final LoginManager.EntryIndex kinds = storage.createEntryIndex();
        DialogHelper.showChoiceDialog(activity, getDialogTheme(), activity.getString(titleRes),
                R.layout.dialog_list_checked, kinds.titles, new DialogHelper.ItemClickListener() {
                    @Override
                    public void onItemClick(DialogInterface dialog, int which) {
                        try {
                            final LoginManager manager = configurator.configure(storage.setAccount(kinds.names[which]));
                            // getInt throws when the settings have no layout, and that error is
                            // shown in a dialog.
                            int layout = manager.getSettings().getInt("layout");
                            if (layout != 0) {
                                showAccountForm(titleRes, manager, layout);
                            } else if (manager.getLoginUrl() != null) {
                                manager.startLogin();
                            } else {
                                manager.saveValues(manager.getEndpoint(), new JSONObject());
                            }
                        } catch (JSONException | StorageException e) {
                            showError(activity, e);
                        }
                    }
                });
    }

    /** The account form of a server storage, filled with the stored values; OK stores what was typed. */
    private void showAccountForm(int titleRes, final LoginManager manager, int layout) throws JSONException {
        // Maps each stored value's name to its field's view id. The same map fills the form and
        // reads it back on OK.
        final JSONObject fields = new JSONObject().put("server", R.id.ftp_server_text).put("port", R.id.ftp_port_text)
                .put("username", R.id.ftp_username_text).put("password", R.id.ftp_password_text)
                .put("remote_root_path", R.id.ftp_rootpath_text).put("timeout", R.id.ftp_timeout_text);
        DialogHelper.showDialog(activity, getDialogTheme(), titleRes, layout, new DialogHelper.ViewDialogListener() {
            @Override
            public android.view.View onBindView(AlertDialog.Builder builder, android.view.View view) {
                try {
                    return manager.fillDialogFields(builder, view, fields);
                } catch (StorageException e) {
                    showError(activity, e);
                    return view;
                }
            }

            @Override
            public void onPositive(AlertDialog dialog, android.view.View view) {
                // The form is dismissed before saving, so an error appears in a new dialog.
                dialog.dismiss();
                try {
                    JSONObject values = new JSONObject();
                    JSONArray names = fields.names();
                    for (int i = 0; i < names.length(); i++) {
                        // Every value is stored as the typed text, port and timeout included.
                        values.put(names.getString(i), ((android.widget.TextView) view.findViewById(fields.getInt(names.getString(i)))).getText().toString());
                    }
                    manager.saveValues(manager.getEndpoint(), values);
                } catch (JSONException | StorageException e) {
                    showError(activity, e);
                }
            }

            @Override
            public void onNegative(AlertDialog dialog, android.view.View view) {
                dialog.dismiss();
            }
        }, android.R.string.ok, android.R.string.cancel);
    }

    public boolean isEulaAccepted() {
        return prefs.readBoolean("eula_accepted", false);
    }

    /** Makes the data folders. */
    public void firstRunInit() {
        new File(buildPath("apps")).mkdirs();
        new File(buildPath(Paths.backupDir)).mkdirs();
    }

    /** Stores the default settings. */
    public void firstRunDefaults() {
        for (Map.Entry<String, Boolean> entry : defaultSwitches.entrySet()) {
            // Only missing switches are written, so the user's choices survive, but the theme is
            // always reset to the default.
            if (!prefs.contains(entry.getKey())) {
                prefs.write(entry.getKey(), entry.getValue());
            }
        }
        prefs.write("theme", defaultTheme);
        prefs.commit();
    }

    /** Opens the database once, so that its tables exist. */
    public void firstRunPrepare() {
        new DatabaseHelper(context).getWritableDatabase().close();
    }

    public void acceptEula() {
        prefs.save("eula_accepted", true);
    }

    /** The start-up token of the app's service. */
    public void requestToken() {
        StartupToken.request(context);
    }
}
