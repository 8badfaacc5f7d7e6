/*
 * Lists installed apps, or the apps of one repository, in a pager of list pages, and lets the user
 * search, sort, filter and select them in bulk, load a saved selection and export the list as an
 * HTML page. The state lives in static fields that the pages and the loading code share.
 * queryParams holds the search, sort and filter SQL clauses, items holds the list rows and
 * selectedApps holds the chosen package names. onCreate resets that state, opens the database and
 * builds the pages, and the page on screen starts an AppsLoadTask from its onCreateView. Menu
 * actions change queryParams or the selection, then either pass the current tab to
 * viewPager.setTabPosition or notify the adapter.
 */
package pro.evlemex.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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

import com.nordenor.dialog.FileChooser;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.adapter.TabPagerAdapter;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.androdesign.widget.TabLayout;
import pro.sytelor.androdesign.widget.ViewPager;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.apps.AppListController;
import pro.evlemex.apps.AppsLoadTask;

public class AppsManageActivity extends MainActivity {

    public static boolean active = true;

    /**
     * Its order (user, system, disabled) matches the order of the three tabs built in onCreate.
     */
    public static final String[] appTypes = {"user", "system", "disabled"};

    /**
     * Page index: first taken from the position extra in onCreate, then overwritten from the
     * selected tab in each fragment's onCreateView.
     */
    public static int position;

    /**
     * -1 is the default when the intent has no repo_id, and it gives the three-tab layout; any
     * other value hides the tabs and shows a single page.
     */
    public static int repoId;

    public static int loadedCount;

    /**
     * Shown in the toolbar title in onCreate and then reloaded from the apps_num preference; the
     * home action sets it to 0.
     */
    public static int appsNum;

    /**
     * Comes from the action extra, or "" when that is absent. apps_data_backup shows the filter
     * item and hidden_apps starts with the noplay.list names selected. setupMenu dereferences it,
     * so it must be set first.
     */
    public static String action;

    /**
     * Keys are action, order_by, order, search_query and filter, and onCreate resets each to "".
     * The values are raw SQL text, not bound arguments.
     */
    public static Map<String, String> queryParams = new HashMap<>();

    /**
     * Assigned last in onCreate; AppsListFragment reaches the pager and core through it.
     */
    public static AppsManageActivity instance = null;

    /**
     * Stays null until a sort item is clicked in this process; while it is null, the sort popup
     * also checks install date and descending.
     */
    public static String sortColumn;

    public static ItemAdapter adapter;

    /**
     * onCreate reads it with getString and getInt directly, so the launching intent must carry
     * extras.
     */
    public static Bundle extras;

    public static View currentView;

    public static CustomToolbar actionBar;

    public static TabLayout tabLayout;

    public static List<ItemConfig> items = new ArrayList<>();

    /**
     * Inserted as is between the parentheses of the backup filter's IN and NOT IN clauses, so it
     * must already be a comma-separated list of SQL literals. onCreate and home replace it with an
     * empty builder.
     */
    public static StringBuilder selectedNames = new StringBuilder();

    /**
     * Package names of the selected apps. It can hold names that have no row in items, because the
     * bulk actions read names from the database.
     */
    public static List<String> selectedApps = new ArrayList<>();

    /**
     * Read from noplay.list in onCreate; select all skips these names.
     */
    public static List<String> noPlayList = new ArrayList<>();

    public static List<String> pendingList = new ArrayList<>();

    public static List<String> backupList = new ArrayList<>();

    public ViewPager viewPager;

    public static RecyclerView recyclerView;

    /**
     * Condition used by the select all, invert and export queries on installed_apps; it starts as
     * "".
     */
    public static String whereClause = "";

    public static SQLiteDatabase database;

    /**
     * Maps a sort menu group id to the item checked in it, so the popup reopens with the last
     * choices.
     */
    public final SparseIntArray sortSelections = new SparseIntArray();

    /**
     * Keyed by the action_filter item id; the value is the checked filter item.
     */
    public final SparseIntArray filterSelections = new SparseIntArray();

    /**
     * Set in onCreateOptionsMenu. setupMenu and the selection loader rebuild it in place, so
     * neither can run before the menu exists.
     */
    Menu optionsMenu;

    /**
     * Rebuilds the normal menu for when nothing is selected, and shows the filter only for
     * apps_data_backup. The search listener is attached again each time because the search view
     * comes from the newly inflated item. action_update_apps_list is made visible only in
     * onCreateOptionsMenu, so after a later setupMenu it keeps the visibility set in the menu
     * resource.
     */
    private void setupMenu() {
        optionsMenu.clear();
        getMenuInflater().inflate(R.menu.apps, optionsMenu);
        optionsMenu.findItem(R.id.action_cats).setVisible(false);
        optionsMenu.findItem(R.id.action_update_catalogs).setVisible(false);
        optionsMenu.findItem(R.id.action_update_own_repos).setVisible(false);
        optionsMenu.findItem(R.id.action_save_apps_list).setVisible(true);
        if (!action.equals("apps_data_backup")) {
            optionsMenu.findItem(R.id.action_filter).setVisible(false);
        }
        SearchView searchView = (SearchView) optionsMenu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Example: typing o'k stores (title LIKE '%o''k%' OR title_en LIKE '%o''k%' OR
                // title_<languageSuffix> LIKE '%o''k%' OR name LIKE '%o''k%').
                if (NumberUtils.length(s) > 0) {
                    // Quotes are doubled so the text stays inside the SQL string literals
                    String query = s.replace("'", "''");
                    AppsManageActivity.queryParams.put("search_query", "(title LIKE '%" + query + "%' OR title_en LIKE '%" + query + "%' OR title_" + core.designHelper.languageSuffix + " LIKE '%" + query + "%' OR name LIKE '%" + query + "%')");
                    AppsManageActivity.this.viewPager.setTabPosition(AppsManageActivity.tabLayout.getSelectedTabPosition());
                } else {
                    // Clearing the text stores an empty clause but, unlike the branch above, does
                    // not call setTabPosition.
                    AppsManageActivity.queryParams.put("search_query", "");
                }
                return true;
            }
        });
    }

    /**
     * Forgets the list rows and the selection and sets loadedCount to 0. selectedNames and
     * pendingList are not touched, so onCreate resets them itself.
     */
    private void resetSelection() {
        items.clear();
        selectedApps.clear();
        loadedCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        supportInvalidateOptionsMenu();
        actionBar = core.designHelper.getToolbar();
        actionBar.setTitle(core.formatCount(appsNum));
        actionBar.setDisplayHomeUp(true);
        extras = getIntent().getExtras();
        action = extras.getString("action", "");
        // Static fields outlive the activity, so each launch clears the selection and the query
        // parts left by an earlier one.
        resetSelection();
        selectedNames = new StringBuilder();
        pendingList.clear();
        queryParams.put("action", "");
        queryParams.put("order_by", "");
        queryParams.put("order", "");
        queryParams.put("search_query", "");
        queryParams.put("filter", "");
        appsNum = core.designHelper.prefs.getInt("apps_num", 0);
        repoId = extras.getInt("repo_id", -1);
        noPlayList = core.readList("noplay.list");
        if (action.equals("hidden_apps")) selectedApps.addAll(noPlayList);
        position = extras.getInt("position", 0);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (core.designHelper.wideLayout) {
            viewPager.setPadding(0, 10, 0, 10);
        }
        // Opened writable and kept for the activity's lifetime; onDestroy closes it.
        database = core.dbHelper.getWritableDatabase();
        // Every configured language has its title_<code> column: DatabaseHelper adds them on opening.
        if (repoId == -1) {
            // Three pages in appTypes order, with long titles on wide screens and short ones
            // otherwise.
            Integer[] pageTitleRes = {
                DeviceUtils.isWideScreen(this) ?
                    R.string.tab_apps_user :
                    R.string.tab_apps_user_short,
                R.string.tab_apps_system,
                DeviceUtils.isWideScreen(this) ?
                    R.string.tab_apps_disabled :
                    R.string.tab_apps_disabled_short};
            for (int i = 0; i < NumberUtils.length(pageTitleRes); i ++) {
                // Each fragment receives its page index, 0 to 2, as its pos argument.
                pagerAdapter.addFragmentWithTitleRes(pageTitleRes[i], AppsListFragment.newInstance(i));
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.bindViewPager(viewPager);
            viewPager.setCurrentItem(position);
            // Each page change passes the new index to setTabPosition, as search, sort and filter
            // do for the current tab.
            viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    viewPager.setTabPosition(page);
                }
            });
        } else {
            // A repository gets one list with no tabs; its fragment is built with position, so its
            // pos comes from the position extra.
            tabLayout.setVisibility(View.GONE);
            pagerAdapter.addFragment(AppsListFragment.newInstance(position));
            viewPager.setAdapter(pagerAdapter);
        }
        instance = this;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;
        setupMenu();
        menu.findItem(R.id.action_update_apps_list).setVisible(true);
        // The controller reports row events here. A select or a toggle swaps in the selection
        // menu, while a deselect or a plain click restores the normal menu only once selectedApps
        // is empty.
        AppListController.setListener(new AppListController.SelectionListener() {
            @Override
            public void onSelect(ItemConfig itemConfig) {
                menu.clear();
                getMenuInflater().inflate(R.menu.apps_select, menu);
                menu.findItem(R.id.action_cats).setVisible(false);
            }

            @Override
            public void onDeselect(ItemConfig itemConfig) {
                if (NumberUtils.size(selectedApps) == 0) {
                    setupMenu();
                }
            }

            @Override
            public void onItemClick(ItemConfig itemConfig) {
                if (NumberUtils.size(selectedApps) == 0) {
                    setupMenu();
                }
            }

            @Override
            public void onItemToggle(ItemConfig itemConfig) {
                menu.clear();
                getMenuInflater().inflate(R.menu.apps_select, menu);
                menu.findItem(R.id.action_cats).setVisible(false);
            }
        });
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first. Every branch below then returns true, including
        // default for ids not handled here.
        super.onOptionsItemSelected(item);
        final int id = item.getItemId();
        Cursor cursor;
        switch (id) {
            case android.R.id.home:
                // Clears the selection, the search, the count and the backup names before
                // finishing, because the static fields would otherwise carry them into the next
                // launch.
                resetSelection();
                queryParams.put("search_query", "");
                appsNum = 0;
                selectedNames = new StringBuilder();
                finish();
                return true;
            case R.id.action_update_apps_list:
                // Drops the rows and the selection, then starts a load with 0 as its count
                // argument and the current page.
                resetSelection();
                new AppsLoadTask(AppsManageActivity.this, 0, AppsManageActivity.position)
                    .execute();
                return true;
            case R.id.action_sort:
                final View anchor = findViewById(id);
                final PopupMenu sortMenu = new PopupMenu(this, anchor);
                sortMenu.inflate(R.menu.apps_sort);
                sortMenu.show();
                Menu menuSort = sortMenu.getMenu();
                // On the first open, title and ascending are recorded as the defaults for the two
                // groups; then each recorded item is checked.
                if (sortSelections.indexOfKey(R.id.group_1) < 0) {
                    sortSelections.put(R.id.group_1, R.id.apps_sort_title);
                }
                if (sortSelections.indexOfKey(R.id.group_2) < 0) {
                    sortSelections.put(R.id.group_2, R.id.apps_sort_asc);
                }
                for (int j = 0; j < NumberUtils.size(sortSelections); j ++) {
                    int groupId = sortSelections.keyAt(j);
                    menuSort.findItem(sortSelections.get(groupId)).setChecked(true);
                }
                menuSort.findItem(R.id.apps_sort_date).setTitle(R.string.apps_sort_install_date);
                // With no sort chosen yet in this process, date and descending are checked as
                // well.
                if (sortColumn == null) {
                    menuSort.findItem(R.id.apps_sort_date).setChecked(true);
                    menuSort.findItem(R.id.apps_sort_desc).setChecked(true);
                }
                sortMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Records the clicked item under its group so the next popup checks it
                        // again.
                        sortSelections.put(item.getGroupId(), item.getItemId());
                        switch (item.getItemId()) {
                            case R.id.apps_sort_asc:
                                queryParams.put("order", "ASC");
                                break;
                            case R.id.apps_sort_desc:
                                queryParams.put("order", "DESC");
                                break;
                            case R.id.apps_sort_title:
                                // Title sorting uses the title column of the first configured
                                // language code.
                                queryParams.put("order_by", "title_" + core.designHelper.languageCodes.get(0));
                                break;
                            case R.id.apps_sort_date:
                                queryParams.put("order_by", "install_date");
                                break;
                            case R.id.apps_sort_size:
                                queryParams.put("order_by", "size_total");
                                break;
                        }
                        // Both values are saved on every click. Example: choosing size and then
                        // descending leaves order_by size_total and order DESC, while choosing
                        // only descending after onCreate saves an empty order_by.
                        sortColumn = queryParams.get("order_by");
                        core.designHelper.prefs.save("installed_apps_order_by", queryParams.get("order_by"));
                        core.designHelper.prefs.save("installed_apps_order", queryParams.get("order"));
                        viewPager.setTabPosition(tabLayout.getSelectedTabPosition());
                        return true;
                    }
                });
                sortMenu.show();
                return true;
            case R.id.action_filter:
                // currentView is shared with the fragments, which also assign it; here it holds
                // the filter item used as the popup anchor.
                currentView = findViewById(id);
                PopupMenu filterMenu = new PopupMenu(this, currentView);
                filterMenu.inflate(R.menu.apps_backups_filter);
                filterMenu.show();
                Menu menuFilter = filterMenu.getMenu();
                // The first open defaults to showing all apps.
                if (filterSelections.indexOfKey(id) < 0) {
                    filterSelections.put(id, R.id.filter_apps_backups_all);
                }
                menuFilter.findItem(
                    filterSelections.get(id)
                ).setChecked(true);
                filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        filterSelections.put(id, item.getItemId());
                        switch (item.getItemId()) {
                            case R.id.filter_apps_backups_all:
                                queryParams.put("filter", "");
                                break;
                            case R.id.filter_apps_backup:
                                // Example: if selectedNames holds 'a','b', the clause becomes name
                                // IN('a','b').
                                queryParams.put("filter", "name IN(" + selectedNames + ")");
                                break;
                            case R.id.filter_apps_not_backup:
                                queryParams.put("filter", "name NOT IN(" + selectedNames + ")");
                                break;
                        }
                        // Changing the filter also drops any search clause before the current tab
                        // is passed to setTabPosition.
                        queryParams.put("search_query", "");
                        viewPager.setTabPosition(tabLayout.getSelectedTabPosition());
                        return true;
                    }
                });
                filterMenu.show();
                return true;
            case R.id.save_sel:
                saveSelection(selectedApps);
                return true;
            case R.id.load_sel:
                try {
                    FileChooser fileChooser = new FileChooser(this);
                    fileChooser.setThemeResId(core.designHelper.getDialogTheme());
                    fileChooser.setItemLayout(R.layout.file_dialog_item);
                    fileChooser.setFilters(IntentExtras.defaultFilters());
                    // Only .slist files are offered; each line of the chosen file is taken as a
                    // package name.
                    fileChooser.setExtensions("slist");
                    fileChooser.setTitleRes(R.string.title_dialog_select_file);
                    fileChooser.setDialogListener(new FileChooser.DialogSelectListener() {

                        @Override
                        public void onError(Exception e) {
                            IntentExtras.showError(
                                AppsManageActivity.this.getApplicationContext(),
                                e
                            );
                        }

                        @Override
                        public void onSelected(StorageItem dir, DialogInterface dialog) {
                            try {
                                dialog.dismiss();
                                int matchCount = 0;
                                // selectedApps is passed in as the second argument, and the field
                                // is replaced by the returned list.
                                selectedApps = FileUtils.readLines(dir.toString(), selectedApps);
                                // A row found in items is marked with setShowTitle(true), the flag
                                // that select none turns off; indexOfValue gives -1 for names with
                                // no row, and those are not counted.
                                for (String name : selectedApps) {
                                    int itemValue = DialogHelper.indexOfValue(name, items);
                                    if (itemValue > -1) {
                                        matchCount ++;
                                        items.set(
                                            itemValue,
                                            new ItemConfig(items.get(itemValue)).setShowTitle(true)
                                        );
                                    }
                                }
                                // The selection menu and count appear only if at least one name
                                // matched a row; otherwise the names are still kept in
                                // selectedApps.
                                if (matchCount > 0) {
                                    optionsMenu.clear();
                                    getMenuInflater().inflate(R.menu.apps_select, optionsMenu);
                                    actionBar.setTitle(core.formatCount(NumberUtils.size(selectedApps)));
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (IOException e) {
                                core.designHelper.showError(
                                    AppsManageActivity.this,
                                    ErrorMessages.format(
                                        AppsManageActivity.this,
                                        e
                                    )
                                );
                            }
                        }
                    });
                    fileChooser.show();
                } catch (StorageException e) {
                    core.designHelper.showError(this, e);
                }
                return true;
            case R.id.action_select_all:
                // Select all covers every row in the database that matches whereClause, not just
                // the rows in items.
                cursor = DbUtils.query(
                    database,
                    "installed_apps",
                    "name",
                    whereClause);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String name = DbUtils.getString("name", cursor);
                            // Names already selected are skipped, so they are not added twice, and
                            // names in noplay.list are never added.
                            if (!ListUtils.contains(name, selectedApps) && !ListUtils.contains(name, noPlayList)) {
                                // A name with no row in items is still selected; only the row
                                // update is skipped.
                                int indexOf = DialogHelper.indexOfValue(name, items);
                                selectedApps.add(name);
                                if (indexOf > -1) {
                                    items.set(
                                        indexOf,
                                        new ItemConfig(items.get(indexOf)).setShowTitle(true));
                                }
                            }
                        } while (cursor.moveToNext());
                        adapter.notifyDataSetChanged();
                        actionBar.setTitle(core.formatCount(NumberUtils.size(selectedApps)));
                    }
                }
                // Reached on every path, including an empty result, so the cursor is always
                // closed.
                cursor.close();
                return true;
            case R.id.action_select_none:
                // Only rows in items can be unmarked; clearing selectedApps afterwards also drops
                // the selected names that have no row.
                for (int i = 0; i < NumberUtils.size(items); i ++) {
                    // The row's value at index 2 is compared with the package names in
                    // selectedApps.
                    String name = items.get(i).valueAt(2);
                    if (ListUtils.contains(name, selectedApps)) {
                        items.set(i, new ItemConfig(items.get(i)).setShowTitle(false));
                    }
                }
                adapter.notifyDataSetChanged();
                selectedApps.clear();
                setupMenu();
                return true;
            case R.id.action_select_invert:
                // Invert flips each name matching whereClause, without the noplay.list check that
                // select all makes. Example: with {a, c} selected and query rows a and b, the
                // result is {b, c}, since c is outside the query.
                cursor = DbUtils.query(
                    database,
                    "installed_apps",
                    "name",
                    whereClause);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String name = DbUtils.getString("name", cursor);
                            int indexOf = DialogHelper.indexOfValue(name, items);
                            if (!ListUtils.contains(name, selectedApps)) {
                                selectedApps.add(name);
                                if (indexOf > -1) {
                                    items.set(
                                        indexOf, new ItemConfig(items.get(indexOf)).setShowTitle(true)
                                    );
                                }
                            } else {
                                selectedApps.remove(name);
                                if (indexOf > -1) {
                                    items.set(
                                        indexOf,
                                        new ItemConfig(items.get(indexOf)).setShowTitle(false)
                                    );
                                }
                            }
                        } while (cursor.moveToNext());
                        actionBar.setTitle(core.formatCount(NumberUtils.size(selectedApps)));
                        adapter.notifyDataSetChanged();
                    }
                }
                cursor.close();
                return true;
            case R.id.action_save_apps_list:
                // Exports the names matching whereClause, sorted ascending by the title of the
                // first language.
                cursor = DbUtils.query(
                    database,
                    "installed_apps",
                    "name",
                    whereClause,
                    "title_" + core.designHelper.languageCodes.get(0),
                    "ASC"
                );
                if (cursor.getCount() > 0){
                    if (cursor.moveToFirst()) {
                        try {
                            StringBuilder appList = new StringBuilder();
                            do {
                                String name = DbUtils.getString("name", cursor);
                                try {
                                    // A package that is no longer installed throws
                                    // NameNotFoundException and is left out. continue in a
                                    // do-while still evaluates moveToNext, so the loop goes on.
                                    AppInfo appInfo = core.designHelper.appManager.getApp(name);
                                    // Each app fills the apps_save_item template: %t becomes its
                                    // label, and %play_link% and %web_link% become the links
                                    // AppManager builds from the package name.
                                    appList.append(
                                        IntentExtras.readRawText(getApplicationContext(), R.raw.apps_save_item)
                                            .replace("%t", appInfo.label)
                                            .replace("%play_link%", AppManager.playLink(name))
                                            .replace(
                                                "%web_link%",
                                                AppManager.webLink(name).toString()
                                            )
                                    );
                                } catch (PackageManager.NameNotFoundException e) {
                                    //ignore
                                    continue;
                                }
                            } while (cursor.moveToNext());
                            // The joined entries replace %items% in the apps_save page.
                            String html = IntentExtras.readRawText(getApplicationContext(), R.raw.apps_save)
                                .replace("%items%", appList);
                            FileChooser fileChooser = new FileChooser(this);
                            fileChooser.setThemeResId(core.designHelper.getDialogTheme());
                            fileChooser.setItemLayout(R.layout.file_dialog_item);
                            fileChooser.setExtensions("html");
                            fileChooser.setTitleRes(R.string.title_dialog_select_dir);
                            fileChooser.setDefaultName(html);
                            fileChooser.setFilters(IntentExtras.defaultFilters());
                            fileChooser.setCallback(new FileChooser.SelectionCallback() {

                                @Override
                                public void onSelectedWithName(StorageItem saveAs, String message) {
                                    IntentExtras.showToast(
                                        getApplicationContext(),
                                        getString(R.string.message_save_apps_success)
                                            .replace("%f", saveAs.toString())
                                    );
                                }

                                @Override
                                public void onSelected(StorageItem dir) {

                                }

                                @Override
                                public void onSelectedWithDialog(StorageItem dir, DialogInterface dialog) {
                                }

                                @Override
                                public void onError(Exception e) {
                                    IntentExtras.showError(getApplicationContext(), e);
                                }
                            });
                            fileChooser.show();

                        } catch (IOException | StorageException e) {
                            IntentExtras.showError(this, e);
                        }
                    }
                }
                // Falls through to default, which returns true.
                cursor.close();
            default:
                return true;
        }
    }

    public static class AppsListFragment extends Fragment {

        /**
         * pos is the page index set in onCreate: 0 to 2 with tabs, or position for a repository.
         */
        private static AppsListFragment newInstance(int index) {
            final Bundle args = new Bundle();
            args.putInt("pos", index);
            final AppsListFragment fragment = new AppsListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Writes the shared statics currentView and recyclerView, so the fragment that most
            // recently created its view is the one they refer to.
            // Only the page shown loads; a neighbour page loads when it is selected.
            if (repoId == -1 && instance.viewPager.getCurrentItem() != getArguments().getInt("pos")) return inflater.inflate(R.layout.content_apps, container, false);
            currentView = inflater.inflate(R.layout.content_apps, container, false);

            recyclerView = (RecyclerView) currentView.findViewById(R.id.recycler_view);
            final ItemAdapter adapter = new ItemAdapter(R.layout.content_loading);
            recyclerView.setAdapter(adapter);
            position = tabLayout.getSelectedTabPosition();

            position = NumberUtils.orDefault(position, 0);

            // setupRecycler returns the recycler to use, so recyclerView is reassigned from its
            // result.
            recyclerView = instance.core.designHelper.setupRecycler(recyclerView, instance.core.designHelper.wideLayout);

            // A local value read fresh from preferences, hiding the static appsNum.
            final int appsNum = instance.core.designHelper.prefs.getInt("apps_num", 0);
            // Loads this page, using the pos argument, or position if the argument is missing.
            new AppsLoadTask(instance, appsNum, getArguments().getInt("pos", position)).execute();

            return currentView;
        }
    }

}
