/*
 * Builds the app's start screen. On create it sets up the shared AppRepository, its theme and ads,
 * shows the first-run EULA dialogs and may start a what's-new check. It then fills a list of main
 * actions whose clicks open other activities, a folder chooser, or a batch of repository fetch
 * tasks. The options menu offers updating catalogs, refreshing app repositories and opening
 * settings. showConfirmDialog and saveSelection take no part in this flow and act only when called
 * from elsewhere.
 */
package pro.evlemex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.nordenor.dialog.FileChooser;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.TextAdapter;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.ClassNameUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.evlemex.R;
import pro.evlemex.apps.fetch.AppsUpdateTask;
import pro.evlemex.apps.fetch.FetchAppsTask;
import pro.evlemex.core.AppRepository;
import pro.evlemex.core.AppSections;
import pro.evlemex.task.WhatsNewChecker;

/**
 * The main actiivity
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate and read by every handler below, so no method may run before onCreate
     * has assigned it. It is public so other code holding this activity can use it.
     */
    public AppRepository core;

    /**
     * Asks a yes/no question with the given message resource. Yes dismisses the dialog and starts
     * the repository tasks. No only dismisses it.
     */
    public void showConfirmDialog(int msg) {
        DialogHelper.showDialog(this, core.designHelper.getDialogTheme(),
                R.string.title_alert,
                msg,
                new DialogHelper.TwoButtonListener() {
                    @Override
                    public void onPositive(AlertDialog dlg) {
                        dlg.dismiss();
                        // A JSONException from starting the tasks is shown in an error dialog with
                        // its raw message, so a bad repository entry does not crash the activity.
                        try {
                            core.startRepoTasks(MainActivity.this);
                        } catch (JSONException e) {
                            DialogHelper.showMessageDialog(MainActivity.this,
                                    core.designHelper.getDialogTheme(),
                                    R.string.title_error,
                                    e.getMessage());
                        }
                    }

                    @Override
                    public void onNegative(AlertDialog dlg) {
                        dlg.dismiss();
                    }
                },
                R.string.yes,
                R.string.no);
    }

    /**
     * Opens a file chooser so the user can pick a file name for saving the given filter entries.
     * An empty filter list gives a toast and no dialog.
     */
    public void saveSelection(List<String> filter) {
        // NumberUtils.size is used rather than filter.size(), so the test does not call size() on
        // the list directly.
        if(NumberUtils.size(filter) > 0) {
            try {
                FileChooser chooser = new FileChooser(this);
                chooser.setThemeResId(core.designHelper.getDialogTheme());
                chooser.setItemLayout(R.layout.file_dialog_item);
                // Restricts the chooser to the slist extension, and the given filter is handed to
                // the chooser as its filters.
                chooser.setExtensions("slist");
                chooser.setTitleRes(R.string.title_dialog_select_dir);
                chooser.setFilters(filter);
                chooser.setRootPath(IntentExtras.getRootPath());
                chooser.setCallback(new FileChooser.SelectionCallback() {
                    @Override
                    public void onSelected(StorageItem file) {}

                    @Override
                    public void onSelectedWithDialog(StorageItem file, DialogInterface dialog) {}

                    // Only the name-based callback reports success, by putting the chosen item's
                    // name in place of %f in the message. The plain selection callbacks do
                    // nothing.
                    @Override
                    public void onSelectedWithName(StorageItem selection, String fileName) {
                        IntentExtras.showToast(getApplicationContext(),
                                getString(R.string.message_save_sel_success)
                                        .replace("%f", selection.getName()));
                    }

                    @Override
                    public void onError(Exception e) {
                        IntentExtras.showError(getApplicationContext(), e);
                    }
                });
                // Building or showing the chooser can throw StorageException, which the catch
                // below shows as an error.
                chooser.show();
            } catch (StorageException e) {
                IntentExtras.showError(getApplicationContext(), e);
            }
        } else {
            IntentExtras.showToast(getApplicationContext(), R.string.message_save_sel_empty);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The repository must exist before designHelper is used, and the design setup runs before
        // setContentView.
        core = new AppRepository(this);
        core.designHelper.init(this);
        core.initAds();
        setContentView(R.layout.activity_main);
        core.designHelper.getToolbar().setTitle(R.string.app_name);

        // Compares the runtime simple class name, so the ads are paused only when this exact class
        // is running, not a subclass with another name.
        if (ClassNameUtils.simpleNameOf(this).equals("MainActivity")) {
            core.pauseAds();
        }

        // First run only. The first-run steps run first, then two dialogs are shown: the
        // EULA-delete confirmation and the EULA text. The EULA counts as accepted only when OK is
        // pressed on the first dialog.
        if (!core.designHelper.isEulaAccepted()) {
            core.designHelper.firstRunInit();
            core.designHelper.firstRunDefaults();
            core.designHelper.firstRunPrepare();

            DialogHelper.showDialog(this, core.designHelper.getDialogTheme(), R.string.title_alert, R.string.dialog_eula_delete,
                    new DialogHelper.TwoButtonListener() {
                        @Override
                        public void onPositive(AlertDialog dlg) {
                            core.designHelper.acceptEula();
                            dlg.dismiss();
                        }

                        @Override
                        public void onNegative(AlertDialog dlg) {
                            // Cancel on either dialog runs the exit action rather than just
                            // closing the dialog, so the app cannot be used without agreeing.
                            core.designHelper.exitAction.perform();
                        }
                    }, android.R.string.ok, android.R.string.cancel);

            // %y in the EULA text is replaced with the year range that StringUtils.yearRange
            // builds from 2018.
            DialogHelper.showMessageDialog(this, core.designHelper.getDialogTheme(), R.string.title_eula,
                    getString(R.string.dialog_eula).replace("%y", StringUtils.yearRange(2018)),
                    new DialogHelper.TwoButtonListener() {
                        @Override
                        public void onPositive(AlertDialog dlg) {
                            dlg.dismiss();
                        }

                        @Override
                        public void onNegative(AlertDialog dlg) {
                            core.designHelper.exitAction.perform();
                        }
                    }, android.R.string.ok, android.R.string.cancel);
        }

        // The what's-new check runs only in extended or debug mode, and only when the device is
        // online and the network-type setting allows traffic.
        if ((core.extended || ErrorMessages.debug) &&
                core.designHelper.isOnline() && core.designHelper.isNetworkAllowed()) {
            new WhatsNewChecker(this).execute();
        }

        // LinkedHashMap keeps insertion order, so the list shows entries in the order they are
        // put. With HIDEAPPS set and debug off, four entries appear: install from folder, manage,
        // backup and restore.
        final Map<String, Integer> items = new LinkedHashMap<>();
        if (!core.features.get(AppSections.Section.HIDEAPPS)) {
            items.put("apps_install", R.string.main_app_install_repos);
        }
        items.put("apps_install_folder", R.string.main_app_install_folder);
        items.put("apps_manage", R.string.main_apps_manage);
        if (!core.features.get(AppSections.Section.HIDEAPPS)) {
            items.put("repos_manage", R.string.main_repos_manage);
        }
        items.put("apps_data_backup", R.string.main_apps_data_backup);
        items.put("apps_data_restore", R.string.main_apps_data_restore);
        if (ErrorMessages.debug) {
            items.put("dev", R.string.main_dev);
        }
        // Keys in this array need root. Clicking one on a device without root shows a notice
        // instead of running the action.
        final String[] rootRequired = new String[]{
                "apps_install_folder",
                "apps_data_backup",
                "apps_data_restore"};

        // The row layout depends on the holo setting. R.id.title is the text view that gets each
        // entry's label.
        TextAdapter adapter = new TextAdapter(this,
                core.designHelper.holoTheme ? R.layout.list_main_holo : R.layout.list_main,
                R.id.title, items);
        adapter.setListener(new TextAdapter.TextItemListener() {
            @Override
            public void onItemClick(View view, TextAdapter.TextViewHolder holder, ItemConfig result) {
                // The item's second value is taken as the map key, and that key drives both the
                // root check and the switch.
                String key = result.valueAt(1);
                if (ListUtils.contains(key, rootRequired) && !core.designHelper.hasRoot) {
                    DialogHelper.showMessageDialog(MainActivity.this, core.designHelper.getDialogTheme(),
                            R.string.title_alert, R.string.dialog_noroot);
                } else {
                    Intent startIntent;

                    // The cases are matched by value, so the leading default handles only
                    // apps_manage, apps_data_backup and apps_data_restore. Each of these opens
                    // AppsManageActivity with the key as its action extra.
                    switch (key) {
                        default:
                            startIntent = new Intent(MainActivity.this, AppsManageActivity.class);
                            startIntent.putExtra("action", key);
                            startActivity(startIntent);
                            break;

                        case "apps_install":
                        case "repos_manage":
                            // The two keys share a case. Only apps_install passes an action extra,
                            // while repos_manage opens ReposActivity with no extras.
                            if ("apps_install".equals(key)) {
                                startIntent = new Intent(MainActivity.this, ReposAppsActivity.class);
                                startIntent.putExtra("action", key);
                            } else {
                                startIntent = new Intent(MainActivity.this, ReposActivity.class);
                            }
                            startActivity(startIntent);
                            break;

                        case "apps_install_folder":
                            try {
                                FileChooser chooser = new FileChooser(MainActivity.this);
                                chooser.setThemeResId(core.designHelper.getDialogTheme());
                                chooser.setItemLayout(R.layout.file_dialog_item);
                                chooser.setTitleRes(R.string.title_apps_folder);
                                chooser.setRootPath(IntentExtras.getRootPath());
                                // SelectionMode.ALL is set and both listener callbacks open
                                // InstallActivity with the same action extra. The extra name
                                // differs by path: file comes from an unchecked directory reached
                                // by navigation, and apps_dir comes from an explicit selection.
                                chooser.setSelectionMode(FileChooser.SelectionMode.ALL);
                                chooser.setDirectoryListener(new FileChooser.DirectoryListener() {
                                    @Override
                                    public void onDirectoryChanged(StorageItem newDirectory) {
                                        // A directory that is checked when entered does not start
                                        // an install on navigation.
                                        if (!newDirectory.isChecked()) {
                                            Intent installAppsIntent = new Intent(MainActivity.this, InstallActivity.class);
                                            installAppsIntent.putExtra("action", key);
                                            installAppsIntent.putExtra("file", newDirectory.getName());
                                            startActivity(installAppsIntent);
                                        }
                                    }

                                    @Override
                                    public void onSelected(StorageItem selection) {
                                        Intent installAppsIntent = new Intent(MainActivity.this, InstallActivity.class);
                                        installAppsIntent.putExtra("action", key);
                                        installAppsIntent.putExtra("apps_dir", selection.getName());
                                        startActivity(installAppsIntent);
                                    }

                                    @Override
                                    public void onDirectoryCreated(StorageItem newDirectory) {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        IntentExtras.showError(MainActivity.this, e);
                                    }
                                });
                                chooser.show();
                            } catch (StorageException e) {
                                // This failure path reports through designHelper.showError, unlike
                                // the listener's onError, which uses IntentExtras.
                                core.designHelper.showError(MainActivity.this, e);
                            }
                            break;

                        // Debug only. For each apps repository, the string at index 5 of the
                        // repo's first inner array is split into components, and one FetchAppsTask
                        // is started per component. A repo with three components starts three
                        // tasks.
                        case "dev":
                            if (core.designHelper.isOnline()) {
                                if (core.designHelper.isNetworkAllowed()) {
                                    try {
                                        // The repository count is read again on each pass. A
                                        // JSONException stops the loop, and tasks already started
                                        // keep running.
                                        for (int i = 0; i < NumberUtils.size(core.getRepos()); i++) {
                                            JSONArray jRepo = core.getRepo(i);
                                            if (core.isAppsRepo(jRepo)) {
                                                for (String section : core.designHelper.splitComponents(jRepo.getJSONArray(0).getString(5))) {
                                                    new FetchAppsTask(MainActivity.this, key, new ArrayList<String>(),
                                                            i, jRepo, section, "").execute();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        IntentExtras.showError(MainActivity.this.getApplicationContext(), e);
                                    }
                                } else {
                                    IntentExtras.showToast(getApplicationContext(), R.string.alert_error_only_wifi);
                                }
                            } else {
                                IntentExtras.showToast(getApplicationContext(), R.string.alert_error_nointernet);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, TextAdapter.TextViewHolder holder, ItemConfig clicked) {
            }
        });
        // The recycler view is set up with a flag that is the inverse of the holo setting, and
        // then receives the adapter built above.
        core.designHelper.initRecyclerView(R.id.recycler_view, !core.designHelper.holoTheme).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ads are released after the framework's own teardown, using the core made in onCreate.
        core.adManager.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up/home button just closes this activity.
            case android.R.id.home:
                finish();
                return true;
            // Catalog update starts the repository tasks at once, without the confirmation that
            // showConfirmDialog offers. It is blocked with a toast when offline or when the
            // network-type setting forbids traffic.
            case R.id.action_update_catalogs:
                if (core.designHelper.isOnline()) {
                    if (core.designHelper.isNetworkAllowed()) {
                        try {
                            core.startRepoTasks(this);
                        } catch (JSONException e) {
                            DialogHelper.showMessageDialog(this,
                                    core.designHelper.getDialogTheme(), R.string.title_error,
                                    ErrorMessages.format(this, e));
                        }
                    } else {
                        IntentExtras.showToast(this, R.string.alert_error_only_wifi);
                    }
                } else {
                    IntentExtras.showToast(this, R.string.alert_error_nointernet);
                }
                return true;
            // Starts one AppsUpdateTask per apps repository, passing its index and JSON. A JSON
            // error is shown as a toast, and tasks already started keep running.
            case R.id.action_update_own_repos:
                if (core.designHelper.isOnline()) {
                    if (core.designHelper.isNetworkAllowed()) {
                        try {
                            for(int i = 0; i < NumberUtils.size(core.getRepos()); i++) {
                                JSONArray jRepo = core.getRepo(i);
                                if (core.isAppsRepo(jRepo)) {
                                    new AppsUpdateTask(this, i, jRepo).execute();
                                }
                            }
                        } catch (JSONException e) {
                            IntentExtras.showToast(this, ErrorMessages.format(this, e));
                        }
                    } else {
                        IntentExtras.showToast(this, R.string.alert_error_only_wifi);
                    }
                } else {
                    IntentExtras.showToast(this, R.string.alert_error_nointernet);
                }
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                // Unknown item ids are reported as handled, so they are not passed on to the
                // superclass.
                return true;
        }
    }

}
