/*
 * Loads the installed-app list page by page from the local "installed_apps" table into shared
 * static state on AppsManageActivity. When mode is 0, runLoad first rescans installed packages
 * into the database, removes rows for packages that are no longer installed, and updates their
 * "installed" flag in "repo_apps". It then builds a SQL where clause from the area, the enabled
 * flag, search, filter and a list of quoted package names chosen per action. buildItems reads one
 * page into items. showResult sets the count title, builds the adapter and attaches a scroll
 * listener that calls buildItems again for each further page. Where clause, sort parameters, name
 * lists, items, loadedCount and the database handle all live in AppsManageActivity's static
 * fields, so runLoad must finish before the listener pages.
 */
package pro.evlemex.apps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.R;
import pro.evlemex.activity.AppsManageActivity;

public class AppsLoadTask extends AsyncTask<String, Integer, Object> {

    private AppsManageActivity activity;
    /**
     * 0 requests a full rescan of installed packages; any other value only reloads from the
     * database.
     */
    private int mode;
    /**
     * Index into AppsManageActivity.appTypes; the entry "disabled" selects disabled apps instead
     * of an area.
     */
    private int areaIndex;
    private ProgressDialog progressDialog;
    /**
     * Upper bound for the progress dialog: the installed package count after a rescan, otherwise
     * the page size.
     */
    private int total = 0;
    /**
     * A non-empty list makes showResult show these messages instead of the app list.
     */
    private List<String> errors = new ArrayList<>();

    public AppsLoadTask(AppsManageActivity activity, int mode, int areaIndex) {
        this.activity = activity;
        this.mode = mode;
        this.areaIndex = areaIndex;
    }

    /**
     * Appends one page of rows to list and returns it. The offset comes from loadedCount, so
     * loadedCount 2 with pageSize 20 gives the limit "40,20", rows 41 to 60. The readable database
     * stored here is the same handle showResult uses for the row count.
     */
    private List<ItemConfig> buildItems(List<ItemConfig> list) {
        Drawable icon;
        String text, packageName, appSize;
        boolean alert;
        int textColorId;
        AppsManageActivity.database = activity.core.dbHelper.getReadableDatabase();
        Cursor c = DbUtils.query(AppsManageActivity.database, "installed_apps", "", AppsManageActivity.whereClause,
                AppsManageActivity.queryParams.get("order_by"), AppsManageActivity.queryParams.get("order"),
                AppsManageActivity.loadedCount * activity.core.pageSize + "," + activity.core.pageSize);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                int sequence = 0;
                do {
                    sequence++;
                    publishProgress(sequence);
                    packageName = DbUtils.getString("name", c);
                    // The title column is chosen per language as "title_" plus the language
                    // suffix.
                    text = DbUtils.getString("title_" + activity.core.designHelper.languageSuffix, c);
                    icon = BitmapUtils.loadIcon(activity, DbUtils.getString("icon", c));
                    // Apps already in selectedApps start flagged.
                    alert = ListUtils.contains(packageName, AppsManageActivity.selectedApps);
                    // Apps still pending in a backup or restore get green check states;
                    // hidden-apps entries in noPlayList are green and always flagged.
                    if ((AppsManageActivity.action.equals("apps_data_backup") || AppsManageActivity.action.equals("apps_data_restore")) && ListUtils.contains(packageName, AppsManageActivity.pendingList)) {
                        textColorId = R.drawable.checkbox_green_states;
                    } else if (AppsManageActivity.action.equals("hidden_apps") && ListUtils.contains(packageName, AppsManageActivity.noPlayList)) {
                        textColorId = R.drawable.checkbox_green_states;
                        alert = true;
                    } else {
                        textColorId = activity.core.designHelper.holoTheme ? R.drawable.btn_check_off_focused_holo_dark : R.drawable.checkbox_blue_states;
                    }
                    // When sorting by install date with a sort column set, the subtitle is the
                    // date instead of the size. Format 1 is used for a 24-hour clock and 2
                    // otherwise, and a non-positive timestamp gives an empty subtitle.
                    if (AppsManageActivity.queryParams.get("order_by").equals("install_date") && AppsManageActivity.sortColumn != null) {
                        long lastUpdate = DbUtils.getLong(AppsManageActivity.queryParams.get("order_by"), c);
                        if (lastUpdate > 0) {
                            appSize = DateUtils.format(DeviceUtils.is24HourFormat(activity) ? 1 : 2, lastUpdate);
                        } else {
                            appSize = "";
                        }
                    } else {
                        appSize = FileUtils.formatSize(DbUtils.getLong("size_total", c));
                    }
                    list.add(new ItemConfig().setIcon(icon).setShowSubtitle(true).setShowTitle(alert).setColumns(textColorId).setValues(text, packageName, packageName, appSize));
                } while (c.moveToNext());
            }
        }
        // The cursor is closed whether or not any row matched.
        c.close();
        return list;
    }

    /**
     * Runs on the worker thread and always returns an empty string; its real output is written
     * into AppsManageActivity's static fields.
     */
    protected String runLoad(final String... parameters) {
        ContentValues values;
        String packageName = "";
        List<String> where = new ArrayList<>();
        if (mode == 0) {
            List<PackageInfo> apps = activity.core.designHelper.appManager.getInstalledPackages();
            total = NumberUtils.size(apps);
            if (progressDialog != null) progressDialog.setMax(total);
            int index = 0;
            for (PackageInfo app : apps) {
                index++;
                // Progress is published only when the first-load dialog exists.
                if (progressDialog != null) publishProgress(index);
                ContentValues contentValues = new ContentValues();
                // Names returned by insertApp are collected in backupList, which showResult lists
                // in a notice dialog.
                packageName = activity.core.insertApp(AppsManageActivity.database, app, contentValues);
                if (packageName != null) AppsManageActivity.backupList.add(packageName);
            }
            // Second pass over every stored name: uninstalled packages are deleted from
            // "installed_apps", and "repo_apps" gets installed set to 1 or 0 to match.
            Cursor c = DbUtils.query(AppsManageActivity.database, "installed_apps", "name", "");
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        values = new ContentValues();
                        packageName = DbUtils.getString("name", c);
                        if (activity.core.designHelper.appManager.isInstalled(packageName)) {
                            values.put("installed", 1);
                        } else {
                            DbUtils.delete(AppsManageActivity.database, "installed_apps", "name = " + DatabaseUtils.sqlEscapeString(packageName));
                            values.put("installed", 0);
                        }
                        DbUtils.update(AppsManageActivity.database, "repo_apps", values, "name = " + DatabaseUtils.sqlEscapeString(packageName));
                    } while (c.moveToNext());
                }
            }
            // Saves how many installed packages were scanned.
            activity.core.designHelper.prefs.set("apps_num", index);
        } else total = activity.core.pageSize;
        if (progressDialog != null) progressDialog.setMax(total);
        // A regular area restricts to that area and enabled apps; the "disabled" entry drops the
        // area condition and lists disabled apps from every area.
        if (!AppsManageActivity.appTypes[areaIndex].equals("disabled")) {
            where.add("area = '" + AppsManageActivity.appTypes[areaIndex] + "'");
            where.add("enabled = '1'");
        } else where.add("enabled = '0'");
        // Search and filter values are appended verbatim as SQL conditions; an empty string means
        // none.
        if (!AppsManageActivity.queryParams.get("search_query").equals("")) where.add(AppsManageActivity.queryParams.get("search_query"));
        if (!AppsManageActivity.queryParams.get("filter").equals("")) where.add(AppsManageActivity.queryParams.get("filter"));
        switch (AppsManageActivity.action) {
            case "apps_data_restore":
            case "apps_data_backup":
                // The names are computed only once; after that the existing selectedNames is
                // reused.
                if (StringUtils.isEmpty(AppsManageActivity.selectedNames)) {
                    String appName;
                    try {
                        LoginManager storage = activity.core.getStorage();
                        JSONObject missingData = activity.core.loadBackups(storage);
                        JSONArray names = missingData.names();
                        if (names != null) {
                            for (int i = 0; i < NumberUtils.size(names); i++) {
                                appName = names.getString(i);
                                // Each name is kept raw in pendingList for coloring and quoted in
                                // selectedNames, so names a and b give "'a','b'".
                                packageName = DatabaseUtils.sqlEscapeString(appName);
                                AppsManageActivity.pendingList.add(appName);
                                if (i > 0) AppsManageActivity.selectedNames.append(",");
                                AppsManageActivity.selectedNames.append(packageName);
                            }
                        }
                    } catch (JSONException | StorageException | OutOfMemoryWrapper e) {
                        // Errors are shown through runOnUiThread because this code runs on the
                        // worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.core.designHelper.showError(activity, e);
                            }
                        });
                    }
                }
                // Only restore limits the list to the backed-up names; backup shows all matching
                // apps, with pending ones colored green in buildItems.
                if (AppsManageActivity.action.equals("apps_data_restore")) where.add("name IN(" + AppsManageActivity.selectedNames + ")");
                break;
            // Collects the package names in the repository component named by the "comp" extra and
            // hides them from the list.
            case "data":
                try {
                    JSONArray reposList = activity.core.getRepo(AppsManageActivity.repoId).getJSONArray(0);
                    JSONObject mPkgs = new JSONObject();
                    try {
                        // If the component data cannot be read, mPkgs stays empty, names is null
                        // and selectedNames is unchanged.
                        mPkgs = activity.core.readData(reposList, AppsManageActivity.extras.getString("comp"));
                    } catch (WrappedException | OutOfMemoryWrapper e) {
                        // no component data: nothing gets excluded
                    }
                    JSONArray names = mPkgs.names();
                    if (names != null) {
                        for (int i = 0; i < NumberUtils.size(names); i++) {
                            packageName = DatabaseUtils.sqlEscapeString(names.getString(i));
                            if (AppsManageActivity.selectedNames.length() > 0) AppsManageActivity.selectedNames.append(",");
                            AppsManageActivity.selectedNames.append(packageName);
                        }
                    }
                    where.add("name NOT IN(" + AppsManageActivity.selectedNames + ")");
                } catch (JSONException | IOException | ArchiveSource.ArchiveReadException e) {
                    // Read failures appear only as a toast, and the where clause is built without
                    // the exclusion.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IntentExtras.showToast(activity, ErrorMessages.format(activity, e));
                        }
                    });
                }
                break;
            default:
                // Builds, once, the list of repository package names to hide. With
                // "repos_unique_apps" on, every repository and every component is scanned;
                // otherwise only the current repoId, and only if it is not negative.
                if (StringUtils.isEmpty(AppsManageActivity.selectedNames)) {
                    try {
                        JSONArray searchData = null, repoData = null;
                        String[] areas;
                        if (activity.core.designHelper.prefs.readBoolean("repos_unique_apps", activity.core.defaultEnabled)) {
                            for (int i = 0; i < NumberUtils.size(activity.core.getRepos()); i++) {
                                searchData = activity.core.getRepo(i).getJSONArray(0);
                                // Field 5 of the repository entry holds the component list, which
                                // splitComponents divides into areas.
                                areas = activity.core.designHelper.splitComponents(searchData.getString(5));
                                for (final String area : areas) {
                                    repoData = activity.core.readApps(searchData, area);
                                    for (int b = 0; b < NumberUtils.size(repoData); b++) {
                                        packageName = DatabaseUtils.sqlEscapeString(repoData.getJSONObject(b).getString("name"));
                                        if (AppsManageActivity.selectedNames.length() > 0) AppsManageActivity.selectedNames.append(",");
                                        AppsManageActivity.selectedNames.append(packageName);
                                    }
                                }
                            }
                        } else if (AppsManageActivity.repoId >= 0) {
                            searchData = activity.core.getRepo(AppsManageActivity.repoId).getJSONArray(0);
                            areas = activity.core.designHelper.splitComponents(searchData.getString(5));
                            for (int a = 0; a < NumberUtils.size(areas); a++) {
                                repoData = activity.core.readApps(searchData, areas[a]);
                                int s = NumberUtils.size(repoData);
                                for (int b = 0; b < s; b++) {
                                    packageName = DatabaseUtils.sqlEscapeString(repoData.getJSONObject(b).getString("name"));
                                    if (AppsManageActivity.selectedNames.length() > 0) AppsManageActivity.selectedNames.append(",");
                                    AppsManageActivity.selectedNames.append(packageName);
                                }
                            }
                        }
                    } catch (JSONException | ArchiveSource.ArchiveReadException | OutOfMemoryWrapper e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.core.designHelper.showError(activity, e);
                            }
                        });
                    } catch (WrappedException e) {}
                    // A comma is needed only when both noPlayList and the names already collected
                    // are non-empty, so the joined list stays well formed.
                    if (NumberUtils.size(AppsManageActivity.noPlayList) > 0 && NumberUtils.length(AppsManageActivity.selectedNames) > 0) {
                        AppsManageActivity.selectedNames.append(",");
                    }
                    AppsManageActivity.selectedNames = DbUtils.appendList(AppsManageActivity.noPlayList, AppsManageActivity.selectedNames);
                }
                // An empty list adds no NOT IN condition; the hidden apps list shows every app.
                if (!AppsManageActivity.selectedNames.toString().equals("") && !AppsManageActivity.action.equals("hidden_apps")) where.add("name NOT IN(" + AppsManageActivity.selectedNames + ")");
                break;
        }
        // The conditions are joined with " AND ", e.g. "area = 'x' AND enabled = '1' AND name NOT
        // IN('a','b')".
        AppsManageActivity.whereClause = ListUtils.join(" AND ", where);
        // Empty sort settings fall back to saved preferences, which default to install_date DESC.
        if (AppsManageActivity.queryParams.get("order_by").equals("")) AppsManageActivity.queryParams.put("order_by", activity.core.designHelper.prefs.getString("installed_apps_order_by", "install_date"));
        if (AppsManageActivity.queryParams.get("order").equals("")) AppsManageActivity.queryParams.put("order", activity.core.designHelper.prefs.getString("installed_apps_order", "DESC"));
        // items and loadedCount are reset so this load starts again at the first page.
        AppsManageActivity.items = new ArrayList<ItemConfig>();
        AppsManageActivity.loadedCount = 0;
        AppsManageActivity.items = buildItems(AppsManageActivity.items);
        return "";
    }

    protected void showResult(final String result) {
        RecyclerView.Adapter adapter;
        if (progressDialog != null) progressDialog.dismiss();
        // The notice for newly scanned apps is shown once; backupList is cleared so the next load
        // does not repeat it.
        if (NumberUtils.size(AppsManageActivity.backupList) > 0) {
            DialogHelper.showMessageDialog(
                    activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, activity.getString(R.string.dialog_scan_apps).replace("%a", ListUtils.join(AppsManageActivity.backupList)),
                    new DialogHelper.OneButtonListener() {
                        @Override
                        public void onPositive(AlertDialog alert) {
                            alert.dismiss();
                        }},
                    android.R.string.ok);
        }
        AppsManageActivity.backupList.clear();
        if (NumberUtils.size(errors) == 0) {
            // the mode field is reused to hold the number of matching rows
            mode = (int) DatabaseUtils.queryNumEntries(AppsManageActivity.database, "installed_apps", AppsManageActivity.whereClause);
            // The title shows the total number of matching rows, not just the page that was
            // loaded.
            AppsManageActivity.actionBar.setTitle(activity.core.formatCount((long) mode));
            if (NumberUtils.size(AppsManageActivity.items) > 0) {
                // The adapter gets the full row count in mode along with the first page.
                AppsManageActivity.adapter = new AppListController(
                        activity, AppsManageActivity.currentView, AppsManageActivity.extras, AppsManageActivity.selectedApps, AppsManageActivity.actionBar).buildAdapter(
                        AppsManageActivity.items, mode, AppsManageActivity.queryParams);
                // Scrolling down arms the listener. When scrolling settles and the list cannot
                // move further down, exactly one more page is appended and the listener disarms
                // until the next downward scroll. The listener of an earlier load is dropped first.
                AppsManageActivity.recyclerView.clearOnScrollListeners();
                AppsManageActivity.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        // canScrollVertically(1) is false once the list is at its bottom, which is
                        // what triggers the next page.
                        if (AppsManageActivity.active && !rv.canScrollVertically(1)) {
                            AppsManageActivity.loadedCount++;
                            AppsManageActivity.active = false;
                            AppsManageActivity.items = buildItems(AppsManageActivity.items);
                            AppsManageActivity.adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        if (dy > 0) AppsManageActivity.active = true;
                    }});
                // Returning here skips the empty-state adapter set at the end.
                return;
            } else adapter = new ItemAdapter(activity, R.layout.content_empty, R.id.text, R.string.empty_apps);
        } else adapter = new ItemAdapter(R.layout.content_empty, R.id.text, ListUtils.join(errors));
        AppsManageActivity.recyclerView.setAdapter(adapter);
    }

    protected void updateProgress(Integer... values) {
        // Unlike the export task, this sets the raw row count, since the dialog's maximum is set
        // to total.
        if (progressDialog != null) progressDialog.setProgress(values[0]);
    }

    @Override
    protected Object doInBackground(String... parameters) {
        return runLoad((String[]) parameters);
    }

    @Override
    protected void onPostExecute(Object data) {
        showResult((String) data);
    }

    @Override
    protected void onPreExecute() {
        // The dialog appears only when no items are loaded yet; otherwise progressDialog stays
        // null and progress is silently skipped. It is non-cancelable, so the scan cannot be
        // dismissed midway.
        if (NumberUtils.size(AppsManageActivity.items) == 0) {
            progressDialog = new ProgressDialog(activity, activity.core.designHelper.getDialogTheme());
            progressDialog.setMessage(activity.getString(R.string.loading_add_apps));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress((Integer[]) values);
    }
}
