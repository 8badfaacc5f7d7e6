/*
 * Lists apps of a repository catalog from local SQLite tables, in three tabs (all, new,
 * recommend), or in one tab when a repo id or permission extra is given. Search, category, filter
 * and sort choices are written into queryParams as SQL fragments or words, and each change ends by
 * handing the selected tab back to the pager. The tab fragment starts a ReposAppsLoadTask that
 * reaches the activity through the static instance. Selection state lives in the name list
 * selected and in the static items list, whose entries are swapped for copies with setShowTitle
 * true or false; the menu switches between the normal and selection layouts as the selection fills
 * and empties.
 */
package pro.evlemex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.adapter.TabPagerAdapter;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.androdesign.widget.TabLayout;
import pro.sytelor.androdesign.widget.ViewPager;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import com.nordenor.dialog.FileChooser;
import pro.evlemex.R;
import pro.evlemex.apps.AppListController;
import pro.evlemex.apps.fetch.ReposAppsLoadTask;
import pro.evlemex.core.CategoryManager;

public class ReposAppsActivity extends MainActivity {
    public static int tabPosition = 0;
    /**
     * Maps a sort menu group id to the item checked in that group, so the popup reopens with the
     * last choices; filterChecks below does the same, keyed by the filter action id.
     */
    public final SparseIntArray sortChecks = new SparseIntArray();
    public final SparseIntArray filterChecks = new SparseIntArray();
    /**
     * Set at the end of onCreate; AppsTabFragment and the load task reach the activity through it.
     */
    public static ReposAppsActivity instance;
    public SQLiteDatabase db;
    public CustomToolbar toolbar;
    public ViewPager viewPager;
    public int repoId;
    public JSONArray json;
    public Bundle extras;
    public String locale;
    public String action;
    public String repoName;
    public String permission;
    public TabLayout tabLayout;
    /**
     * Keys used here are action, search_query, cat_query, filter, order and order_by; the first
     * four are seeded in onCreate.
     */
    public Map<String, String> queryParams;
    /**
     * Indexed by tabPosition; the order matches the three tabs built in onCreate.
     */
    public String[] tabKeys = {"all", "new", "recommend"};
    public String whereClause;
    public long totalApps;
    public int loadedCount;
    public int selectedCategory;
    public ItemAdapter adapter;
    public CategoryManager catalog;
    Menu menu;
    public List<String> selected;
    public List<String> pendingNames;
    public List<String> selection;
    /**
     * Page offset for loadNextPage, counted in pages of 50; it is reset to 0 after each
     * select-all.
     */
    private int pageIndex = 0;
    /**
     * Static so the tab fragment and the load task share one list; AppsTabFragment replaces it
     * with a new list on every load.
     */
    public static List<ItemConfig> items = new ArrayList<>();

    /**
     * Defaults that apply before onCreate: selectedCategory -1 is the index passed to the category
     * dialog until a category is picked, and db stays null until onCreate opens it.
     */
    public ReposAppsActivity() {
        this.json = new JSONArray();
        this.db = null;
        this.totalApps = 0;
        this.queryParams = new HashMap<>();
        this.whereClause = "";
        this.selected = new ArrayList<>();
        this.pendingNames = new ArrayList<>();
        this.selection = new ArrayList<>();
        this.loadedCount = 0;
        this.selectedCategory = -1;
        this.catalog = null;
    }

    // Selects not installed apps page by page (50 per page) until all of them are loaded
    void loadNextPage() {
        // selection holds the WHERE terms, which are joined with AND; this call appends the
        // not-installed term to it.
        this.selection.add("installed = '0'");
        // The limit string is offset,count: with pageIndex 2 it is "100,50". Rows are sorted by
        // the localized title.
        Cursor cursor = DbUtils.query(this.db, "repo_apps", "name", ListUtils.join(" AND ", this.selection), "title_" + this.locale, "ASC", pageIndex * 50 + "," + 50);
        // An empty page ends the paging and leaves pageIndex unchanged.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {

            // Advanced before the rows are read, so the recursive call asks for the next offset.
            this.pageIndex++;

            do {
                String name = DbUtils.getString("name", cursor);
                // Every name is added to selected, but only names already in items get their entry
                // replaced with a copy whose title is shown, the flag the select actions use for
                // selected rows.
                int index = DialogHelper.indexOfValue(name, ReposAppsActivity.items);
                this.selected.add(name);

                if (index > -1) {
                    ReposAppsActivity.items.set(index, new ItemConfig(ReposAppsActivity.items.get(index)).setShowTitle(true));
                }
            } while (cursor.moveToNext());

            // With totalApps 120: after page 0, pageIndex is 1 and 120/50 = 2 >= 1, so page 1
            // loads. Then 2 >= 2 loads page 2 at offset 100, and 2 >= 3 stops. With totalApps 0,
            // paging stops after the first page.
            if (this.totalApps > 0 && this.totalApps / 50 >= this.pageIndex) {
                loadNextPage();
            }
        }
        // Closed only after the recursive call returns, so each level keeps its cursor open until
        // the deeper pages are done.
        cursor.close();
    }

    /**
     * Resets the shared item list, the selection and the loaded counter; the category dialog calls
     * it before it builds a new category condition.
     */
    void clearItems() {
        ReposAppsActivity.items.clear();
        this.selected.clear();
        this.loadedCount = 0;
    }

    /**
     * Restores the normal menu in place of the selection menu. The title shows totalApps again,
     * and the search box is wired up again because inflating creates a new SearchView.
     */
    void setupMenu() {
        this.menu.clear();
        this.getMenuInflater().inflate(R.menu.apps, this.menu);
        this.menu.findItem(R.id.action_update_apps_list).setVisible(false);
        this.toolbar.setTitle(core.formatCount(this.totalApps));
        SearchView searchView = (SearchView) this.menu.findItem(R.id.search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (NumberUtils.length(newText) > 0) {
                    // Doubling single quotes keeps the text inside the SQL string literal: "it's"
                    // becomes "it''s".
                    String text = newText.replace("'", "''");
                    // Matches the text anywhere in the localized store and app titles, the short
                    // description and the package name. The English title columns are added only
                    // when locale is not en, so they are never listed twice.
                    queryParams.put("search_query", "(play_title_" + locale + " LIKE '%" + text + "%' OR title_" + locale + " LIKE '%" + text + "%' OR " + (locale.equals("en") ? "" : "play_title_en LIKE '%" + text + "%' OR title_en LIKE '%" + text + "%' OR ") + "descr_short_" + locale + " LIKE '%" + text + "%' OR name LIKE '%" + text + "%')");
                    // Hands the selected tab back to the pager, the same step that ends every
                    // filter, sort and category change.
                    viewPager.setTabPosition(tabLayout.getSelectedTabPosition());
                } else {
                    // Clearing the text empties the condition and re-selects the tab.
                    queryParams.put("search_query", "");
                    viewPager.setTabPosition(tabLayout.getSelectedTabPosition());
                }

                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_apps);
        this.toolbar = core.designHelper.getToolbar();
        this.toolbar.setTitle(core.formatCount(this.totalApps));
        this.toolbar.setDisplayHomeUp(true);
        // Extras supply repo_id (-1 when absent), action, name, permission and an optional start
        // position; a missing position keeps the static tabPosition from an earlier instance.
        this.extras = this.getIntent().getExtras();
        // Seeded empty so that get on these keys returns "" rather than null.
        this.queryParams.put("action", "");
        this.queryParams.put("search_query", "");
        this.queryParams.put("cat_query", "");
        this.queryParams.put("filter", "");
        this.repoId = this.extras.getInt("repo_id", -1);
        this.action = this.extras.getString("action", "");
        this.repoName = this.extras.getString("name", "");
        this.permission = this.extras.getString("permission", "");
        ReposAppsActivity.tabPosition = this.extras.getInt("position", ReposAppsActivity.tabPosition);

        try {
            // Element 8 of the repo entry feeds getLocale; the resulting suffix names the title_,
            // play_title_ and descr_short_ columns used in the queries.
            JSONArray repo = core.getRepo(0, 0);
            this.locale = core.designHelper.getLocale(repo.getJSONArray(8));

            if (this.action.equals("similar")) {
                // Without a repo name the first hint is shown, otherwise the second. Each hint
                // appears until it has been confirmed once, which is tracked in dialogsOpened
                // under its resource id as a string.
                int resId = this.repoName.equals("") ? R.string.dialog_similar_first : R.string.dialog_similar_second;

                if (!core.designHelper.dialogsOpened.optBoolean(String.valueOf(resId))) {
                    DialogHelper.showMessageDialog(this, core.designHelper.getDialogTheme(), R.string.title_alert, getString(resId), new DialogHelper.OneButtonListener() {
                        @Override
                        public void onPositive(AlertDialog alertDialog) {
                            alertDialog.dismiss();

                            try {
                                // Recorded only when OK is pressed, and the whole map is then
                                // saved to prefs; if the JSON put fails, nothing is recorded and
                                // the hint shows again.
                                core.designHelper.dialogsOpened.put(String.valueOf(resId), true);
                                core.designHelper.prefs.put("dialogs_opened", core.designHelper.dialogsOpened);
                            } catch (JSONException e) {

                            }
                        }
                    }, android.R.string.ok);
                }
            }

            // This writable handle is closed in onDestroy; onOptionsItemSelected later replaces it
            // with a readable one.
            this.db = core.dbHelper.getWritableDatabase();

            if (this.action.equals("apps_install")) {
                // The catalog-update prompt appears only on an apps_install start on the all tab,
                // and only while prefs hold no new_app_id.
                if (this.tabKeys[ReposAppsActivity.tabPosition].equals("all") && core.designHelper.prefs.getLong("new_app_id", 0) == 0) {
                    this.showConfirmDialog(R.string.dialog_update_catalogs);
                }
            }

            int i = 0;
            TabPagerAdapter tabAdapter = new TabPagerAdapter(this, this.getSupportFragmentManager());
            this.viewPager = (ViewPager) this.findViewById(R.id.view_pager);
            this.tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);

            if (core.designHelper.wideLayout) {
                this.viewPager.setPadding(0, 10, 0, 10);
            }

            // Built before the tabs; the category dialog reads its titles and ids.
            this.catalog = core.createCategoryManager(this, this.db, this.repoId, repo);

            // Without a repo id or permission the full three-tab layout is built, and the order of
            // tabNames matches tabKeys.
            if (this.repoId == -1 && this.permission.equals("")) {
                // The recommend tab gets a short label when DeviceUtils reports that
                // recommendations are unavailable.
                Integer[] tabNames = {R.string.tab_all, R.string.tab_new, DeviceUtils.isRecommendAvailable(this) ? R.string.tab_recommend : R.string.tab_recommend_short};

                for (i = 0; i < NumberUtils.count(tabNames); i += 1) {
                    tabAdapter.addFragmentWithTitleRes(tabNames[i], AppsTabFragment.withPosition(i));
                }

                this.viewPager.setAdapter(tabAdapter);
                this.tabLayout.bindViewPager(this.viewPager);
                this.viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int page) {
                        viewPager.setTabPosition(page);
                    }
                });
                // Reads back the tab that the strip selects after binding.
                ReposAppsActivity.tabPosition = this.tabLayout.getSelectedTabPosition();
            } else {
                // Single-tab mode: the strip is hidden and one fragment is created for the stored
                // tabPosition, so tabKeys[tabPosition] still applies.
                this.tabLayout.setVisibility(View.GONE);
                tabAdapter.addFragment(AppsTabFragment.withPosition(ReposAppsActivity.tabPosition));
                this.viewPager.setAdapter(tabAdapter);
            }
        } catch (JSONException e) {
            // A JSON failure stops setup at that step and shows the error; instance is still set
            // below.
            core.designHelper.showError(this, e);
        }

        ReposAppsActivity.instance = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that setupMenu and the listeners can rebuild the menu later.
        this.menu = menu;
        this.setupMenu();
        // These two visibility changes are made only here and not in setupMenu, so a later
        // setupMenu call leaves them as the apps menu resource defines them.
        menu.findItem(R.id.action_update_catalogs).setVisible(true);
        menu.findItem(R.id.action_save_apps_list).setVisible(false);

        // Selecting or toggling an item swaps in the selection menu; a click or a deselect brings
        // back the normal menu once selected is empty.
        AppListController.setListener(new AppListController.SelectionListener() {
            @Override
            public void onItemClick(ItemConfig item) {
                if (NumberUtils.size(selected) == 0) {
                    setupMenu();
                }
            }

            @Override
            public void onItemToggle(ItemConfig item) {
                menu.clear();
                getMenuInflater().inflate(R.menu.apps_select, menu);
            }

            @Override
            public void onSelect(ItemConfig item) {
                menu.clear();;
                getMenuInflater().inflate(R.menu.apps_select, menu);
            }

            @Override
            public void onDeselect(ItemConfig item) {
                if (NumberUtils.size(selected) == 0) {
                    setupMenu();
                }
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // db is still null when onCreate failed before opening it.
        if (this.db != null) this.db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        // Replaces db on every menu action, so the queries here run on a readable handle.
        this.db = core.dbHelper.getReadableDatabase();

        switch (itemId) {
            case R.id.action_cats:
                if (NumberUtils.size(this.catalog.titles) > 0) {
                    // Shows the category titles, with selectedCategory passed as the checked
                    // index.
                    DialogHelper.showDialog(this, core.designHelper.getDialogTheme(), R.string.dialog_title_category, R.layout.dialog_list_checked, this.catalog.titles, this.selectedCategory, new DialogHelper.ItemClickListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clears the shown items and the selection, and resets cat_query
                            // before the new category is applied, so a category with no approved
                            // apps leaves no category condition.
                            clearItems();
                            queryParams.put("cat_query", "");
                            selectedCategory = which;
                            List apps = new ArrayList<>();
                            List<String> condition = new ArrayList<>();
                            condition.add("cat_id = '" + catalog.ids[which] + "'");
                            condition.add("approve = '1'");
                            // Collects the approved app ids for the chosen category; with ids 3, 7
                            // and 9, cat_query becomes "id IN(3,7,9)".
                            Cursor cursor = DbUtils.queryConditions(db, "repo_apps_categories", "app_id", condition);

                            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                do {
                                    apps.add(DbUtils.getValue("app_id", cursor));
                                } while (cursor.moveToNext());

                                if (NumberUtils.size(apps) > 0) {
                                    queryParams.put("cat_query", "id IN(" + ListUtils.join(",", apps) + ")");
                                }
                            }

                            cursor.close();
                            viewPager.setTabPosition(tabLayout.getSelectedTabPosition());
                        }
                    });
                } else {
                    IntentExtras.showToast(this, R.string.mess_cats_empty);
                }

                return true;

            case R.id.action_filter:
                View filterButtonView = this.findViewById(R.id.action_filter);
                PopupMenu filterPopupMenu = new PopupMenu(this, filterButtonView);
                filterPopupMenu.inflate(R.menu.apps_filter);
                filterPopupMenu.show();
                Menu menu = filterPopupMenu.getMenu();

                // The filter choice is stored under the filter action id, defaults to all apps,
                // and is checked again each time the popup opens.
                if (this.filterChecks.indexOfKey(itemId) < 0) {
                    this.filterChecks.put(itemId, R.id.filter_apps_all);
                }

                menu.findItem(this.filterChecks.get(itemId)).setChecked(true);

                filterPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        filterChecks.put(itemId, menuItem.getItemId());

                        switch (menuItem.getItemId()) {
                            case R.id.filter_apps_all:
                                queryParams.put("filter", "");
                                break;

                            case R.id.filter_apps_apps:
                                // The apps and data filters also set action; all, installed and
                                // not-installed leave action as it was.
                                queryParams.put("filter", "type = 'apps'");
                                queryParams.put("action", "apps");
                                break;

                            case R.id.filter_apps_data:
                                queryParams.put("filter", "type = 'data'");
                                queryParams.put("action", "data");
                                break;

                            case R.id.filter_apps_installed:
                                queryParams.put("filter", "installed = '1'");
                                break;

                            case R.id.filter_apps_not_installed:
                                queryParams.put("filter", "installed = '0'");
                                break;
                        }

                        viewPager.setTabPosition(tabLayout.getSelectedTabPosition());

                        return true;
                    }
                });
                filterPopupMenu.show();
                return true;

            case R.id.load_sel:
                try {
                    FileChooser fileChooser = new FileChooser(this);
                    fileChooser.setThemeResId(core.designHelper.getDialogTheme());
                    fileChooser.setItemLayout(R.layout.file_dialog_item);
                    fileChooser.setFilters(IntentExtras.defaultFilters());
                    // Only files with the slist extension are offered.
                    fileChooser.setExtensions("slist");
                    fileChooser.setTitleRes(R.string.title_dialog_select_file);
                    fileChooser.setDialogListener(new FileChooser.DialogSelectListener() {
                        @Override
                        public void onSelected(StorageItem item, DialogInterface dialog) {
                            try {
                                dialog.dismiss();
                                int num = 0;
                                // Lines read from the chosen file become selected; only names also
                                // found in items are counted and marked.
                                selected = FileUtils.readLines(item.getName(), selected);

                                for (String name : selected) {
                                    int index = DialogHelper.indexOfValue(name, items);

                                    if (index > -1) {
                                        num += 1;
                                        ReposAppsActivity.items.set(index, new ItemConfig(items.get(index)).setShowTitle(true));
                                    }
                                }

                                // With at least one match, the selection menu and the selected
                                // count are shown; with none, the menu and title stay as they
                                // were, although selected still holds the file's names.
                                if (num > 0) {
                                    ReposAppsActivity.this.menu.clear();
                                    getMenuInflater().inflate(R.menu.apps_select, ReposAppsActivity.this.menu);
                                    toolbar.setTitle(core.formatCount(NumberUtils.size(selected)));
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (IOException e) {
                                core.designHelper.showError(ReposAppsActivity.this, ErrorMessages.format(getApplicationContext(), e));
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            IntentExtras.showError(ReposAppsActivity.this, e);
                        }
                    });
                    fileChooser.show();
                } catch (StorageException e) {
                    core.designHelper.showError(this, e);
                }

                return true;

            case R.id.action_sort:
                View sortButtonView = this.findViewById(R.id.action_sort);
                PopupMenu sortPopupMenu = new PopupMenu(this, sortButtonView);
                sortPopupMenu.inflate(R.menu.apps_sort);
                sortPopupMenu.show();
                Menu sortMenu = sortPopupMenu.getMenu();

                // Two groups, field and direction, default to title and ascending, and each stored
                // choice is checked when the popup opens.
                if (this.sortChecks.indexOfKey(R.id.group_1) < 0) {
                    this.sortChecks.put(R.id.group_1, R.id.apps_sort_title);
                }

                if (this.sortChecks.indexOfKey(R.id.group_2) < 0) {
                    this.sortChecks.put(R.id.group_2, R.id.apps_sort_asc);
                }

                for (int i = 0; i < NumberUtils.size(this.sortChecks); i++) {
                    int groupId = this.sortChecks.keyAt(i);
                    sortMenu.findItem(this.sortChecks.get(groupId)).setChecked(true);
                }

                sortPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Remembers the choice per group, so one field and one direction stay
                        // checked.
                        sortChecks.put(menuItem.getGroupId(), menuItem.getItemId());

                        switch (menuItem.getItemId()) {
                            case R.id.apps_sort_asc:
                                queryParams.put("order", "ASC");
                                break;

                            case R.id.apps_sort_date:
                                queryParams.put("order_by", "update_date");
                                break;

                            case R.id.apps_sort_desc:
                                queryParams.put("order", "DESC");
                                break;

                            case R.id.apps_sort_size:
                                queryParams.put("order_by", "size_total");
                                break;

                            case R.id.apps_sort_title:
                                queryParams.put("order_by", "title_" + locale);
                                break;
                        }

                        // A sort change clears search_query, saves order_by and order to prefs
                        // under repos_apps_order_by and repos_apps_order, and then hands the tab
                        // back to the pager.
                        queryParams.put("search_query", "");
                        core.designHelper.prefs.put("repos_apps_order_by", queryParams.get("order_by"));
                        core.designHelper.prefs.put("repos_apps_order", queryParams.get("order"));
                        viewPager.setTabPosition(tabLayout.getSelectedTabPosition());

                        return true;
                    }
                });
                return true;

            case R.id.action_select_all:
                // Select-all rebuilds selected from every not-installed app by paging through the
                // table, then resets pageIndex so the next select-all starts at offset 0.
                this.selected.clear();
                this.loadNextPage();
                this.pageIndex = 0;
                this.adapter.notifyDataSetChanged();
                this.toolbar.setTitle(core.formatCount(NumberUtils.size(this.selected)));
                return true;

            case R.id.action_select_none:
                for (int i = 0; i < NumberUtils.size(ReposAppsActivity.items); i++) {

                    // valueAt(2) of each item is compared with the selected names, and matching
                    // entries get their title hidden again.
                    if (ListUtils.contains(ReposAppsActivity.items.get(i).valueAt(2), this.selected)) {
                        ReposAppsActivity.items.set(i, new ItemConfig(ReposAppsActivity.items.get(i)).setShowTitle(false));
                    }
                }

                this.adapter.notifyDataSetChanged();
                this.selected.clear();
                this.setupMenu();
                // Back to the normal menu, with the total count in the title.
                this.toolbar.setTitle(core.formatCount(this.totalApps));
                return true;

            case R.id.action_select_invert:
                // Uses whereClause, which the constructor sets to an empty string, with no limit,
                // so inversion covers every matching row and not just the loaded page.
                Cursor cursor = DbUtils.query(this.db, "repo_apps", "name", this.whereClause, "title_" + this.locale, "ASC");

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String name = DbUtils.getString("name", cursor);
                        int index = DialogHelper.indexOfValue(name, ReposAppsActivity.items);

                        // Names already in selected are removed and all others added; rows missing
                        // from items change only the list.
                        if (!ListUtils.contains(name, this.selected)) {
                            this.selected.add(name);

                            if (index > -1) {
                                ReposAppsActivity.items.set(index, new ItemConfig(ReposAppsActivity.items.get(index)).setShowTitle(true));
                            }
                        } else {
                            this.selected.remove(name);

                            if (index > -1) {
                                ReposAppsActivity.items.set(index, new ItemConfig(ReposAppsActivity.items.get(index)).setShowTitle(false));
                            }
                        }
                    } while (cursor.moveToNext());

                    this.toolbar.setTitle(core.formatCount(NumberUtils.size(this.selected)));
                    this.adapter.notifyDataSetChanged();
                }

                cursor.close();
                return true;

            case R.id.save_sel:
                // Passes the current name list to saveSelection.
                this.saveSelection(this.selected);
                return true;
        }

        // Items not listed above also report handled.
        return true;
    }

    public static class AppsTabFragment extends Fragment {
        /**
         * Factory that stores the tab index as pos; the fragment reads it back in onCreateView.
         */
        private static AppsTabFragment withPosition(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("pos", position);

            AppsTabFragment fragment = new AppsTabFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.content_apps, container, false);
            // Only the page shown loads; a neighbour page loads when it is selected.
            if (ReposAppsActivity.instance.viewPager.getAdapter().getCount() > 1 && ReposAppsActivity.instance.viewPager.getCurrentItem() != getArguments().getInt("pos")) return view;
            // The tab being loaded becomes the static tabPosition, so tabKeys[tabPosition] follows
            // the page being built.
            ReposAppsActivity.tabPosition = this.getArguments().getInt("pos", ReposAppsActivity.tabPosition);
            // A fresh list for every tab load; marks from a previous load are not carried over.
            ReposAppsActivity.items = new ArrayList<>();

            // The load task gets the activity, this view and the apps_num preference, or 0 when it
            // is unset.
            new ReposAppsLoadTask(ReposAppsActivity.instance, view, ReposAppsActivity.instance.core.designHelper.prefs.getInt("apps_num", 0)).execute();

            return view;
        }
    }
}
