/*
 * Loads the repository list for one area, or the remote catalog when the area is "catalog", on a
 * worker thread and binds it to a RecyclerView. A non-cancelable progress dialog covers the load.
 * Rows go to a ReposAdapter, or an empty list becomes an ItemAdapter showing the collected error
 * messages. Outside the catalog the constructor wires the floating menu for adding repositories
 * from a file or a form. setupList routes each row's menu actions and click events. Check events
 * fill two id lists that the single floating button applies on click. In catalog mode that apply
 * step reads the catalog parsed during loading.
 */
package pro.evlemex.repos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenor.dialog.FileChooser;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.HttpRequest;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.R;
import pro.evlemex.activity.AppsManageActivity;
import pro.evlemex.activity.RepoAddActivity;
import pro.evlemex.activity.ReposActivity;
import pro.evlemex.activity.ReposAppsActivity;
import pro.evlemex.adapters.ReposAdapter;
import pro.evlemex.core.AppSections;
import pro.evlemex.core.Constants;
import pro.evlemex.core.DatabaseHelper;
import pro.evlemex.apps.fetch.AppsUpdateTask;
import pro.evlemex.apps.fetch.FetchAppsTask;
import pro.evlemex.apps.fetch.RepoCreateTask;

/**
 * The String params of execute are handed to loadRepos, and the result is one ItemConfig per
 * listed repository or catalog entry; gravity holds its index in the stored repos or in the
 * catalog array.
 */
public class RepoLoadTask extends AsyncTask<String, Void, List<ItemConfig>> {
    private ReposActivity activity;
    /**
     * "catalog" switches to the remote catalog; any other value keeps only stored repos whose
     * first row has that value in column 6.
     */
    private String area;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton floatingButton;
    /**
     * Replaced in loadRepos by the parsed catalog; the apply click looks entries up here by the
     * gravity each catalog row got while loading.
     */
    private JSONArray catalogArray = new JSONArray();
    /**
     * Filled only during loading; loadRepos skips all work when it is non-empty, and setupList
     * shows its joined messages when no rows were built.
     */
    private List<String> errors = new ArrayList<>();
    /**
     * Indexes checked or unchecked through the adapter; the floating button's click applies them
     * as "on" or "off" outside the catalog, or as catalog entries to add inside it.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private List<Integer> unselectedIds = new ArrayList<>();

    /**
     * Must run on the UI thread since it touches views; the recycler is configured here, before
     * any adapter exists.
     */
    public RepoLoadTask(ReposActivity activity, String area, View rootView) {
        this.activity = activity;
        this.area = area;
        floatingMenu = rootView.findViewById(R.id.fam);
        floatingButton = rootView.findViewById(R.id.fab);
        recyclerView = activity.core.designHelper.setupRecycler((RecyclerView) rootView.findViewById(R.id.recycler_view), activity.core.designHelper.spacing);
        // The catalog view keeps the plain floating button visible and wires neither add button,
        // since entries there are added only through the apply click.
        if (area.equals("catalog")) {
            return;
        }
        // Hidden until the first row toggle, when onRepoToggled shows it and hides the floating
        // menu.
        floatingButton.setVisibility(View.INVISIBLE);
        ((FloatingActionButton) rootView.findViewById(R.id.fab_add_repo_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fabView) {
                try {
                    FileChooser dialog = new FileChooser(activity);
                    dialog.setThemeResId(activity.core.designHelper.getDialogTheme());
                    dialog.setItemLayout(R.layout.file_dialog_item);
                    // Restricts the chooser to files with the extension used by the save-to-file
                    // action.
                    dialog.setExtensions("install");
                    dialog.setFilters(IntentExtras.defaultFilters());
                    dialog.setDialogListener(new FileChooser.DialogSelectListener() {
                        @Override
                        public void onError(Exception e) {
                            IntentExtras.showError(activity, e);
                        }

                        @Override
                        public void onSelected(StorageItem item, DialogInterface dlg) {
                            // Titles come from column 1 and urls from column 3 of the stored
                            // repos, read once before the loop, so entries within the same file
                            // are not checked against one another.
                            try {
                                List<String> errors = new ArrayList<>();
                                List<String> titles = activity.core.designHelper.columnValues(activity.core.getRepos(), 1);
                                List<String> urls = activity.core.designHelper.columnValues(activity.core.getRepos(), 3);
                                // A file that is not a JSON array throws JSONException and is
                                // reported through showError, leaving the stored repos untouched.
                                JSONArray reposMerged = new JSONArray(item.readText());
                                JSONArray added = new JSONArray();
                                for (int i = 0; i < NumberUtils.length(reposMerged); i++) {
                                    JSONArray repos = reposMerged.getJSONArray(i);
                                    JSONArray repo = repos.getJSONArray(0);
                                    // A title clash is recorded but the loop goes on, so the url
                                    // of the same entry is still checked and both messages can
                                    // appear.
                                    if (ListUtils.contains(repo.getString(1), titles)) {
                                        errors.add(activity.getString(R.string.mess_add_repo_error_1).replace("%t", repo.getString(1)));
                                    }
                                    String url = repo.getString(3);
                                    JSONArray repoFile = ListUtils.merge(repo, activity.core.defaultSettings.getJSONArray(0));
                                    // When merging with the template row changes column 3, the url
                                    // goes through StringUtils.ensureSeparator with "/". This happens before
                                    // both the duplicate check and the write back into the row, so
                                    // the stored and compared values match.
                                    if (!url.equals(repoFile.getString(3))) {
                                        url = StringUtils.ensureSeparator("/", url);
                                    }
                                    // Compares the possibly normalized url, so a stored url that
                                    // only differs by the added separator is still found as a
                                    // duplicate.
                                    if (ListUtils.contains(url, urls)) {
                                        errors.add(activity.getString(R.string.mess_add_repo_error_2).replace("%u", url));
                                    }
                                    // errors is shared by all entries in the file, so after the
                                    // first entry with a title or url conflict, no later entry is
                                    // kept. The kept entries join the stored repos only when no
                                    // entry conflicted.
                                    if (NumberUtils.size(errors) == 0) {
                                        // Closes the chooser once an entry passes; later passing
                                        // entries call dismiss again on the same dialog.
                                        dlg.dismiss();
                                        // The normalized url is written back before toRow converts
                                        // the row, so the stored url is the same one that was
                                        // checked.
                                        repo.put(3, url);
                                        repos.put(0, activity.core.toRow(repo));
                                        added.put(repos);
                                    }
                                }
                                if (NumberUtils.size(errors) == 0) {
                                    // Runs only when every entry passed; the whole repos array,
                                    // with the new entries, goes to RepoChangeTask under the "add"
                                    // action and this area.
                                    ListUtils.appendArray(added, activity.core.getRepos());
                                    new RepoChangeTask(activity, "add", area, activity.core.getRepos()).execute();
                                } else {
                                    // Nothing is added; all collected title and url messages are
                                    // shown together.
                                    activity.core.designHelper.showErrors(activity, errors);
                                }
                            } catch (JSONException | StorageException | OutOfMemoryWrapper e) {
                                activity.core.designHelper.showError(activity, e);
                            }
                        }
                    });
                    dialog.show();
                } catch (StorageException e) {
                    activity.core.designHelper.showError(activity, e);
                }
                // Runs whether or not the chooser could be opened, so the menu closes even after a
                // StorageException.
                floatingMenu.close(true);
            }
        });
        ((FloatingActionButton) rootView.findViewById(R.id.fab_add_repo_form)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id -1 marks that no existing repository is being edited.
                startRepoActivity("add", -1);
            }
        });
    }

    /**
     * Returns the HTTP status of the repository page, probed with the url from column 3 and the
     * first component from column 5. If that request is not ok and a second component exists, the
     * second request's status is returned whatever it is. Example: components "a" and "b", "a" not
     * ok, "b" answers 404, result 404. With a single component and a failed request, or an empty
     * url, or a WrappedException, the result stays 0. The value feeds setColumns of each row, and
     * it runs per row inside loadRepos, so each call does network work on the worker thread.
     */
    private int getRepoId(JSONArray repo) throws JSONException {
        int headerCode = 0;
        // Column 3 is read outside the inner try, so a missing url column throws JSONException to
        // the caller, where loadRepos records it as an error.
        if (!HttpConnector.isEmptyUrl(repo.getString(3))) {
            try {
                String[] comps = activity.core.designHelper.splitComponents(repo.getString(5));
                String url = activity.core.buildUrl(repo.getString(3), repo, comps[0]);
                HttpRequest request = activity.core.designHelper.fetchPage(url);
                if (request.isOk()) {
                    headerCode = request.getStatusCode();
                } else {
                    // Only the first two components are ever probed; any further ones are ignored
                    // here.
                    if (NumberUtils.length(comps) > 1) {
                        url = activity.core.buildUrl(repo.getString(3), repo, comps[1]);
                        request = activity.core.designHelper.fetchPage(url);
                        headerCode = request.getStatusCode();
                    }
                }
            } catch (JSONException e) {
                ErrorMessages.format(activity, e);
            } catch (WrappedException e) {
                // ignore
            }

        }
        return headerCode;
    }

    /**
     * gravity is the repository index sent as the "id" extra; the area lets the form save into the
     * same area.
     */
    private void startRepoActivity(String action, int gravity) {
        Intent intent = new Intent(activity, RepoAddActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("area", area);
        intent.putExtra("id", gravity);
        activity.startActivity(intent);
    }

    /**
     * "add", "apps_data_backup" and "data" open AppsManageActivity; every other action, such as
     * "repo_show", "delete", "recommend" or "similar", opens ReposAppsActivity with the same three
     * extras.
     */
    private void startComponentActivity(String action, int gravity, String component) {
        Intent intent;
        switch (action) {
            case "add":
            case "apps_data_backup":
            case "data":
                intent = new Intent(activity, AppsManageActivity.class);
                break;
            default:
                intent = new Intent(activity, ReposAppsActivity.class);
                break;
        }
        intent.putExtra("action", action);
        intent.putExtra("repo_id", gravity);
        intent.putExtra("comp", component);
        activity.startActivity(intent);
    }

    /**
     * Picks a component of the repository before opening the matching activity. Column 5 of the
     * first row is split into components. With more than one, a list dialog asks which one; with
     * one, it is used directly. Example: components "main" and "beta", picking the second sends
     * comps[1], "beta", as the "comp" extra.
     */
    private void handleRepoAction(final String action, final int gravity) {
        try {
            final JSONArray repo = activity.core.getRepo(gravity);
            final JSONArray repoRow = repo.getJSONArray(0);
            final String[] comps = activity.core.designHelper.splitComponents(repoRow.getString(5));
            if (NumberUtils.length(comps) > 1) {
                DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.dialog_title_comp, R.layout.dialog_list, comps, new DialogHelper.ItemClickListener() {
                    @Override
                    public void onItemClick(DialogInterface dlg, final int i) {
                        // Only the "add" action with the PLAY_SUPPORT feature gets a second choice
                        // between installed apps and a folder of apk files; every other case goes
                        // straight to the activity.
                        if (action.equals("add") && activity.core.features.get(AppSections.Section.PLAY_SUPPORT)) {
                            String[] items = new String[]{activity.getString(R.string.item_apps_installed), activity.getString(R.string.item_apps_folder)};
                            DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.dialog_title_apps_add, R.layout.dialog_list, items, new DialogHelper.ItemClickListener() {
                                @Override
                                public void onItemClick(DialogInterface optionDialog, int option) {
                                    try {
                                        switch (option) {
                                            // Installed apps are handled by AppsManageActivity, as
                                            // startComponentActivity routes "add" there.
                                            case 0:
                                                startComponentActivity(action, gravity, comps[i]);
                                                break;
                                            // A folder is chosen instead of a file, so only the
                                            // directory listener callbacks matter.
                                            case 1:
                                                FileChooser dialog = new FileChooser(activity);
                                                dialog.setThemeResId(activity.core.designHelper.getDialogTheme());
                                                dialog.setItemLayout(R.layout.file_dialog_item);
                                                dialog.setTitleRes(R.string.title_apps_folder);
                                                dialog.setFilters(IntentExtras.defaultFilters());
                                                dialog.setDirectoryListener(new FileChooser.DirectoryListener() {
                                                    @Override
                                                    public void onError(Exception e) {
                                                        IntentExtras.showError(activity, e);
                                                    }

                                                    @Override
                                                    public void onDirectoryCreated(StorageItem item) {

                                                    }

                                                    @Override
                                                    public void onSelected(StorageItem item) {
                                                        try {
                                                            List<String> apks = new ArrayList<>();
                                                            List<StorageItem> files = item.listAll();
                                                            if (files != null) {
                                                                for (StorageItem file : files) {
                                                                    // The comparison is case-sensitive, so a name ending
                                                                    // in ".APK" is skipped.
                                                                    if (FileUtils.getExtension(file.toString()).equals("apk")) {
                                                                        apks.add(file.getName());
                                                                    }
                                                                }
                                                            }
                                                            new FetchAppsTask(activity, action, apks, gravity, repo, comps[i], "apps_install_folder").execute();
                                                        } catch (StorageException | OutOfMemoryWrapper e) {
                                                            activity.core.designHelper.showError(activity, e);
                                                        }
                                                    }

                                                    @Override
                                                    public void onDirectoryChanged(StorageItem item) {

                                                    }
                                                });
                                                dialog.show();
                                                break;
                                        }
                                    } catch (StorageException e) {
                                        activity.core.designHelper.showError(activity, e);
                                    }
                                }
                            });
                        } else {
                            startComponentActivity(action, gravity, comps[i]);
                        }
                    }
                });
            } else {
                startComponentActivity(action, gravity, comps[0]);
            }
        } catch (JSONException e) {
            activity.core.designHelper.showError(activity, e);
        }
    }

    /**
     * Must run on the UI thread as it binds the adapter. Rows get the catalog or stored layout.
     * With no rows, an empty-state adapter shows the joined errors, or the default empty message
     * when there are none. When rows exist, any errors gathered while loading are not shown.
     */
    private void setupList(List<ItemConfig> elements) {
        RecyclerView.Adapter adapter;
        if (NumberUtils.size(elements) > 0) {
            ReposAdapter reposAdapter = new ReposAdapter(activity, area, elements, area.equals("catalog") ? R.layout.list_repos_catalog : R.layout.list_repos);
            reposAdapter.setMenuListener(new ReposAdapter.MenuItemListener() {
                @Override
                public boolean onRepoMenuItemSelected(MenuItem menuItem, final ItemConfig item) {
                    final SparseArray<String> allowed = new SparseArray<>();
                    // Maps menu ids to the action string used later. Add-apps becomes "add" when
                    // value 4 of the row is "apps", otherwise value 4 itself; a "data" repository
                    // therefore sends "data", which startComponentActivity also opens in
                    // AppsManageActivity.
                    allowed.put(R.id.menu_item_add_apps, (item.valueAt(4).equals("apps") ? "add" : item.valueAt(4)));
                    allowed.put(R.id.menu_item_delete_apps, "delete");
                    allowed.put(R.id.menu_item_edit, "edit");
                    allowed.put(R.id.menu_item_recommend, "recommend");
                    allowed.put(R.id.menu_item_similar, "similar");
                    // Ids with their own case act directly; the rest fall to the default branch,
                    // which passes the mapped action to handleRepoAction.
                    switch (menuItem.getItemId()) {
                        case R.id.menu_item_categories:
                            try {
                                // The category manager gets the first row of the repository and a
                                // writable database, plus the index it uses to select the category
                                // rows.
                                JSONArray repo = activity.core.getRepo(item.gravity, 0);
                                SQLiteDatabase db = activity.core.dbHelper.getWritableDatabase();
                                activity.core.createCategoryManager(activity, db, item.gravity, repo).showCategoryPicker();
                            } catch (JSONException e) {
                                IntentExtras.showToast(activity, ErrorMessages.format(activity, e));
                            }
                            return true;
                        case R.id.menu_item_copy:
                            // Copies a repository under a new title entered in the dialog; the
                            // copy is appended at the end of the repos array.
                            DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, R.layout.dialog_input_descr, new DialogHelper.ViewDialogListener() {
                                @Override
                                public View onBindView(AlertDialog.Builder builder, View view) {
                                    ((TextView) view.findViewById(R.id.descr)).setText(R.string.title_copy_repo);
                                    return view;
                                }

                                @Override
                                public void onPositive(AlertDialog dialog, View view) {
                                    try {
                                        String name = DialogHelper.textOf((EditText) view.findViewById(R.id.text1));
                                        List<String> errors = new ArrayList<>();
                                        // An empty title and a clashing title both add messages,
                                        // and the dialog stays open when either is present.
                                        if (name.equals("")) {
                                            errors.add(activity.getString(R.string.mess_repo_add_title_error));
                                        }
                                        if (ListUtils.contains(name, activity.core.designHelper.columnValues(activity.core.getRepos(), 1, item.gravity))) {
                                            errors.add(activity.getString(R.string.mess_add_repo_error_1).replace("%t", name));
                                        }
                                        JSONArray repoFilled = activity.core.getRepo(item.gravity);
                                        JSONArray repoMerged = new JSONArray();
                                        if (NumberUtils.size(errors) == 0) {
                                            dialog.dismiss();
                                            for (int i = 0; i < NumberUtils.length(repoFilled); i++) {
                                                JSONArray repo = repoFilled.getJSONArray(i);
                                                JSONArray merged = new JSONArray();
                                                // Only the first row is rebuilt: column 1 becomes
                                                // the new title, column 2 is emptied, every other
                                                // column keeps the source value. Example: a source
                                                // row with title "Main" copied as "Main 2" keeps its
                                                // url and components.
                                                if (i == 0) {
                                                    for (int j = 0; j < NumberUtils.length(repo); j++) {
                                                        Object value;
                                                        switch (j) {
                                                            case 1:
                                                                value = name;
                                                                break;
                                                            case 2:
                                                                value = "";
                                                                break;
                                                            default:
                                                                value = repo.get(j);
                                                        }
                                                        merged.put(j, value);
                                                    }
                                                    repoMerged.put(i, merged);
                                                } else {
                                                    // Later rows are put as the same JSONArray objects
                                                    // the source holds, so the copy shares them with the
                                                    // original entry in memory.
                                                    repoMerged.put(i, repo);
                                                }
                                            }
                                            // Appending gives the copy the index equal to the old
                                            // repos length.
                                            activity.core.getRepos().put(repoMerged);
                                            new RepoChangeTask(activity, "copy", area, activity.core.getRepos()).execute();
                                        } else {
                                            activity.core.designHelper.showErrors(activity, errors);
                                        }
                                    } catch (JSONException e) {
                                        activity.core.designHelper.showError(activity, e);
                                    }
                                }

                                @Override
                                public void onNegative(AlertDialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            }, android.R.string.ok, android.R.string.cancel);
                            return true;
                        case R.id.menu_item_edit:
                            // Sends "edit" and the row's index, so the form loads that existing
                            // repository instead of the -1 used for adding.
                            startRepoActivity(allowed.get(menuItem.getItemId()), item.gravity);
                            return true;
                        case R.id.menu_item_update_apps:
                            // Repositories whose value 4 is "data" skip the confirmation and the
                            // network checks and are recreated instead.
                            if (!item.valueAt(4).equals("data")) {
                                DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, R.string.dialog_update_apps, new DialogHelper.TwoButtonListener() {

                                    @Override
                                    public void onPositive(AlertDialog dialog) {
                                        dialog.dismiss();
                                        // Checks connectivity first, then whether the current
                                        // network is allowed, each failure giving its own message;
                                        // the update task starts only when both pass.
                                        if (activity.core.designHelper.isOnline()) {
                                            if (activity.core.designHelper.isNetworkAllowed()) {
                                                try {
                                                    JSONArray repo = activity.core.getRepo(item.gravity);
                                                    new AppsUpdateTask(activity, item.gravity, repo).execute();
                                                } catch (JSONException e) {
                                                    activity.core.designHelper.showError(activity, ErrorMessages.format(activity, e));
                                                }
                                            } else {
                                                DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, R.string.alert_error_only_wifi);
                                            }
                                        } else {
                                            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, R.string.alert_error_nointernet);
                                        }
                                    }

                                    @Override
                                    public void onNegative(AlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }, R.string.yes, R.string.no);
                            } else {
                                try {
                                    JSONArray repo = activity.core.getRepo(item.gravity).getJSONArray(0);
                                    // Starts one RepoCreateTask per component, each with the
                                    // "edit" action and an empty list.
                                    for (String comp : activity.core.designHelper.splitComponents(repo.getString(5))) {
                                        new RepoCreateTask(activity, "edit", new ArrayList<String>(), item.gravity, comp).execute();
                                    }
                                } catch (JSONException e) {
                                    activity.core.designHelper.showError(activity, e.getMessage());
                                }
                            }
                            return true;
                        case R.id.menu_item_del:
                            // Deletes a repository after confirmation, both from the array and
                            // from its database rows.
                            DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, R.string.dialog_repo_del, new DialogHelper.TwoButtonListener() {

                                @Override
                                public void onPositive(AlertDialog dialog) {
                                    dialog.dismiss();
                                    try {
                                        // The new array holds every entry except the deleted
                                        // index, so later entries move down by one position.
                                        JSONArray newRepos = new JSONArray();
                                        for (int i = 0; i < NumberUtils.length(activity.core.getRepos()); i++) {
                                            if (i != item.gravity) {
                                                newRepos.put(activity.core.getRepo(i));
                                            }
                                        }
                                        SQLiteDatabase db = activity.core.dbHelper.getWritableDatabase();
                                        // Collects the ids of apps stored under this repository
                                        // index before anything is shifted.
                                        Cursor cursor = DbUtils.query(db, "repo_apps", "id", "repo_id = '" + item.gravity + "'");
                                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                            do {
                                                int appId = DbUtils.getInt("id", cursor);
                                                // Each app's rows in the translated tables are
                                                // deleted by app_id before the app's own repo_apps
                                                // row.
                                                for (String table : DatabaseHelper.translatedTables) {
                                                    DbUtils.delete(db, table, "app_id = '" + appId + "'");
                                                }
                                                DbUtils.delete(db, "repo_apps", "id = '" + appId + "'");
                                            } while (cursor.moveToNext());
                                        }
                                        cursor.close();
                                        // The repos after it move down one index, and so do their rows.
                                        DbUtils.delete(db, "categories", "repo_id = '" + item.gravity + "'");
                                        // Must come after the deletes above: shifting first would
                                        // give the next repository's rows this index, and the
                                        // deletes would remove them. Example: deleting index 2 of
                                        // 5 deletes repo_id 2, then rows with 3 and 4 become 2 and
                                        // 3, matching the new array.
                                        db.execSQL("UPDATE repo_apps SET repo_id = repo_id - 1 WHERE repo_id > ?", new Object[]{item.gravity});
                                        db.execSQL("UPDATE categories SET repo_id = repo_id - 1 WHERE repo_id > ?", new Object[]{item.gravity});
                                        // Passes the rebuilt array instead of the in-memory repos.
                                        new RepoChangeTask(activity, "delete", area, newRepos).execute();
                                    } catch (JSONException e) {
                                        DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, e.getMessage());
                                    }
                                }

                                @Override
                                public void onNegative(AlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            }, R.string.yes, R.string.no);
                            return true;
                        // Saves the repository entry to a file in the same layout the
                        // add-from-file action reads: a JSON array of entries.
                        case R.id.menu_item_save_to_file:
                            final FileChooser chooser = new FileChooser(activity);
                            chooser.setThemeResId(activity.core.designHelper.getDialogTheme());
                            chooser.setItemLayout(R.layout.file_dialog_item);
                            chooser.setFilters(IntentExtras.defaultFilters());
                            chooser.setExtensions("install");
                            try {
                                final JSONArray repo = activity.core.getRepo(item.gravity);
                                // The starting value is a one-element array holding this entry as
                                // JSON text.
                                chooser.setDefaultName(new JSONArray().put(repo).toString());
                                chooser.setFileListener(new FileChooser.PathListener() {
                                    @Override
                                    public String resolveName(StorageItem item) {
                                        String content = "";
                                        try {
                                            content = item.readText();
                                            content = new JSONArray(content).put(repo).toString();
                                        } catch (JSONException | StorageException | OutOfMemoryWrapper e) {
                                            activity.core.designHelper.showError(activity, e);
                                        }
                                        return content;
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        IntentExtras.showError(activity, e);
                                    }

                                    @Override
                                    public void onSelected(StorageItem item, String content) {
                                        // "%f" in the message is replaced by the saved file's
                                        // name.
                                        IntentExtras.showToast(activity, activity.getString(R.string.mess_save_repo_success).replace("%f", item.getName()));
                                    }

                                    @Override
                                    public void onDirectoryCreated(StorageItem item) {

                                    }

                                    @Override
                                    public void onDirectoryChanged(StorageItem item) {

                                    }
                                });
                                chooser.show();
                            } catch (JSONException | StorageException e) {
                                activity.core.designHelper.showError(activity, e);
                            }
                            return true;
                        default:
                            // Reaches handleRepoAction with the mapped action, such as "delete",
                            // "recommend" or "similar".
                            handleRepoAction(allowed.get(menuItem.getItemId()), item.gravity);
                            return true;
                    }

                }
            });
            reposAdapter.setItemListener(new ReposAdapter.RepoItemListener() {
                @Override
                public void onRepoToggled(boolean checked, ItemConfig item) {
                    if (!area.equals("catalog")) {
                        floatingMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (floatingMenu.isOpened())
                                    floatingMenu.close(true);
                            }
                        });
                        floatingMenu.setVisibility(View.INVISIBLE);
                        floatingButton.setVisibility(View.VISIBLE);
                    }
                    // Applies the collected ids. Outside the catalog each selected index gets "on"
                    // and each unselected index "off" in column 0 of its first row, which
                    // loadRepos reads to show the title. Inside the catalog each selected catalog
                    // entry is added unless its title or url is already stored.
                    floatingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (!area.equals("catalog")) {
                                    for (int id : selectedIds) {
                                        JSONArray repo = activity.core.getRepo(id);
                                        JSONArray repoFirst = repo.getJSONArray(0);
                                        repoFirst.put(0, "on");
                                        repo.put(0, repoFirst);
                                        activity.core.getRepos().put(id, repo);
                                        // One RepoChangeTask is started per id, each with the
                                        // whole repos array. Example: two selected and one
                                        // unselected index start three tasks.
                                        new RepoChangeTask(activity, "change_status", area, activity.core.getRepos()).execute();
                                    }
                                    for (int id : unselectedIds) {
                                        JSONArray repo = activity.core.getRepo(id);
                                        JSONArray repoFirst = repo.getJSONArray(0);
                                        repoFirst.put(0, "off");
                                        repo.put(0, repoFirst);
                                        activity.core.getRepos().put(id, repo);
                                        new RepoChangeTask(activity, "change_status", area, activity.core.getRepos()).execute();
                                    }
                                    IntentExtras.showToast(activity, R.string.dialog_update_catalogs_new);
                                } else {
                                    // Titles and urls are read before the loop, so entries added
                                    // by this same click are not in the lists.
                                    List<String> titles = activity.core.designHelper.columnValues(activity.core.getRepos(), 1);
                                    List<String> urls = activity.core.designHelper.columnValues(activity.core.getRepos(), 3);
                                    for (int id : selectedIds) {
                                        // Ids are catalog indexes here, as loadRepos set gravity
                                        // to the entry's position in catalogArray.
                                        JSONArray repos = catalogArray.getJSONArray(id);
                                        JSONArray repo = repos.getJSONArray(0);
                                        List<String> errors = new ArrayList<>();
                                        if (ListUtils.contains(repo.getString(1), titles)) {
                                            errors.add(activity.getString(R.string.mess_add_repo_error_1).replace("%t", repo.getString(1)));
                                        }
                                        if (ListUtils.contains(repo.getString(3), urls)) {
                                            errors.add(activity.getString(R.string.mess_add_repo_error_2).replace("%u", repo.getString(3)));
                                        }
                                        if (NumberUtils.size(errors) == 0) {
                                            JSONArray newRepos = new JSONArray();
                                            for (int i = 0; i < NumberUtils.length(repos); i++) {
                                                JSONArray repoRow = repos.getJSONArray(i);
                                                if (i == 0) {
                                                    // Columns 6 to 9 of the first row take the default
                                                    // row's values; column 6 is the area, so the new
                                                    // repository appears in the default area.
                                                    repoRow.put(6, activity.core.defaultRow.get(6));
                                                    repoRow.put(7, activity.core.defaultRow.get(7));
                                                    repoRow.put(8, activity.core.defaultRow.get(8));
                                                    repoRow.put(9, activity.core.defaultRow.get(9));
                                                }
                                                newRepos.put(repoRow);
                                            }
                                            activity.core.getRepos().put(newRepos);
                                            // Read after the overwrite above, so the area passed
                                            // to RepoChangeTask is the default row's column 6.
                                            String action = repos.getJSONArray(0).getString(6);
                                            new RepoChangeTask(activity, "add_catalog", action, activity.core.getRepos()).execute();
                                        } else {
                                            // Messages are shown per rejected entry; the other
                                            // selected entries are still added.
                                            activity.core.designHelper.showErrors(activity, errors);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                activity.core.designHelper.showError(activity, e);
                            }
                        }
                    });
                }

                @Override
                public void onRepoClick(View view, int position, ItemConfig item) {
                    // In the catalog a plain click does nothing; elsewhere it opens the
                    // repository's apps through the "repo_show" action.
                    if (!area.equals("catalog")) {
                        handleRepoAction("repo_show", item.gravity);
                    }
                }

                @Override
                public void onRepoLongClick(View view, int position, ItemConfig item) {

                }

                @Override
                public void onRepoChecked(int position, ItemConfig item) {
                    // Both lists append without a duplicate check and are never cleared. A
                    // position checked twice is listed twice, and choices carry over between apply
                    // clicks.
                    // The item keeps the index of its repository or catalog entry.
                    position = item.gravity;
                    selectedIds.add(position);
                    if (ListUtils.contains(position, unselectedIds)) {
                        unselectedIds.remove(ListUtils.indexOf(position, unselectedIds));
                    }
                }

                @Override
                public void onRepoUnchecked(int position, ItemConfig item) {
                    // Mirrors onRepoChecked: the index leaves the selected list once, if present,
                    // and is appended to the unselected list.
                    position = item.gravity;
                    if (ListUtils.contains(position, selectedIds)) {
                        selectedIds.remove(ListUtils.indexOf(position, selectedIds));
                    }
                    unselectedIds.add(position);
                }
            });
            adapter = reposAdapter;
            // The adapter is notified before it is attached; the attach below makes the list draw
            // its rows.
            reposAdapter.notifyDataSetChanged();
        } else {
            String message = activity.getString(R.string.empty_repos);
            // Collected errors replace the default empty message, joined into one text.
            if (NumberUtils.size(errors) > 0)
                message = ListUtils.join(errors);
            adapter = new ItemAdapter(R.layout.content_empty, R.id.text, message);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the worker thread. Catalog mode needs a connection, downloads catalog.json from the
     * catalog host with the configured timeout and lists enabled entries. A failed download adds a
     * not-found message; no connection adds a no-internet message. Other areas list stored repos
     * whose first row has this area in column 6, showing the title only when column 0 is "on". A
     * JSONException stops the loop, records its formatted message and returns the rows built so
     * far.
     */
    protected List<ItemConfig> loadRepos(String... params) {
        List<ItemConfig> elements = new ArrayList<>();
        if (NumberUtils.size(errors) == 0) {
            try {
                if (area.equals("catalog")) {
                    if (activity.core.designHelper.isOnline()) {
                        try {
                            String catStr = HttpConnector.get(Constants.catalogHost + "/catalog.json", activity.core.designHelper.timeout);
                            // Stored in the field so the apply click can find entries by the same
                            // index later.
                            catalogArray = new JSONArray(catStr);
                            for (int i = 0; i < NumberUtils.length(catalogArray); i++) {
                                JSONArray catalog = catalogArray.getJSONArray(i);
                                JSONArray repos = catalog.getJSONArray(0);
                                // Only catalog entries whose first row is "on" are listed, with
                                // the subtitle and no title, each with its catalog index.
                                if (repos.getString(0).equals("on")) {
                                    String[] values = ListUtils.toStringArray(repos);
                                    // getRepoId is called per listed entry, so the load makes one
                                    // or two sequential requests for each entry that has a url.
                                    elements.add(new ItemConfig().setGravity(i).setColumns(getRepoId(repos)).setValues(values).setShowSubtitle(true).setShowTitle(false));
                                }
                            }
                        } catch (WrappedException | OutOfMemoryWrapper e) {
                            errors.add(activity.getString(R.string.mess_cat_not_found));
                        }
                    } else {
                        errors.add(activity.getString(R.string.alert_error_nointernet));
                    }
                } else {
                    for (int i = 0; i < NumberUtils.length(activity.core.getRepos()); i++) {
                        JSONArray repo = activity.core.getRepo(i, 0);
                        if (repo.getString(6).equals(area)) {
                            // Disabled repositories are still listed, only without their title.
                            boolean show = repo.getString(0).equals("on");
                            elements.add(new ItemConfig().setGravity(i).setShowSubtitle(true).setShowTitle(show).setColumns(getRepoId(repo)).setJsonArray(repo));
                        }
                    }
                }
            } catch (JSONException e) {
                errors.add(ErrorMessages.format(activity, e));
            }
        }
        return elements;
    }

    /**
     * Dismisses the dialog opened in onPreExecute before the list is bound, so onPreExecute must
     * have run first.
     */
    protected void onLoadFinished(List<ItemConfig> elements) {
        progressDialog.dismiss();
        setupList(elements);
    }

    @Override
    protected List<ItemConfig> doInBackground(String[] params) {
        // Runs off the UI thread, where the HTTP calls of loadRepos and getRepoId are allowed.
        return loadRepos(params);
    }

    @Override
    protected void onPostExecute(List<ItemConfig> elements) {
        onLoadFinished(elements);
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts and not cancelable by the user; onLoadFinished
        // is what closes it.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading_repos));
        progressDialog.setCancelable(false);
        super.onPreExecute();
    }
}
