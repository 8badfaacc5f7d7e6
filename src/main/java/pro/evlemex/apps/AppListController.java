/*
 * Wires a RecyclerView of app rows to a shared selection list, a toolbar count and a floating
 * action button, and sends the user's choice to other screens or background tasks according to the
 * "action" string in the screen arguments. The constructor reads that action and a repository id.
 * buildAdapter then installs the adapter and the button handler, and all later behaviour runs from
 * those callbacks. Taps, long taps and checkbox changes add or remove the package key held in
 * value slot 2 of each row and report to one static SelectionListener. Most paths end in
 * startInstallActivity, which packs action, encrypted password, directory, backup title and app
 * type into an InstallActivity intent; promptPassword inserts the password dialogs when encrypted
 * backups are on.
 */
package pro.evlemex.apps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenor.dialog.FileChooser;
import com.github.clans.fab.FloatingActionButton;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.Paths;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.androdesign.widget.LinearLayoutManager;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.AppsService;
import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.ListFiles;
import pro.sytelor.andromeda.LoaderTask;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.evlemex.R;
import pro.evlemex.activity.AppsManageActivity;
import pro.evlemex.activity.InstallActivity;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.activity.RepoAppActivity;
import pro.evlemex.activity.RepoAppAddActivity;
import pro.evlemex.activity.ReposAppsActivity;
import pro.evlemex.activity.SettingsActivity;
import pro.evlemex.core.AppSections.Section;
import pro.evlemex.apps.fetch.FetchAppsTask;
import pro.evlemex.apps.fetch.RepoCreateTask;

/**
 * Holds no list data of its own: it works on the selection list and views passed in from outside,
 * and on state reached through activity.core.
 */
public class AppListController {

    private MainActivity activity;
    private View rootView;
    private RecyclerView recyclerView;

    private Bundle arguments;
    /**
     * The constructor replaces this initial list with the caller's list, so additions and removals
     * made here are seen by the caller. startInstallActivity later casts it to ArrayList, so the
     * caller must pass one.
     */
    private List<String> selectedItems = new ArrayList<>();
    /**
     * Static, so one listener serves every controller instance and the last setListener call wins.
     * The row callbacks call it without a null check, so it must be set before the first selection
     * event.
     */
    private static SelectionListener listener;
    /**
     * Stays -1 when the arguments carry no "repo_id", and is passed unchanged to getRepo and to
     * the repository activities and tasks.
     */
    private int repoId = -1;
    private CustomToolbar actionBar;
    /**
     * Drives both row taps and the action button. Arguments without "action" give the empty
     * string, which matches no case and so takes the default branches: a tap opens the Play Store
     * page, and the button, given a selection, starts InstallActivity.
     */
    private String action;

    /**
     * Only reads the arguments and sets up the layout manager; the list has no adapter until
     * buildAdapter runs.
     */
    public AppListController(MainActivity activity, View rootView, Bundle arguments, List<String> selectedItems, CustomToolbar actionBar) {
        this.activity = activity;
        this.rootView = rootView;
        this.selectedItems = selectedItems;
        this.arguments = arguments;
        this.actionBar = actionBar;
        // getInt keeps the current -1 as its fallback, so a missing key leaves the field
        // unchanged.
        this.repoId = arguments.getInt("repo_id", this.repoId);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        this.action = arguments.getString("action", "");
    }

    /**
     * Decides whether a password must be asked for before InstallActivity starts. With
     * "backups_encrypt" off, or with a stored password already present, it starts at once with an
     * empty password field; otherwise it asks. The backup action gets an enter-and-repeat pair of
     * dialogs, and every other action a single dialog. Entries must be longer than
     * minPasswordLength: with a minimum of 6, "secret" is refused with a toast and "secret1"
     * passes. The typed text is run through Crypto.encrypt before it goes into the intent.
     */
    private void promptPassword(final int backupId, final String title) {
        if (this.activity.core.settingsMap.get("backups_encrypt")) {
            try {
                // getPassword can throw Crypto.DecryptException, which is caught at the end; only
                // an empty stored password leads to a prompt.
                if (this.activity.core.designHelper.getPassword().equals("")) {
                    // Only a backup asks for the password twice; restore and every other action
                    // use the single dialog further down.
                    if (this.action.equals("apps_data_backup")) {
                        DialogHelper.showDialog(this.activity, this.activity.core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_password, new DialogHelper.ViewDialogListener() {
                            @Override
                            public View onBindView(AlertDialog.Builder dialog, View v) {
                                ((TextView) v.findViewById(R.id.dialog_password_text)).setText(R.string.dialog_password_backups);
                                return v;
                            }

                            // First entry. The second dialog opens only after this entry passes
                            // the length check, and this dialog is dismissed after the second one
                            // is shown. On a short entry it gets a toast, and the code does not
                            // dismiss it.
                            @Override
                            public void onPositive(final AlertDialog dialog, View v) {
                                final String password = ((EditText) v.findViewById(R.id.password)).getText().toString();
                                // The comparison is strictly greater than, so a password exactly
                                // minPasswordLength long is refused.
                                if (NumberUtils.length(password) > activity.core.minPasswordLength) {
                                    DialogHelper.showDialog(
                                            activity, activity.core.designHelper.getDialogTheme(),
                                            R.string.title_input, R.layout.dialog_password, new DialogHelper.ViewDialogListener() {
                                                @Override
                                                public View onBindView(AlertDialog.Builder dialog, View v) {
                                                    ((TextView) v.findViewById(R.id.dialog_password_text)).setText(R.string.dialog_password_backups_repeat);
                                                    return v;
                                                }

                                                // Second entry. It checks the length again, then
                                                // compares the text with the first entry held in the
                                                // final password variable. A mismatch shows a toast
                                                // and does not dismiss this dialog, so the user can
                                                // try again.
                                                @Override
                                                public void onPositive(AlertDialog dg, View v) {
                                                    try {
                                                        String pw = ((EditText) v.findViewById(R.id.password)).getText().toString();
                                                        if (NumberUtils.length(pw) > activity.core.minPasswordLength) {
                                                            if (password.equals(pw)) {
                                                                dg.dismiss();
                                                                // The encrypted repeat lands in slot 1 (password),
                                                                // the empty string in slot 2 (apps_dir) and the
                                                                // title in slot 3 (backup_title); slot 4 comes from
                                                                // padding.
                                                                startInstallActivity(backupId, action, Crypto.encrypt(pw), "", title);
                                                                return;
                                                            } else {
                                                                IntentExtras.showToast(activity, R.string.alert_password_missmatch);
                                                                return;
                                                            }
                                                        }
                                                        // Reached only when the length check fails, since
                                                        // both branches above return; %l in the message
                                                        // becomes the minimum length.
                                                        IntentExtras.showToast(activity, activity.getString(R.string.alert_password_short).replace("%l", String.valueOf(activity.core.minPasswordLength)));
                                                    } catch (Crypto.EncryptException e) {
                                                        IntentExtras.showToast(activity, ErrorMessages.format(activity, e));
                                                    }
                                                }

                                                @Override
                                                public void onNegative(AlertDialog dialog, View v) {
                                                    dialog.dismiss();
                                                }
                                            }, android.R.string.ok, android.R.string.cancel);
                                    // Closes the first dialog only after the repeat dialog is
                                    // already showing.
                                    dialog.dismiss();
                                    return;
                                }
                                IntentExtras.showToast(activity, activity.getString(R.string.alert_password_short).replace("%l", String.valueOf(activity.core.minPasswordLength)));
                            }

                            @Override
                            public void onNegative(AlertDialog dialog, View v) {
                                dialog.dismiss();
                            }
                        }, android.R.string.ok, android.R.string.cancel);
                        return;
                    }
                    // Single-entry path for every action other than apps_data_backup.
                    DialogHelper.showDialog(this.activity, this.activity.core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_password, new DialogHelper.ViewDialogListener() {
                        @Override
                        public View onBindView(AlertDialog.Builder dialog, View v) {
                            ((TextView) v.findViewById(R.id.dialog_password_text)).setText(R.string.dialog_password_backups_restore);
                            return v;
                        }

                        @Override
                        public void onPositive(AlertDialog dialog, View v) {
                            String password = ((EditText) v.findViewById(R.id.password)).getText().toString();
                            if (NumberUtils.length(password) > activity.core.minPasswordLength) {
                                try {
                                    // Dismissed before encrypting, so if encryption throws, the
                                    // dialog is already gone and only the toast remains.
                                    dialog.dismiss();
                                    startInstallActivity(backupId, action, Crypto.encrypt(password), "", title);
                                    return;
                                } catch (Crypto.EncryptException e) {
                                    IntentExtras.showToast(activity, ErrorMessages.format(activity, e));
                                    return;
                                }
                            }
                            IntentExtras.showToast(activity, activity.getString(R.string.alert_password_short).replace("%l", String.valueOf(activity.core.minPasswordLength)));
                        }

                        @Override
                        public void onNegative(AlertDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    }, android.R.string.ok, android.R.string.cancel);
                    return;
                }
                // A stored password exists, so the intent carries an empty password field and no
                // prompt is shown.
                startInstallActivity(backupId, this.action, "", "", title);
            } catch (Crypto.DecryptException e) {
                IntentExtras.showToast(this.activity, ErrorMessages.format(this.activity, e));
            }
        } else {
            startInstallActivity(backupId, this.action, "", "", title);
        }
    }

    /**
     * Packs up to five positional values into an InstallActivity intent after ListUtils.padArray
     * fills them out to length five: 0 action, 1 password, 2 apps_dir, 3 backup_title, 4 type. For
     * example, the extract path passes (menu key, "", chosen directory name), so action and
     * apps_dir are set and title and type come from padding. "prev_action" is always the
     * controller's own action, which differs from slot 0 when a menu entry supplies its own key.
     */
    private void startInstallActivity(int backupId, String... values) {
        Intent installIntent = new Intent(this.activity, InstallActivity.class);
        // Indexes 0 to 4 are read below without a length check, so the padded array must have five
        // entries.
        String[] params = ListUtils.padArray(values, 5);
        installIntent.putExtra("action", params[0]);
        installIntent.putExtra("position", AppsManageActivity.position);
        installIntent.putExtra("prev_action", this.action);
        installIntent.putExtra("password", params[1]);
        installIntent.putExtra("apps_dir", params[2]);
        // Requires the shared selection list to be an ArrayList at runtime.
        installIntent.putExtra("selections", (ArrayList) this.selectedItems);
        installIntent.putExtra("backup_id", backupId);
        installIntent.putExtra("backup_title", params[3]);
        installIntent.putExtra("type", params[4]);
        this.activity.startActivity(installIntent);
    }

    /**
     * Replaces the listener shared by all instances; call it before any row can be selected.
     */
    public static void setListener(SelectionListener listener) {
        AppListController.listener = listener;
    }

    /**
     * Shortcut with backup id 0, used by every path not tied to a chosen backup entry.
     */
    private void startInstall(String... installValues) {
        startInstallActivity(0, installValues);
    }

    /**
     * Creates the row adapter over items, attaches it to the RecyclerView and wires the row
     * callbacks and the action button. totalCount is what the toolbar shows when nothing is
     * selected. params must supply the "action" key read by the apps_install button path.
     * Selection state lives in selectedItems, keyed by value slot 2, while the checkbox view is
     * flipped separately by these callbacks. Returns the same adapter that was set on the list.
     */
    public ItemAdapter buildAdapter(List<ItemConfig> items, final long totalCount, final Map<String, String> params) {
        int layout;
        ItemAdapter.ViewIds vi = new ItemAdapter.ViewIds();
        vi.imageId = R.id.icon;
        vi.titleId = R.id.title;
        vi.subtitleId = R.id.descr;
        vi.detailId = R.id.version;
        vi.checkBoxId = R.id.checkbox;
        // Cards take precedence over the holo theme; with neither flag set, the plain list layout
        // is used.
        if (this.activity.core.designHelper.useCards) {
            layout = R.layout.list_apps_cards;
        } else if (this.activity.core.designHelper.holoTheme) {
            layout = R.layout.list_apps_holo;
        } else {
            layout = R.layout.list_apps;
        }
        ItemAdapter adapter = new ItemAdapter(vi, layout, items);
        adapter.setActionListener(new ItemAdapter.ItemActionListener() {
            // Removes the row's key. List.remove drops only the first equal entry, so a key added
            // twice still stays once. The toolbar then shows the remaining count and falls back to
            // totalCount at zero: with 3 of 40 selected, unchecking one passes 2, and unchecking
            // the last passes 40.
            @Override
            public void onItemUnchecked(ItemConfig i) {
                selectedItems.remove(i.valueAt(2));
                int selCount = NumberUtils.size(selectedItems);
                if (selCount > 0) {
                    actionBar.setTitle(activity.core.formatCount((long) selCount));
                } else {
                    actionBar.setTitle(activity.core.formatCount(totalCount));
                }
                listener.onDeselect(i);
            }

            // Adds the key without a duplicate check and shows the new selection size.
            @Override
            public void onItemChecked(ItemConfig i) {
                selectedItems.add(i.valueAt(2));
                actionBar.setTitle(activity.core.formatCount((long) NumberUtils.size(selectedItems)));
                listener.onSelect(i);
            }

            // Tap handling has three stages. In "similar" mode without a "name" argument, the tap
            // opens ReposAppsActivity for that app and stops. Otherwise, when anything is
            // selected, the tap toggles the row instead of opening it. Only with an empty
            // selection and no toggle does the action-specific open run.
            @Override
            public void onItemClick(View view, ItemAdapter.ItemViewHolder holder, final ItemConfig i) {
                // An absent or empty "name" argument sends the tap to a new ReposAppsActivity, and
                // the clicked app's key becomes the "name" for that screen.
                if (action.equals("similar") && arguments.getString("name", "").equals("")) {
                    Intent aintent = new Intent(activity, ReposAppsActivity.class);
                    aintent.putExtra("action", action);
                    aintent.putExtra("name", i.valueAt(2));
                    aintent.putExtra("repo_id", repoId);
                    aintent.putExtra("comp", arguments.getString("comp"));
                    activity.startActivity(aintent);
                    return;
                }
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                boolean handled = false;
                // Selection mode: i.showTitle decides between removal and addition, and the
                // checkbox view is flipped afterwards.
                if (NumberUtils.size(selectedItems) > 0) {
                    handled = true;
                    if (i.showTitle) {
                        selectedItems.remove(i.valueAt(2));
                    } else {
                        selectedItems.add(i.valueAt(2));
                    }
                    listener.onItemClick(i);
                    checkbox.setChecked(!checkbox.isChecked());
                    actionBar.setTitle(activity.core.formatCount((long) NumberUtils.size(selectedItems)));
                }
                // Also covers a toggle that just removed the last key, so the toolbar returns to
                // the total.
                if (NumberUtils.size(selectedItems) == 0) {
                    actionBar.setTitle(activity.core.formatCount(totalCount));
                }
                // The handled flag keeps a tap that emptied the selection from also opening the
                // app.
                if (NumberUtils.size(selectedItems) == 0 && !handled) {
                    try {
                        // Maps the current action to the click behaviour: 0-2 open the app, 3 restores a backup
                        int clickAction;
                        String str = action;
                        // The hash picks a candidate case and equals confirms it. A value whose
                        // hash matches but whose text differs falls through the later equals
                        // checks and ends at -1.
                        switch (action.hashCode()) {
                            case -1971649330:
                                if (str.equals("apps_install")) {
                                    clickAction = 0;
                                    break;
                                }
                            case -1565931610:
                                if (str.equals("apps_data_restore")) {
                                    clickAction = 3;
                                    break;
                                }
                            case -1335458389:
                                if (str.equals("delete")) {
                                    clickAction = 1;
                                    break;
                                }
                            case -370896982:
                                if (str.equals("repo_show")) {
                                    clickAction = 2;
                                    break;
                                }
                            default:
                                clickAction = -1;
                                break;
                        }
                        AppManager appManager;
                        // Actions with no mapping (-1) reach the default branch and open the Play
                        // Store page, like a row from a "data" repository.
                        switch (clickAction) {
                            case 0:
                            case 1:
                            case 2:
                                // Slot 4 holds the repository id as text, and parseIntSafe turns
                                // it into the id for getRepo. A repository whose field 4 is "data"
                                // sends the tap to the Play Store.
                                if (activity.core.getRepo(NumberUtils.parseIntSafe(i.valueAt(4)), 0).getString(4).equals("data")) {
                                    appManager = activity.core.designHelper.appManager;
                                    appManager.openPlayStore(i.valueAt(2));
                                    return;
                                } else if (activity.core.features.get(Section.OWN_APPS)) {
                                    Intent dintent = new Intent(activity, RepoAppActivity.class);
                                    dintent.putExtra("name", (String) i.valueAt(2));
                                    dintent.putExtra("title", (String) i.valueAt(0));
                                    dintent.putExtra("repo_id", NumberUtils.parseIntSafe(i.valueAt(4)));
                                    activity.startActivity(dintent);
                                    return;
                                } else {
                                    activity.core.designHelper.appManager.openDownloadPage(i.valueAt(2));
                                    return;
                                }
                            case 3:
                                // Reads the backup index inside a LoaderTask that shows the
                                // loading string, turns the clicked app's entries into labels, and
                                // lets the user pick one to restore.
                                new LoaderTask(activity, R.string.loading, new LoaderTask.Loader() {
                                    // Filled by load and read by onResult; stays empty when the
                                    // backup file does not exist.
                                    private String[] names = new String[0];

                                    @Override
                                    public List<Object> load(Object... args) {
                                        List<Object> result = new ArrayList();
                                        try {
                                            LoginManager mng = activity.core.getStorage();
                                            // A missing index file is not treated as an error:
                                            // names stays empty and onResult returns without
                                            // showing a dialog.
                                            if (mng.exists(Paths.backupDir + "/" + Paths.backupFile)) {
                                                // The index is a JSON object keyed by package name.
                                                // A package with no entry makes getJSONArray throw,
                                                // and that exception is collected and shown as an
                                                // error.
                                                JSONArray items = new JSONObject(mng.readString(Paths.backupDir + "/" + Paths.backupFile)).getJSONArray(i.valueAt(2));
                                                this.names = new String[NumberUtils.length(items)];
                                                for (int j = 0; j < NumberUtils.length(items); j++) {
                                                    JSONArray item = items.getJSONArray(j);
                                                    // Field 0 of each entry is the backup time, parsed
                                                    // and re-formatted for display, and field 2 is the
                                                    // optional title. An entry titled "Weekly" becomes
                                                    // "Weekly (date)", and an untitled one shows just
                                                    // the date.
                                                    String date = DateUtils.formatDate(1, DateUtils.parseDate(item.getString(0), 7));
                                                    if (item.getString(2).equals("")) {
                                                        this.names[j] = date;
                                                    } else {
                                                        this.names[j] = item.getString(2) + " (" + date + ")";
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            result.add(e);
                                        } catch (ParseException e) {
                                            result.add(e);
                                        } catch (StorageException e) {
                                            result.add(e);
                                        } catch (OutOfMemoryWrapper e) {
                                            result.add(e);
                                        }
                                        return result;
                                    }

                                    @Override
                                    public void onResult(List<Object> result) {
                                        // An empty result means success; any entries are handed to
                                        // showErrors.
                                        if (NumberUtils.size(result) == 0) {
                                            if (NumberUtils.length(this.names) > 0) {
                                                // Single-choice list with nothing preselected (-1).
                                                // The chosen index is the entry's position in the
                                                // index array and becomes the backup id.
                                                DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.dialog_title_backup, R.layout.dialog_list_checked, this.names, -1, new DialogHelper.ChoiceListener() {
                                                    @Override
                                                    public void onPositive(AlertDialog dialog, int which) {
                                                        dialog.dismiss();
                                                        // Clicks the row's checkbox, then moves to the
                                                        // password step. promptPassword sees action
                                                        // "apps_data_restore", so it uses the single-entry
                                                        // dialog when a prompt is needed.
                                                        checkbox.performClick();
                                                        promptPassword(which, "");
                                                    }

                                                    @Override
                                                    public void onItemClick(DialogInterface dialog, int which) {
                                                    }

                                                    @Override
                                                    public void onNegative(AlertDialog dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }, android.R.string.ok, android.R.string.cancel);
                                                return;
                                            }
                                            return;
                                        }
                                        activity.core.designHelper.showErrors(activity, result);
                                    }
                                }).execute(new Object[0]);
                                return;
                            default:
                                appManager = activity.core.designHelper.appManager;
                                break;
                        }
                        // Reached only from the default branch, which sets appManager.
                        appManager.openPlayStore(i.valueAt(2));
                        return;
                    } catch (PackageManager.NameNotFoundException | JSONException e) {
                        IntentExtras.showToast(activity, activity.getString(R.string.error_cant_open).replace("%t", (String) i.valueAt(0)));
                    }
                }
            }

            // A long tap toggles the row whether or not a selection exists, so, unlike a plain
            // tap, it can start selection mode. The listener hears onItemToggle while anything
            // stays selected and onDeselect once the last key is gone.
            @Override
            public void onItemLongClick(View view, ItemAdapter.ItemViewHolder holder, ItemConfig i) {
                if (i.showTitle) {
                    selectedItems.remove(i.valueAt(2));
                } else {
                    selectedItems.add(i.valueAt(2));
                }
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                checkbox.setChecked(!checkbox.isChecked());
                int count = NumberUtils.size(selectedItems);
                // With 1 of 40 selected and this toggle removing it, count is 0 and the title
                // falls back to 40.
                actionBar.setTitle(activity.core.formatCount(count > 0 ? (long) count : totalCount));
                if (count > 0) listener.onItemToggle(i); else listener.onDeselect(i);
            }

            @Override
            public void onItemBound(ItemAdapter.ItemViewHolder holder, ItemConfig i) {
            }
        });
        // The button handler below reads selectedItems at click time, not at setup time.
        this.recyclerView.setAdapter(adapter);
        FloatingActionButton fab = (FloatingActionButton) this.rootView.findViewById(R.id.fab);
        // This line only ever makes the button visible and never hides it. For apps_install
        // without OWN_APPS, the button keeps the layout's own visibility, though the click handler
        // is still attached.
        if (!this.action.equals("apps_install") || this.activity.core.features.get(Section.OWN_APPS)) {
            fab.setVisibility(View.VISIBLE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            // Runs the chosen action over the current selection; JSON and IO failures from any
            // branch end in showError.
            @Override
            public void onClick(View v) {
                // "similar", "recommend" and "hidden_apps" run with an empty selection. Every other
                // action needs at least one selected item.
                if (NumberUtils.size(selectedItems) > 0 || action.equals("similar") || action.equals("recommend") || action.equals("hidden_apps")) {
                    try {
                        switch (action) {
                            case "apps_install":
                                // The value "data" for params' "action" key marks apps from a data
                                // repository, which go to InstallActivity with the current tab's
                                // type.
                                if (((String) params.get("action")).equals("data")) {
                                    // Data apps install through the console too, which restores them by their type.
                                    startInstall(action, "", "", "", AppsManageActivity.appTypes[AppsManageActivity.position]);
                                } else if (activity.core.features.get(Section.OWN_APPS)) {
                                    startInstall(action);
                                } else {
                                    // Without OWN_APPS there is no batch install, so each selected
                                    // package opens its own download page.
                                    for (String pkg : selectedItems) {
                                        activity.core.designHelper.appManager.openDownloadPage(pkg);
                                    }
                                }
                                break;
                            case "add":
                            case "delete":
                            case "similar":
                            case "recommend":
                                // Field 8 of the repository's first element lists its languages,
                                // which only the add path below uses.
                                JSONArray repo = activity.core.getRepo(repoId);
                                JSONArray langs = repo.getJSONArray(0).getJSONArray(8);
                                // Every case except "add" without PLAY_SUPPORT goes to
                                // FetchAppsTask with the selection, the repository and the "comp"
                                // and "name" arguments.
                                if (!action.equals("add") || activity.core.features.get(Section.PLAY_SUPPORT)) {
                                    new FetchAppsTask(activity, action, selectedItems, repoId, repo, arguments.getString("comp"), arguments.getString("name", "")).execute(new String[0]);
                                } else {
                                    AppInfo appInfo;
                                    // req numbers the started screens across all apps and
                                    // languages: two apps in a repository with three languages
                                    // start six RepoAppAddActivity screens, with activity_id 0 to
                                    // 5.
                                    int req = 0;
                                    // A failure for one app shows an error dialog and the loop
                                    // goes on to the next app; screens already started stay open.
                                    for (String app : selectedItems) {
                                        try {
                                            appInfo = activity.core.designHelper.appManager.getApp(app);
                                            for (int i = 0; i < NumberUtils.length(langs); i++) {
                                                String lang = langs.getString(i);
                                                Intent cintent = new Intent(activity, RepoAppAddActivity.class);
                                                cintent.putExtra("name", app);
                                                cintent.putExtra("title", appInfo.label);
                                                cintent.putExtra("repo_id", repoId);
                                                cintent.putExtra("lang", lang);
                                                cintent.putExtra("activity_id", req);
                                                cintent.putExtra("comp", arguments.getString("comp"));
                                                activity.startActivity(cintent);
                                                req++;
                                            }
                                        } catch (JSONException e) {
                                            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, e.toString());
                                        } catch (PackageManager.NameNotFoundException e) {
                                            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, e.toString());
                                        }
                                    }
                                }
                                break;
                            case "data":
                                // Builds a repository from the selection through RepoCreateTask in
                                // "add" mode.
                                new RepoCreateTask(activity, "add", selectedItems, repoId, arguments.getString("comp")).execute(new String[0]);
                                break;
                            case "apps_data_backup":
                                // Asks for an optional backup title first; the password step and
                                // the install start only after OK.
                                DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_input_descr, new DialogHelper.ViewDialogListener() {
                                    @Override
                                    public View onBindView(AlertDialog.Builder builder, View view) {
                                        ((TextView) view.findViewById(R.id.descr)).setText(R.string.dialog_backups_title);
                                        return view;
                                    }

                                    @Override
                                    public void onPositive(AlertDialog dialog, View view) {
                                        dialog.dismiss();
                                        // The optional backup title is cut to 25 by
                                        // StringUtils.truncate before the password step.
                                        String title = StringUtils.truncate(((EditText) view.findViewById(R.id.text1)).getText().toString(), 25);
                                        // Backup id 0 here, while a restore started from a row
                                        // passes the chosen entry's index.
                                        promptPassword(0, title);
                                    }

                                    @Override
                                    public void onNegative(AlertDialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                }, 17039370, 17039360);
                                break;
                            case "apps_data_restore":
                                // Restore from the button uses backup id 0 and no title.
                                promptPassword(0, "");
                                break;
                            case "hidden_apps":
                                // Writes the selected packages to "noplay.list" before the dialog
                                // appears; the dialog's OK then opens settings.
                                ListFiles.save(activity, selectedItems, "noplay.list");
                                DialogHelper.showDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, R.string.dialog_apps_blacklisted_success, new DialogHelper.OneButtonListener() {
                                    @Override
                                    public void onPositive(AlertDialog dialog) {
                                        dialog.dismiss();
                                        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                                        activity.startActivity(settingsIntent);
                                    }
                                }, 17039370);
                                break;
                            case "apps_manage":
                                // Each entry is {label string, icon drawable, action key}.
                                List<Object[]> menuItems = new ArrayList();
                                menuItems.add(new Object[]{R.string.menu_item_extract, R.drawable.ic_reply_white_18dp, "extract"});
                                menuItems.add(new Object[]{R.string.menu_item_share, R.drawable.ic_share_white_18dp, "share"});
                                menuItems.add(new Object[]{R.string.menu_item_del, R.drawable.ic_delete_white_18dp, "delete"});
                                // The fourth entry depends on the current tab: "enable" on the
                                // disabled tab, "disable" on any other.
                                menuItems.add(AppsManageActivity.appTypes[AppsManageActivity.position].equals("disabled") ? new Object[]{R.string.menu_item_enable, R.drawable.ic_play_circle_outline_white_18dp, "enable"} : new Object[]{R.string.menu_item_disable, R.drawable.ic_pause_circle_outline_white_18dp, "disable"});
                                // The disabled tab gets no user/system entry and shows four
                                // entries; other tabs show five, with "user" on the system tab and
                                // "system" elsewhere.
                                if (!AppsManageActivity.appTypes[AppsManageActivity.position].equals("disabled")) {
                                    menuItems.add(AppsManageActivity.appTypes[AppsManageActivity.position].equals("system") ? new Object[]{R.string.menu_item_user, R.drawable.ic_accessibility_white_18dp, "user"} : new Object[]{R.string.menu_item_system, R.drawable.ic_memory_white_18dp, "system"});
                                }
                                // Actions that are only available with root access
                                final Map<String, Boolean> actions = new HashMap();
                                actions.put("enable", activity.core.designHelper.hasRoot);
                                actions.put("disable", activity.core.designHelper.hasRoot);
                                actions.put("user", activity.core.designHelper.hasRoot);
                                actions.put("system", activity.core.designHelper.hasRoot);
                                // Values are set as {label, key}, so valueAt(1) in the click
                                // handler reads the action key.
                                List<ItemConfig> confs = new ArrayList();
                                for (Object[] menuItem : menuItems) {
                                    confs.add(new ItemConfig().setIcon(BitmapUtils.getDrawable(activity, (Integer) menuItem[1])).setValues(activity.getString(((Integer) menuItem[0]).intValue()), menuItem[2].toString()));
                                }
                                DialogHelper.showIconListDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_action, R.layout.dialog, R.layout.dialog_list_icon, confs, new DialogHelper.ItemViewListener() {
                                    @Override
                                    public View onBindView(AlertDialog.Builder builder, View view) {
                                        return view;
                                    }

                                    // Keys missing from the map (extract, share, delete) are
                                    // always allowed, and mapped keys need root. Every allowed
                                    // branch dismisses the dialog and returns, so the no-root
                                    // toast at the end only follows a refused key. The local
                                    // action hides the field: startInstall gets the menu key,
                                    // while prev_action keeps "apps_manage".
                                    @Override
                                    public void onItemClick(DialogInterface dialog, ItemConfig i) {
                                        final String action = i.valueAt(1);
                                        if (actions.get(action) == null || actions.get(action)) {
                                            dialog.dismiss();
                                            int menuAction = -1;
                                            // The hash picks a case and equals confirms it;
                                            // enable, disable, user and system keep -1 and reach
                                            // the default branch.
                                            switch (action.hashCode()) {
                                                case -1335458389:
                                                    if (action.equals("delete")) {
                                                        menuAction = 3;
                                                        break;
                                                    }
                                                    break;
                                                case -1305289599:
                                                    if (action.equals("extract")) {
                                                        menuAction = 1;
                                                        break;
                                                    }
                                                    break;
                                                case 109400031:
                                                    if (action.equals("share")) {
                                                        menuAction = 2;
                                                        break;
                                                    }
                                                    break;
                                            }
                                            switch (menuAction) {
                                                case 1:
                                                    try {
                                                        FileChooser chooser = new FileChooser(activity);
                                                        chooser.setThemeResId(activity.core.designHelper.getDialogTheme());
                                                        chooser.setItemLayout(R.layout.file_dialog_item);
                                                        // The chooser starts at the last used extract
                                                        // directory, or at IntentExtras.getRootPath when
                                                        // none is stored.
                                                        chooser.setRootPath(activity.core.designHelper.prefs.getString("apps_extract_dir", IntentExtras.getRootPath()));
                                                        chooser.setDirectoryListener(new FileChooser.DirectoryListener() {
                                                            @Override
                                                            public void onSelected(StorageItem dir) {
                                                                // The directory name is stored for next time before
                                                                // the install starts, and it fills slot 2
                                                                // (apps_dir).
                                                                activity.core.designHelper.prefs.putString("apps_extract_dir", dir.getName());
                                                                startInstall(action, "", dir.getName());
                                                            }

                                                            @Override
                                                            public void onError(Exception e) {
                                                                IntentExtras.showError(activity, e);
                                                            }

                                                            @Override
                                                            public void onDirectoryChanged(StorageItem dir) {
                                                            }

                                                            @Override
                                                            public void onDirectoryCreated(StorageItem dir) {
                                                            }
                                                        });
                                                        chooser.show();
                                                        return;
                                                    } catch (StorageException se) {
                                                        activity.core.designHelper.showError(activity, se);
                                                        return;
                                                    }
                                                case 2:
                                                    // Share exports the selection into the "apps" path
                                                    // built by buildPath.
                                                    new AppsExportTask(activity, action, activity.core.designHelper.buildPath("apps"), selectedItems).execute(new String[0]);
                                                    return;
                                                case 3:
                                                    // With root, one confirmation covers the whole
                                                    // selection, which then goes to InstallActivity with
                                                    // the current tab's type. Without root, each package
                                                    // is uninstalled through AppsService.
                                                    if (activity.core.designHelper.hasRoot) {
                                                        List<String> names = new ArrayList();
                                                        for (String name : selectedItems) {
                                                            try {
                                                                // Packages that no longer resolve are left out of
                                                                // the confirmation list without notice.
                                                                names.add(activity.core.designHelper.appManager.getApp(name).label);
                                                            } catch (PackageManager.NameNotFoundException e) {
                                                            }
                                                        }
                                                        // %a in the message is replaced by the labels joined
                                                        // with ListUtils.join.
                                                        DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_alert, activity.getString(R.string.dialog_apps_delete_confirm).replace("%a", ListUtils.join(names)), new DialogHelper.TwoButtonListener() {
                                                            @Override
                                                            public void onPositive(AlertDialog dialog) {
                                                                dialog.dismiss();
                                                                startInstall(action, "", "", "", AppsManageActivity.appTypes[AppsManageActivity.position]);
                                                            }

                                                            @Override
                                                            public void onNegative(AlertDialog dialog) {
                                                                dialog.dismiss();
                                                            }
                                                        }, 17039370, 17039360);
                                                        return;
                                                    }
                                                    for (String name : selectedItems) {
                                                        try {
                                                            // Each uninstall gets its own receiver bound to that
                                                            // package, so that package's database record can be
                                                            // refreshed when the receiver fires.
                                                            AppsService.uninstall(activity, activity.core.designHelper.appManager.getApp(name), false, new DatabaseRefreshReceiver(name));
                                                        } catch (PackageManager.NameNotFoundException e) {
                                                            // An error for one package shows a dialog and the
                                                            // loop continues with the rest.
                                                            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, e.toString());
                                                        } catch (AppsService.ServiceException e) {
                                                            DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, e.toString());
                                                        }
                                                    }
                                                    return;
                                                default:
                                                    // enable, disable, user and system go straight to
                                                    // InstallActivity with the menu key as the action.
                                                    startInstall(action);
                                                    return;
                                            }
                                        }
                                        IntentExtras.showToast(activity, R.string.alert_noroot);
                                    }
                                });
                                break;
                            default:
                                // Any other action starts InstallActivity with the current tab's
                                // type in slot 4.
                                startInstall(action, "", "", "", AppsManageActivity.appTypes[AppsManageActivity.position]);
                                break;
                        }
                    } catch (JSONException e) {
                        IntentExtras.showError(activity, e);
                    } catch (IOException e) {
                        IntentExtras.showError(activity, e);
                    }
                } else {
                    // Reached only when an action that needs a selection finds none.
                    IntentExtras.showToast(activity, R.string.message_save_sel_empty);
                }
            }
        });
        return adapter;
    }

    /**
     * Receives selection events. onSelect and onDeselect come from checkbox changes, and
     * onItemClick from taps in selection mode. onItemToggle comes from long taps that leave
     * something selected; a long tap that empties the selection calls onDeselect instead.
     */
    public interface SelectionListener {
        void onDeselect(ItemConfig itemConfig);

        void onItemClick(ItemConfig itemConfig);

        void onItemToggle(ItemConfig itemConfig);

        void onSelect(ItemConfig itemConfig);
    }

    /**
     * Per-package receiver handed to AppsService.uninstall. On any broadcast it refreshes that
     * package's record in the writable database, and IO or lookup failures during the refresh are
     * dropped with no feedback.
     */
    private class DatabaseRefreshReceiver extends BroadcastReceiver {
        private String packageName;

        private DatabaseRefreshReceiver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                activity.core.refreshPackage(activity.core.dbHelper.getWritableDatabase(), this.packageName);
            } catch (IOException e) {
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
}
