/*
 * Loads the repository app list shown by a ReposAppsActivity from the local repo_apps table, one
 * page at a time, and fills a RecyclerView with it. onPreExecute puts a loading placeholder in the
 * list and, for a first load without a search, a blocking progress dialog. buildQuery runs in the
 * background: it turns the current tab, sort settings, repository contents, search, category,
 * filter, permission, author and similar-app options into SQL conditions, stores the joined clause
 * and resets paging state in the activity, then loads the first page through loadAppItems.
 * updateView then builds the adapter or an empty or error view, and attaches a scroll listener
 * that loads further pages by calling loadAppItems again. Most state lives in fields of the
 * activity and its static items list, which these methods read and overwrite in that order.
 */
package pro.evlemex.apps.fetch;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.R;
import pro.evlemex.activity.ReposAppsActivity;
import pro.evlemex.apps.AppListController;
import pro.evlemex.core.AppSections;

public class ReposAppsLoadTask extends AsyncTask<String, Void, Object> {

    private ReposAppsActivity activity;
    private View view;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;

    /**
     * Author taken from the activity extras; an empty string adds no author condition.
     */
    private String author;
    /**
     * Armed by a downward scroll and disarmed when a page loads, so reaching the bottom triggers
     * at most one page load until the user scrolls down again.
     */
    public boolean loadingMore = true;

    public ReposAppsLoadTask(ReposAppsActivity activity, View view, long totalApps) {
        this.activity = activity;
        this.view = view;
        this.author = activity.extras.getString("author", "");
    }

    /**
     * Appends one page of rows matching activity.whereClause to items and returns the same list.
     * The limit string is offset then count: loadedCount 2 and pageSize 20 give "40,20", rows 41
     * to 60.
     */
    private List<ItemConfig> loadAppItems(List<ItemConfig> items) {
        activity.db = activity.core.dbHelper.getReadableDatabase();

        Cursor cursor = DbUtils.query(activity.db, "repo_apps", "", activity.whereClause,
                activity.queryParams.get("order_by"), activity.queryParams.get("order"),
                (activity.loadedCount * activity.core.pageSize) + "," + activity.core.pageSize);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Sets the stored new_app_id to 1 when it is unset or 0, matching the default
            // buildQuery uses for the "new" tab.
            if(activity.core.designHelper.prefs.getLong("new_app_id", 0) == 0) {
                activity.core.designHelper.prefs.set("new_app_id", 1l);
            }

            do {
                try {
                    String appName = DbUtils.getString("name", cursor);
                    // Taken before the recommend and similar branches below add this name to
                    // selected, so that they add it once.
                    Boolean isSelected = ListUtils.contains(appName, activity.selected);

                    // 0 means no marker image; the branches below pick a green checkbox for
                    // preselected apps, otherwise a theme-dependent one for installed apps, in
                    // that priority.
                    int appLabelImage = 0;

                    if((activity.action.equals("recommend") && DbUtils.getInt("recommend", cursor) > 0))  {
                        appLabelImage = R.drawable.checkbox_green_states;
                        if (!isSelected) activity.selected.add(appName);
                    } else if((activity.action.equals("similar") && ListUtils.contains(appName, activity.json))) {
                        appLabelImage = R.drawable.checkbox_green_states;
                        if (!isSelected) activity.selected.add(appName);
                    } else if (DbUtils.getInt("installed", cursor) == 1) {
                        if (activity.core.designHelper.holoTheme) {
                            appLabelImage = R.drawable.btn_check_off_focused_holo_dark;
                        } else {
                            appLabelImage = R.drawable.checkbox_blue_states;
                        }
                    }

                    // The row's repository settings supply, at element 8, the locale suffix that
                    // selects the localized title_ and descr_short_ columns for this row.
                    JSONArray repo = activity.core.getRepo(DbUtils.getInt("repo_id", cursor), 0);
                    String descrTail = activity.core.designHelper.getLocale(repo.getJSONArray(8));

                    String appTitle = DbUtils.getString("title_" + descrTail, cursor);

                    String appSize;

                    switch (DbUtils.getString("type", cursor)) {
                        case "apps":
                            Drawable appIcon = BitmapUtils.loadIcon(activity, DbUtils.getString("icon", cursor));
                            String appDetails = DbUtils.getString("descr_short_" + descrTail, cursor);
                            boolean showFormatted = false;

                            // For apps, the fourth value is a date when sorting by add or update
                            // date; otherwise it is the add date in category view and the total
                            // size everywhere else.
                            if(!activity.queryParams.get("order_by").equals("add_date") &&
                                    !activity.queryParams.get("order_by").equals("update_date")) {
                                if(activity.queryParams.get("action").equals("category")) {
                                    appSize = DateUtils.format(2, DbUtils.getLong("add_date", cursor));
                                } else {
                                    appSize = FileUtils.formatSize(DbUtils.getLong("size_total", cursor));
                                }
                            } else {
                                appSize = DateUtils.format(2, DbUtils.getLong(activity.queryParams.get("order_by"), cursor));
                            }

                            // The extra field is hidden when installing apps without the OWN_APPS
                            // feature, or in similar mode without a repository name; otherwise it
                            // is shown.
                            if((activity.action.equals("apps_install") && !activity.core.features.get(AppSections.Section.OWN_APPS)) ||
                                    (activity.action.equals("similar") && activity.repoName.equals(""))) {
                                showFormatted = false;
                            } else {
                                showFormatted = true;
                            }

                            // Values are title, short description, name, size or date, and
                            // repository id; the selected state is passed through setShowTitle.
                            items.add(new ItemConfig().setIcon(appIcon).setVisible(showFormatted).setShowSubtitle(true).setShowTitle(ListUtils.contains(appName, activity.selected))
                                    .setColumns(appLabelImage).setValues(appTitle, appDetails, appName, appSize, String.valueOf(DbUtils.getInt("repo_id", cursor))));
                            break;
                        // Data rows have no icon, are always visible and repeat the name in place
                        // of a description; rows of any other type add no item.
                        case "data":
                            String appDetail;

                            if(!activity.queryParams.get("order_by").equals("add_date") &&
                                    !activity.queryParams.get("order_by").equals("update_date")) {
                                appDetail = FileUtils.formatSize(DbUtils.getLong("size_total", cursor));
                            } else {
                                appDetail = DateUtils.format(2, DbUtils.getLong(activity.queryParams.get("order_by"), cursor));
                            }

                            items.add(new ItemConfig().setVisible(true).setShowSubtitle(true).setShowTitle(ListUtils.contains(appName, activity.selected))
                                    .setColumns(appLabelImage).setValues(appTitle, appName, appName, appDetail, String.valueOf(DbUtils.getInt("repo_id", cursor))));
                            break;
                    }
                } catch (JSONException e) {
                    // A JSON error in one row adds an item carrying its message, and the loop
                    // continues with the next row.
                    items.add(new ItemConfig().setValues(e.getMessage()));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }

    /**
     * Rebuilds the WHERE clause from scratch on every run; the empty string it returns only
     * signals completion to onPostExecute.
     */
    protected String buildQuery(String... params) {
        String tabKey = activity.tabKeys[ReposAppsActivity.tabPosition];

        activity.selection = new ArrayList<>();

        // The "new" tab keeps ids from the stored new_app_id upward; the "recommend" tab keeps
        // rows with a positive recommend value.
        if (tabKey.equals("new")) {
            activity.selection.add("id >= '" + activity.core.designHelper.prefs.getLong("new_app_id", 1l) + "'");
        } else if (tabKey.equals("recommend")) {
            activity.selection.add("recommend > 0");
        }

        // The recommend tab always sorts by recommend DESC; other tabs fall back to the saved sort
        // column, defaulting to the localized title, and the saved direction, defaulting to ASC.
        activity.queryParams.put("order_by", tabKey.equals("recommend") ? "recommend" : "");
        activity.queryParams.put("order", tabKey.equals("recommend") ? "DESC" : "");

        if (activity.queryParams.get("order_by").equals("")) {
            activity.queryParams.put("order_by", activity.core.designHelper.prefs.getString("repos_apps_order_by", "title_" + activity.locale));
        }

        if (activity.queryParams.get("order").equals("")) {
            activity.queryParams.put("order", activity.core.designHelper.prefs.getString("repos_apps_order", "ASC"));
        }

        // Outside apps_install the list is limited to names listed by the repository: keys of the
        // read index for data repositories, the name fields of its app list otherwise. Each name
        // passes through sqlEscapeString, which quotes it for SQL.
        if (!activity.action.equals("apps_install")) {
            StringBuilder names = new StringBuilder();

            try {
                JSONArray repo = activity.core.getRepo(activity.repoId, 0);

                String type = repo.getString(4);

                if(type.equals("data")) {
                    JSONObject appBlacklist = new JSONObject();

                    try {
                        appBlacklist = activity.core.readData(repo, activity.extras.getString("comp"));
                    } catch (ArchiveSource.ArchiveReadException e) {
                        IntentExtras.showError(activity, e);
                    } catch (WrappedException e) {
                    } catch (OutOfMemoryWrapper e) {}

                    // An index that could not be read stays an empty object and contributes no
                    // names.
                    JSONArray appNames = appBlacklist.names();

                    for (int i = 0; i < NumberUtils.length(appNames); i++) {
                        String name = DatabaseUtils.sqlEscapeString(appNames.getString(i));

                        if (i > 0) {
                            names.append(",");
                        }

                        names.append(name);
                    }
                } else {
                    JSONArray repoApps = activity.core.readApps(repo, activity.extras.getString("comp"));

                    for (int i = 0; i < NumberUtils.length(repoApps); i++) {
                        JSONObject app = repoApps.getJSONObject(i);
                        String name = app.getString("name");

                        // While scanning, the similar list of the app named repoName is kept for
                        // the similar check in loadAppItems.
                        if(name.equals(activity.repoName)) {
                            activity.json = app.getJSONArray("similar");
                        }

                        name = DatabaseUtils.sqlEscapeString(name);

                        if (i > 0) {
                            names.append(",");
                        }

                        names.append(name);
                    }
                }
            } catch (JSONException e1) {
                // Read errors are collected in pendingNames, which makes updateView show those
                // messages instead of the list.
                activity.pendingNames.add(e1.getMessage());
            } catch (ArchiveSource.ArchiveReadException e) {
                activity.pendingNames.add(e.getMessage());
            } catch (IOException e) {
                activity.pendingNames.add(e.getMessage());
            } catch (WrappedException e) {
                // Do nothing
            } catch (OutOfMemoryWrapper e) {
                activity.pendingNames.add(e.getMessage());
            }

            // With no names collected this becomes name IN(), which in SQLite matches no row.
            activity.selection.add("name IN(" + names + ")");
        }

        // The search, category and filter values are added unchanged, each as a complete
        // condition.
        if (!activity.queryParams.get("search_query").equals("")) {
            activity.selection.add(activity.queryParams.get("search_query"));
        }

        if (!activity.queryParams.get("cat_query").equals("")) {
            activity.selection.add(activity.queryParams.get("cat_query"));
        }

        if (!activity.queryParams.get("filter").equals("")) {
            activity.selection.add(activity.queryParams.get("filter"));
        }

        // Limits the list to apps whose permission entry is approved. When no app matches, the
        // empty id condition leaves the list empty.
        if(!activity.permission.equals("")) {
            List appIds = new ArrayList<>();
            List permissions = activity.core.loadTable(activity.db, "permissions");

            List<String> filter = new ArrayList<>();
            // findId maps the permission name to its id in the permissions table loaded just
            // above.
            filter.add("perm_id = '" + ListUtils.findId(activity.permission, permissions) + "'");
            filter.add("approve = '1'");

            Cursor permCursor = DbUtils.queryConditions(activity.db, "repo_apps_permissions", "app_id", filter);

            if(permCursor.getCount() > 0 && permCursor.moveToFirst()) {
                do {
                    appIds.add(DbUtils.getInt("app_id", permCursor));
                } while(permCursor.moveToNext());

                if(NumberUtils.size(appIds) > 0) {
                    activity.selection.add("id IN(" + ListUtils.join(",", appIds) + ")");
                }
            }

            permCursor.close();
            if(NumberUtils.size(appIds) == 0) {
                activity.selection.add("id IN()");
            }
        }

        if(!author.equals("")) {
            activity.selection.add("author = " + DatabaseUtils.sqlEscapeString(author));
        }

        if(activity.action.equals("similar") && !activity.repoName.equals("")) {
            activity.selection.add("name != " + DatabaseUtils.sqlEscapeString(activity.repoName));
        }

        // Conditions are joined with AND; outside apps_install, the recommend tab with an author
        // gives recommend > 0 AND name IN(...) AND author = 'x'.
        activity.whereClause = ListUtils.join(" AND ", activity.selection);
        // Selection, paging and the static item list are reset so the first page starts at offset
        // 0.
        activity.selected = new ArrayList<>();
        activity.loadedCount = 0;
        ReposAppsActivity.items = new ArrayList<>();
        ReposAppsActivity.items = loadAppItems(ReposAppsActivity.items);
        return "";
    }

    /**
     * Runs after buildQuery on the UI; collected pending messages take precedence over the item
     * list.
     */
    protected void updateView(String s) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        ItemAdapter adapter;

        if (NumberUtils.size(activity.pendingNames) == 0) {
            activity.db = activity.core.dbHelper.getReadableDatabase();
            // totalApps counts every row matching the clause, not only the loaded page, and feeds
            // both the adapter and the toolbar title.
            activity.totalApps = DatabaseUtils.queryNumEntries(activity.db, "repo_apps", activity.whereClause);

            if (NumberUtils.size(ReposAppsActivity.items) > 0) {
                AppListController controller = new AppListController(activity, view, activity.extras,
                        activity.selected, activity.toolbar);
                activity.adapter = controller.buildAdapter(ReposAppsActivity.items, activity.totalApps, activity.queryParams);

                // Loads the next page once the list can no longer scroll down
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // canScrollVertically(1) is false at the bottom; the next page is then
                        // loaded directly inside this callback and appended to the same list
                        // before the adapter is notified.
                        if(loadingMore && !recyclerView.canScrollVertically(1)) {
                            activity.loadedCount++;
                            loadingMore = false;
                            ReposAppsActivity.items = loadAppItems(ReposAppsActivity.items);
                            activity.adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            loadingMore = true;
                        }
                    }
                });
            } else {
                // Nothing matched, so a placeholder with the empty-list message replaces the
                // loading view.
                adapter = new ItemAdapter(activity, R.layout.content_empty, R.id.text, R.string.mess_apps_empty);
                recyclerView.setAdapter(adapter);
            }
        } else {
            // The collected read-error messages are shown in place of the list.
            adapter = new ItemAdapter(R.layout.content_empty, R.id.text, activity.pendingNames);
            recyclerView.setAdapter(adapter);
        }

        // Shows the total count, or the permission name when the list is filtered by permission.
        activity.toolbar.setTitle(activity.permission.equals("") ? activity.core.formatCount(activity.totalApps) : activity.permission);
    }

    @Override
    protected Object doInBackground(String... params) {
        return buildQuery((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        updateView((String) result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog appears only when nothing is listed yet and no search is active, so search
        // refreshes do not block the screen.
        if (NumberUtils.size(ReposAppsActivity.items) == 0 && activity.queryParams.get("search_query").equals("")) {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView = activity.core.designHelper.setupRecycler(recyclerView, activity.core.designHelper.layout);

        ItemAdapter adapter = new ItemAdapter(R.layout.content_loading);
        // This loading placeholder stays until updateView replaces it.
        recyclerView.setAdapter(adapter);
    }
}
