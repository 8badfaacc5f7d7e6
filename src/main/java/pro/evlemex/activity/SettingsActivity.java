/*
 * Builds a three-part settings screen (general, repository and backup lists) and keeps each change
 * in pendingSettings instead of writing it straight away. Each list's adapter listener picks a
 * reaction from the item's key: a picker, an input dialog, a file chooser, the storage login
 * dialog or a plain switch toggle. Each reaction stages its result under that same key. The
 * floating button then goes through the staged keys and turns some of them into side effects:
 * alarm scheduling, interval conversion and password encryption. It saves every key, applies the
 * preference editor and returns to MainActivity, while onActivityResult hands login results back
 * to the LoginManager built in onCreate.
 */
package pro.evlemex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenor.dialog.FileChooser;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.login.LoginConfigurator;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.LoaderTask;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageCallback;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.CryptoAlgorithms;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.core.AppSections;
import pro.evlemex.services.BackupsService;
import pro.evlemex.services.RepoAppsUpdateService;

public class SettingsActivity extends MainActivity {

	/**
	 * Staged edits keyed by the item key, which is the third value passed to setValues. Values are
	 * Boolean for switches, Integer for intervals and counts, and String for theme, path,
	 * algorithm, password and endpoint. Nothing here reaches preferences until the floating button
	 * is pressed.
	 */
	private Map<String, Object> pendingSettings = new HashMap<>();
	/**
	 * Built in onCreate. The storage_type dialog and onActivityResult use this same instance, so a
	 * login started from the dialog finishes on the manager that began it.
	 */
	private LoginManager cloudStorage;
	/**
	 * Set on every click in the backups list to the clicked row's description view. The storage
	 * callback writes the new storage title here later, so it always points at the most recently
	 * clicked backups row.
	 */
	private TextView storageTypeText;

	/**
	 * Turns a repository update interval into a label. Zero and one have fixed strings, and any
	 * other count goes through a three-form plural table with "%n" filled in.
	 */
	private String formatWeekInterval(int defaultInterval) {
		// A resource id of -1 marks the "no fixed label" case, because real resource ids compared
		// here are positive.
		int i = defaultInterval == 0 ?
				R.string.interval_never :
				(defaultInterval == 1 ?
						R.string.interval_week_0 :
						-1);
		if (i > -1) {
			return getString(i);
		}
		// For example, 3 skips both fixed labels, so pluralize chooses one of the three week forms
		// and "%n" becomes "3". Negative input also falls through to this path.
		return StringUtils.pluralize(defaultInterval, new String[] {
						getString(R.string.interval_week_1),
						getString(R.string.interval_week_2),
						getString(R.string.interval_week_3)
				})
				.replace("%n", String.valueOf(defaultInterval));
	}

	/**
	 * Day version of the label builder with one extra fixed case: 7 reuses the single-week label
	 * instead of a plural day count.
	 */
	private String formatDayInterval(int defaultInterval) {
		// Example: 0 gives the "never" label, 1 the single-day label, 7 the single-week label, and
		// 10 a plural day form with "%n" replaced by "10".
		int i = defaultInterval == 0 ?
				R.string.interval_never :
				(defaultInterval == 1 ?
						R.string.interval_day_0 :
						(defaultInterval == 7 ?
								R.string.interval_week_0 :
								-1));
		if (i > -1) {
			return getString(i);
		}
		return StringUtils.pluralize(defaultInterval, new String[] {
						getString(R.string.interval_day_1),
						getString(R.string.interval_day_2),
						getString(R.string.interval_day_3)
				})
				.replace("%n", String.valueOf(defaultInterval));
	}

	/**
	 * The login flow of cloudStorage is finished inside a LoaderTask shown with a loading label.
	 * Any StorageException is gathered into the returned list instead of being thrown.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		new LoaderTask(this, R.string.loading, new LoaderTask.Loader() {
			@Override
			public List<Object> load(Object... params) {
				List<Object> errors = new ArrayList<>();
				try {
					cloudStorage.handleActivityResult(requestCode, resultCode, data);
				} catch (StorageException e) {
					errors.add(e);
				}
				return errors;
			}
			@Override public void onResult(List<Object> successOrError) {
				// An empty list means the login result was handled without error, so nothing is
				// shown.
				if (NumberUtils.size(successOrError)>0) {
					core.designHelper.showErrors(SettingsActivity.this, successOrError);
				}
			}
		}).execute();
	}

	/**
	 * Builds the three lists in order and wires the save button. One try block covers all of it,
	 * so a storage or JSON failure stops the rest of the screen from being set up and only shows
	 * the error.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		CustomToolbar toolbar = core.designHelper.getToolbar();
		toolbar.setTitle(R.string.action_settings);
		toolbar.setDisplayHomeUp(true);
		// Forces onCreateOptionsMenu to run again, which hides the settings entry on this screen.
		invalidateOptionsMenu();

		try {
			List<ItemConfig> items;

			// Has to exist before the backups list is built, because the storage_type row reads
			// its title from this manager's settings.
			cloudStorage = core.createLoginManager(this, false);

			// general
			RecyclerView recyclerView = findViewById(R.id.general_recycler_view);
			RecyclerView recycler = core.designHelper.setupRecycler(recyclerView);

			items = new ArrayList<>();
			// The theme row shows the saved theme, or the first theme name when none is saved. The
			// picker's preselection instead falls back to defaultTheme, as shown in the click
			// handler.
			final String[] themeNames = core.designHelper.getThemeNames();

			items.add(new ItemConfig().setValues(getString(R.string.settings_theme),
					core.designHelper.prefs.readString("theme", themeNames[0]), "theme"));
			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.getRootPath())
					.setValues(getString(R.string.settings_root), getString(R.string.settings_root_descr), "root"));
			items.add(new ItemConfig().setValues(getString(R.string.settings_data_dir), core.designHelper.getDataDir(), "data_dir"));
			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.prefs.readBoolean("only_wifi", core.designHelper.defaultSwitches))
					.setValues(getString(R.string.settings_only_wifi), getString(R.string.settings_only_wifi_descr), "only_wifi"));
			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.useCards)
					.setValues(getString(R.string.settings_apps_cards), "", "apps_cards"));

			// These view ids are shared by all three adapters. Each one inflates the same
			// list_settings row layout.
			ItemAdapter.ViewIds viewIds = new ItemAdapter.ViewIds();
			viewIds.imageId = R.id.icon;
			viewIds.titleId = R.id.title;
			viewIds.subtitleId = R.id.descr;
			viewIds.detailId = R.id.version;
			viewIds.checkBoxId = R.id.checkbox;

			ItemAdapter adapter = new ItemAdapter(viewIds, R.layout.list_settings, items);
			// The same listener pattern is used for every list. A click stages a value under the
			// item key, and onItemBound stages every switch that is already on when its row is
			// bound.
			adapter.setActionListener(new ItemAdapter.ItemActionListener() {
				@Override public void onItemClick(final View view, ItemAdapter.ItemViewHolder holder, final ItemConfig item) {
					// The third stored value is the key. It chooses the branch and also becomes
					// the key in pendingSettings and in preferences.
					switch ((String) item.valueAt(2)) {
						case "theme":
							// Preselects the staged theme if one was picked earlier in this
							// session, otherwise defaultTheme. ListUtils.indexOf looks it up in
							// themeNames.
							int pos = ListUtils.indexOf(pendingSettings.get(item.valueAt(2)) != null ?
									pendingSettings.get(item.valueAt(2)).toString() :
									core.designHelper.defaultTheme, themeNames);

							DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.settings_theme_title, R.layout.dialog_list_checked, themeNames, pos, new DialogHelper.ItemClickListener() {
								@Override public void onItemClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Stages the theme name, not its index, and updates the row
									// text at once. The theme itself is only saved when the button
									// is pressed.
									pendingSettings.put((String) item.valueAt(2), themeNames[which]);
									((TextView) view.findViewById(R.id.descr)).setText(themeNames[which]);
								}
							});

							break;
						case "data_dir":
							try {
								// The chooser opens at the current data directory. Creating it can
								// throw StorageException, which is shown as an error dialog.
								FileChooser fileChooser = new FileChooser(SettingsActivity.this);
								fileChooser.setThemeResId(core.designHelper.getDialogTheme());
								fileChooser.setItemLayout(R.layout.file_dialog_item);
								fileChooser.setTitleRes(R.string.title_dialog_select_dir);
								fileChooser.setRootPath(core.designHelper.getDataDir());
								fileChooser.setDirectoryListener(new FileChooser.DirectoryListener() {
									@Override public void onError(Exception e) {
										IntentExtras.showError(getApplicationContext(), e);
									}
									// Only the name is shown in the row, but the full path is what
									// gets staged and later saved under data_dir.
									@Override public void onSelected(StorageItem file) {
										((TextView) view.findViewById(R.id.descr)).setText(file.getName());
										pendingSettings.put((String) item.valueAt(2), file.getPath());
									}
									@Override public void onDirectoryChanged(StorageItem path) {}
									@Override public void onDirectoryCreated(StorageItem path) {}
								});
								fileChooser.show();
							} catch (StorageException e) {
								core.designHelper.showError(SettingsActivity.this, e);
							}
							break;
						// Switch rows: the checkbox is set to the opposite of showTitle. The value
						// staged here is showTitle as it is at click time, and the check callbacks
						// below stage showTitle again when the adapter reports a change.
						default:
							holder.checkBox.setChecked(!item.showTitle);
							pendingSettings.put((String) item.valueAt(2), item.showTitle);
					}
				}
				@Override public void onItemLongClick(View view, ItemAdapter.ItemViewHolder holder, ItemConfig item) {
				}
				// Staging every switch that is on when bound means the save button writes those
				// values back even if the user never touched them. For example, only_wifi saved as
				// true is staged as true as soon as its row appears.
				@Override public void onItemBound(ItemAdapter.ItemViewHolder holder, ItemConfig item) {
					if (item.showTitle) {
						pendingSettings.put((String) item.valueAt(2), item.showTitle);
					}
				}
				@Override public void onItemUnchecked(ItemConfig item) {
					pendingSettings.put((String) item.valueAt(2), item.showTitle);
				}
				@Override public void onItemChecked(ItemConfig item) {
					pendingSettings.put((String) item.valueAt(2), item.showTitle);
				}
			});

			recycler.setAdapter(adapter);

			// repos settings
			RecyclerView reposView = findViewById(R.id.repos_recycler_view);
			RecyclerView reposRecycler = core.designHelper.setupRecycler(reposView);

			items = new ArrayList<>();

			items.add(new ItemConfig().setShowSubtitle(true)
				.setShowTitle(core.designHelper.prefs.readBoolean("delete_installed", core.defaultEnabled))
				.setValues(getString(R.string.settings_delete_installed), "", "delete_installed"));

			items.add(new ItemConfig().setShowSubtitle(true)
				.setShowTitle(core.designHelper.prefs.readBoolean("repos_unique_apps", core.defaultEnabled))
				.setValues(getString(R.string.settings_repos_unique_apps), getString(R.string.settings_repos_unique_apps_descr), "repos_unique_apps"));

			// Without the AUTOUPDATE_REPOS_APPS feature the row only shows the pro description,
			// and its click does nothing.
			items.add(new ItemConfig()
				.setValues(getString(R.string.settings_repos_update),
					core.features.get(AppSections.Section.AUTOUPDATE_REPOS_APPS) ?
						formatWeekInterval(core.defaultRepoInterval) :
						getString(R.string.settings_descr_is_pro),
					"update_repos_interval"));

			items.add(new ItemConfig()
				.setValues(getString(R.string.settings_hidden_apps), getString(R.string.settings_hidden_apps_descr), "hidden_apps"));

			ItemAdapter reposAdapter = new ItemAdapter(viewIds, R.layout.list_settings, items);
			reposAdapter.setActionListener(new ItemAdapter.ItemActionListener() {
				@Override public void onItemClick(final View view, ItemAdapter.ItemViewHolder holder, final ItemConfig item) {
					switch ((String) item.valueAt(2)) {
						case "update_repos_interval":
							// The input dialog is pre-filled with the staged value if there is
							// one, otherwise the default repository interval.
							if (core.features.get(AppSections.Section.AUTOUPDATE_REPOS_APPS)) {
								DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_input_descr, new DialogHelper.ViewDialogListener() {
									@Override public View onBindView(AlertDialog.Builder builder, View view) {
										((TextView) view.findViewById(R.id.descr)).setText(R.string.settings_update_repos_interval_descr);
										((EditText) view.findViewById(R.id.text1)).setText(String.valueOf(pendingSettings.get(item.valueAt(2)) != null ?
												pendingSettings.get(item.valueAt(2)) :
												core.defaultRepoInterval
										));
										return view;
									}
									@Override public void onPositive(AlertDialog dialog, View dialogView) {
										dialog.dismiss();
										// The typed value is read as a whole number (0 when it is
										// none) and staged. It is normalized only on save.
										int days = NumberUtils.parseIntOrZero(((EditText) dialogView.findViewById(R.id.text1)).getText().toString());
										pendingSettings.put((String) item.valueAt(2), days);
										((TextView) view.findViewById(R.id.descr)).setText(formatWeekInterval(days));
									}
									@Override public void onNegative(AlertDialog dialog, View view) {
										dialog.dismiss();
									}
								}, android.R.string.ok, android.R.string.cancel);
							}
							break;
						case "hidden_apps":
							// Opens AppsManageActivity and passes the item key "hidden_apps" as
							// the action extra.
							Intent intent = new Intent(SettingsActivity.this, AppsManageActivity.class);
							intent.putExtra("action", (String) item.valueAt(2));
							startActivity(intent);
							break;
						case "lang":
							DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.settings_lang, R.layout.dialog_list_checked, core.designHelper.languageNames,
									ListUtils.indexOf(core.designHelper.currentLanguage, core.designHelper.languageCodes),
									new DialogHelper.ItemClickListener() {
								@Override public void onItemClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									pendingSettings.put((String) item.valueAt(2), core.designHelper.languageCodes.get(which));
									((TextView) view.findViewById(R.id.descr)).setText(core.designHelper.languageNames[which]);
								}
							});

							break;
						default:
							holder.checkBox.setChecked(!item.showTitle);
							pendingSettings.put((String) item.valueAt(2), item.showTitle);
					}
				}
				@Override public void onItemLongClick(View view, ItemAdapter.ItemViewHolder holder, ItemConfig item) {
				}
				@Override public void onItemBound(ItemAdapter.ItemViewHolder holder, ItemConfig item) {
					if (item.showTitle) {
						pendingSettings.put((String) item.valueAt(2), item.showTitle);
					}
				}
				@Override public void onItemUnchecked(ItemConfig item) {
					pendingSettings.put((String) item.valueAt(2), item.showTitle);
				}
				@Override public void onItemChecked(ItemConfig item) {
					pendingSettings.put((String) item.valueAt(2), item.showTitle);
				}
			});

			reposRecycler.setAdapter(reposAdapter);

			// backup
			RecyclerView backupsView = findViewById(R.id.backups_recycler_view);
			RecyclerView backupsRecycler = core.designHelper.setupRecycler(backupsView);

			items = new ArrayList<>();

			// Keys that need the BACKUPS feature. The click handler ignores these rows when the
			// feature is missing.
			final String[] backupKeys = new String[] {
					"backups_auto",
					"backups_interval",
					"backups_encrypt",
					"backups_crypto_algo",
					"backups_password"
			};
			// The auto-backup and encrypt switches are hidden entirely without the BACKUPS
			// feature. The other backup rows stay visible with the pro description.
			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.prefs.readBoolean("backups_auto", core.defaultEnabled))
					.setVisible(core.features.get(AppSections.Section.BACKUPS))
					.setValues(getString(R.string.settings_backups_auto), core.features.get(AppSections.Section.BACKUPS) ? "" :
							getString(R.string.settings_descr_is_pro), "backups_auto")
			);
			// format string with the backup days value
			items.add(new ItemConfig()
					.setValues(getString(R.string.settings_backups_interval), core.features.get(AppSections.Section.BACKUPS) ?
							formatDayInterval(core.defaultBackupInterval) :
							getString(R.string.settings_descr_is_pro), "backups_interval")
			);

			// A count of zero shows an explanatory string instead of the number.
			items.add(new ItemConfig()
					.setValues(getString(R.string.settings_backups_num), core.designHelper.backupCount == 0 ? getString(R.string.settings_backups_num_descr) :
							String.valueOf(core.designHelper.backupCount), "backups_num")
			);

			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.prefs.readBoolean("backups_external", core.defaultEnabled))
					.setValues(getString(R.string.settings_backups_external), getString(R.string.settings_backups_external_descr), "backups_external")
			);

			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.prefs.readBoolean("backups_apps", core.defaultEnabled))
					.setValues(getString(R.string.settings_backups_apps), "", "backups_apps")
			);

			// encrypt
			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.prefs.readBoolean("backups_encrypt", core.defaultEnabled))
					.setVisible(core.features.get(AppSections.Section.BACKUPS))
					.setValues(getString(R.string.settings_backups_encrypt), core.features.get(AppSections.Section.BACKUPS) ?
							"" :
							getString(R.string.settings_descr_is_pro), "backups_encrypt")
			);

			items.add(new ItemConfig()
					.setValues(getString(R.string.settings_backups_password),
							getString(core.features.get(AppSections.Section.BACKUPS) ? R.string.settings_backups_password_descr : R.string.settings_descr_is_pro),
							"backups_password")
			);

			items.add(new ItemConfig()
					.setValues(getString(R.string.settings_backups_crypto_algo),
							getString(core.features.get(AppSections.Section.BACKUPS) ? R.string.settings_backups_crypto_algo_descr : R.string.settings_descr_is_pro),
							"backups_crypto_algo")
			);

			// save symlinks option
			items.add(new ItemConfig().setShowSubtitle(true)
					.setShowTitle(core.designHelper.prefs.readBoolean("backups_symlinks", core.designHelper.defaultSwitches))
					.setValues(getString(R.string.settings_backups_symlinks), getString(R.string.settings_backups_symlinks_descr), "backups_symlinks")
			);

			// When BACKUPS_CLOUDS is available, the subtitle is the "title" field of the current
			// storage settings, which can throw JSONException and stop onCreate.
			items.add(new ItemConfig()
					.setValues(getString(R.string.settings_storage_type),
							core.features.get(AppSections.Section.BACKUPS_CLOUDS) ?
									cloudStorage.getSettings().getString("title") :
									getString(R.string.settings_descr_is_pro)
							, "storage_type")
			);

			items.add(new ItemConfig()
					.setValues(getString(R.string.action_about), getString(R.string.app_name) + " " +
						core.designHelper.appInfo.version + " " +
						StringUtils.variantLabel("lite") + " (" +
						getString(R.string.build_date).replace("%d", DateUtils.format(2, 1550412118088L)) + ")",
							"about")
			);

			// The backups listener must also check features, since several rows stay clickable
			// without them.
			ItemAdapter backupsAdapter = new ItemAdapter(viewIds, R.layout.list_settings, items);
			backupsAdapter.setActionListener(new ItemAdapter.ItemActionListener() {
				@Override public void onItemClick(final View view, ItemAdapter.ItemViewHolder holder, final ItemConfig item) {
					storageTypeText = (TextView) view.findViewById(R.id.descr);
					// without the backups feature only items outside backupKeys react
					if ( !(core.features.get(AppSections.Section.BACKUPS) || ListUtils.contains(item.valueAt(2), backupKeys)) ||
							core.features.get(AppSections.Section.BACKUPS)
					) {
						// Reached when BACKUPS is on, or when the key is outside backupKeys. With
						// BACKUPS off, backups_num still opens its dialog, while backups_password
						// is ignored.
						switch ((String) item.valueAt(2)) {
							case "backups_num":
								DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_input_descr, new DialogHelper.ViewDialogListener() {
									@Override public View onBindView(AlertDialog.Builder builder, View view) {
										((TextView) view.findViewById(R.id.descr)).setText(R.string.settings_backups_num_descr_dialog);
										((EditText) view.findViewById(R.id.text1)).setText(String.valueOf(pendingSettings.get(item.valueAt(2)) != null ?
												pendingSettings.get(item.valueAt(2)) :
												core.designHelper.backupCount
										));
										return view;
									}
									@Override public void onPositive(AlertDialog dialog, View dialogView) {
										dialog.dismiss();
										// The raw text is shown in the row as typed, while the
										// parsed number is what gets staged.
										String text = ((EditText) dialogView.findViewById(R.id.text1)).getText().toString();
										pendingSettings.put((String) item.valueAt(2), NumberUtils.parseIntSafe(text));
										((TextView) view.findViewById(R.id.descr)).setText(text);
									}
									@Override public void onNegative(AlertDialog dialog, View view) {
										dialog.dismiss();
									}
								}, android.R.string.ok, android.R.string.cancel);
								break;
							case "backups_interval":
								DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_input_descr, new DialogHelper.ViewDialogListener() {
									@Override public View onBindView(AlertDialog.Builder builder, View view) {
										((TextView) view.findViewById(R.id.descr)).setText(R.string.settings_backups_interval_descr);
										((EditText) view.findViewById(R.id.text1)).setText(String.valueOf(pendingSettings.get(item.valueAt(2)) != null ?
												pendingSettings.get(item.valueAt(2)) :
												core.defaultBackupInterval
										));
										return view;
									}
									@Override public void onPositive(AlertDialog dialog, View dialogView) {
										dialog.dismiss();
										String text = ((EditText) dialogView.findViewById(R.id.text1)).getText().toString();
										// 1 is passed as the fallback value. The staged value is
										// the raw day count, which is converted with
										// toBackupInterval only on save.
										int days = NumberUtils.parseIntOr(text, 1);
										pendingSettings.put((String) item.valueAt(2), days);
										((TextView) view.findViewById(R.id.descr)).setText(formatDayInterval(days));
									}
									@Override public void onNegative(AlertDialog dialog, View view) {
										dialog.dismiss();
									}
								}, android.R.string.ok, android.R.string.cancel);
								break;

							case "backups_password":
								DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.title_input, R.layout.dialog_password, new DialogHelper.ViewDialogListener() {
									@Override public View onBindView(AlertDialog.Builder builder, View view) {
										((TextView) view.findViewById(R.id.dialog_password_text)).setText(R.string.dialog_password_backups_settings);
										return view;
									}
									@Override public void onPositive(AlertDialog dialog, View view) {
										String text = ((EditText) view.findViewById(R.id.password)).getText().toString();
										// The length has to be strictly greater than
										// minPasswordLength. With a minimum of 6, six characters
										// are refused and seven accepted. On refusal the dialog
										// stays open and a toast shows the minimum in place of
										// "%l".
										if (NumberUtils.length(text)>core.minPasswordLength) {
											dialog.dismiss();
											pendingSettings.put((String) item.valueAt(2), text);
										}
										else {
											IntentExtras.showToast(getApplicationContext(), getString(R.string.alert_password_short).replace("%l", String.valueOf(core.minPasswordLength)));
										}
									}
									@Override public void onNegative(AlertDialog dialog, View view) {
										dialog.dismiss();
									}
								}, android.R.string.ok, android.R.string.cancel);
								break;
							case "storage_type":
								try {
									// The configurator sets up the manager that the storage dialog
									// works with and attaches the callback that reports the
									// finished login.
									core.designHelper.showStorageDialog(R.string.title_storage, cloudStorage, core.getLoginContext(), new LoginConfigurator() {
										@Override public LoginManager configure(final LoginManager manager) {
											// Wi-Fi-only mode comes from the default switch map,
											// not from the only_wifi value staged on this screen.
											manager.setWifiOnly(core.designHelper.defaultSwitches.get("only_wifi"));
											manager.setListener(new StorageCallback() {
												@Override public void onDone() {
													// The row text and the staged value are changed on
													// the UI thread, because views are touched here.
													runOnUiThread(new Runnable() {
														@Override public void run() {
															try {
																storageTypeText.setText(manager.getSettings().getString("title"));
																// The endpoint is staged under storage_type, so the
																// choice only takes effect on save like every other
																// setting.
																pendingSettings.put("storage_type", manager.getEndpoint());
															} catch (StorageException|JSONException e) {
																core.designHelper.showError(SettingsActivity.this, ErrorMessages.format(SettingsActivity.this, e));
															}
														}
													});
												}
												@Override public void onFailure(int statusCode, String errorMessage) {
													core.designHelper.showError(SettingsActivity.this, errorMessage);
												}
												@Override public void onProgress(long done, long total) {
												}
												@Override public void onStatus(int statusMessageId) {
												}
											});

											return manager;
										}
									});
								} catch (StorageException|JSONException e) {
									core.designHelper.showError(SettingsActivity.this, ErrorMessages.format(SettingsActivity.this, e));
								}
								break;
							case "backups_crypto_algo":
								// Preselects the saved algorithm. The pick is staged by name, and
								// the row text is left as it was.
								DialogHelper.showDialog(SettingsActivity.this, core.designHelper.getDialogTheme(), R.string.settings_backups_crypto_algo, R.layout.dialog_list_checked, CryptoAlgorithms.names,
										ListUtils.indexOf(core.designHelper.cryptoAlgo, CryptoAlgorithms.names),
										new DialogHelper.ItemClickListener() {
											@Override public void onItemClick(DialogInterface dialog, int which) {
												dialog.dismiss();

												pendingSettings.put((String) item.valueAt(2), CryptoAlgorithms.names[which]);
											}
										});

								break;
							// The about text has "%y" replaced by a year range. The positive
							// button opens the app's store page.
							case "about":
								DialogHelper.showMessageDialog(SettingsActivity.this, core.designHelper.getDialogTheme(),
										R.string.action_about,
										getString(R.string.dialog_about).replace("%y", StringUtils.yearRange(2018)),
										new DialogHelper.TwoButtonListener() {
											@Override
											public void onPositive(AlertDialog dialog) {
												dialog.dismiss();
												IntentExtras.openUrl(SettingsActivity.this, AppManager.getStoreUrl(getApplicationContext()));
											}
											@Override
											public void onNegative(AlertDialog dialog) {
												dialog.dismiss();
											}
										},
										R.string.button_rate, R.string.button_close);
								break;
							default:
								holder.checkBox.setChecked(!item.showTitle);
								pendingSettings.put((String) item.valueAt(2), item.showTitle);
						}
					}
				}
				@Override public void onItemLongClick(View view, ItemAdapter.ItemViewHolder holder, ItemConfig item) {
				}
				@Override public void onItemBound(ItemAdapter.ItemViewHolder holder, ItemConfig item) {
					if (item.showTitle) {
						pendingSettings.put((String) item.valueAt(2), item.showTitle);
					}
				}
				@Override public void onItemUnchecked(ItemConfig item) {
					pendingSettings.put((String) item.valueAt(2), item.showTitle);
				}
				@Override public void onItemChecked(ItemConfig item) {
					pendingSettings.put((String) item.valueAt(2), item.showTitle);
				}
			});

			backupsRecycler.setAdapter(backupsAdapter);

			// Saves the staged settings. Every staged key is written, and the side effects for
			// some keys compare the staged value with the stored one, so they must run before this
			// key's own save.
			FloatingActionButton fab = findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Calling put for a key that already exists, as the password case does, only
					// replaces a value. That is not a structural change to the HashMap, so
					// iterating its keySet goes on without error.
					for (String key : pendingSettings.keySet()) {
						try {
							switch (key) {
								case "update_repos_interval":
									// The stored interval is normalized, while the comparisons
									// below still use the raw staged number.
									core.repoUpdateInterval = core.normalizeRepoInterval((int) pendingSettings.get(key));

									IntentExtras.AlarmBuilder updateBuilder = new IntentExtras.AlarmBuilder(getApplicationContext(),
											core.designHelper.prefs.getLong("update_repos_start_time", 0L))
											.service(RepoAppsUpdateService.class)
											.init();

									// Example: stored 0 and staged 2 schedules the alarm, and
									// stored 2 and staged 0 cancels it. Any other staged value
									// that differs from the normalized interval cancels and
									// schedules again.
									if ((int) pendingSettings.get(key) > 0 && core.designHelper.prefs.readInt(key, 0) == 0) {
										updateBuilder.schedule(core.repoUpdateInterval);
									} else if ((int) pendingSettings.get(key) == 0 && core.designHelper.prefs.readInt(key, 0) > 0) {
										updateBuilder.cancel();
									} else if (ListUtils.containsKey(key, pendingSettings) && (int) pendingSettings.get(key) != core.repoUpdateInterval) {
										updateBuilder.cancel();
										updateBuilder.schedule(core.repoUpdateInterval);
									}

									// The start time is reset whenever this key was staged,
									// whichever branch ran.
									core.designHelper.prefs.save("update_repos_start_time", DateUtils.now());
									break;
								case "backups_interval":
									// Turns the staged day count into the backup interval kept in
									// memory. The raw count is still what gets saved below.
									core.designHelper.backupInterval = core.designHelper.toBackupInterval((int) pendingSettings.get(key));
									break;
								case "backups_auto":
									// The staged value: on schedules, off cancels.
									boolean backupCheck = (boolean) pendingSettings.get(key);
									IntentExtras.AlarmBuilder builder = new IntentExtras.AlarmBuilder(getApplicationContext(),
											core.designHelper.prefs.getLong("backups_auto_start_time", 0L))
											.service(BackupsService.class)
											.init();

									// Reads the stored flag before the save further down
									// overwrites it. This is how an off-to-on change schedules
									// once, and an on-to-off change cancels.
									if (backupCheck && !core.designHelper.prefs.readBoolean(key, core.defaultEnabled)) {
										builder.schedule(core.designHelper.backupInterval);
										core.designHelper.prefs.save("backups_auto_start_time", DateUtils.now());
									}
									else if (!backupCheck && core.designHelper.prefs.readBoolean("backups_auto", core.defaultEnabled)) {
										builder.cancel();
									}

									break;
								case "backups_password":
									// The staged plain text is replaced by its encrypted form, so
									// the save below writes only the encrypted value. If
									// encryption throws, the save for this key is skipped and the
									// loop goes on with the next key.
									pendingSettings.put(key, Crypto.encrypt(pendingSettings.get(key).toString()));
									break;
							}
							// just clear the old password
							if (key.equals("backups_encrypt") &&
									!(boolean) pendingSettings.get("backups_encrypt") &&
									core.designHelper.prefs.readBoolean(key, core.defaultEnabled)
								) {
								core.designHelper.prefs.save("backups_password", "");
							}

							// Each key is saved with its staged value, which is already converted
							// where a branch above replaced it.
							core.designHelper.prefs.save(key, pendingSettings.get(key));
						}
						catch (Crypto.EncryptException e) {
							IntentExtras.showToast(getApplicationContext(), ErrorMessages.format(getApplicationContext(), e));
						}
					}
					// Applied once, after every staged key has been written.
					core.designHelper.prefs.editor.apply();
					Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
					startActivity(intent);
					IntentExtras.showToast(getApplicationContext(), R.string.message_save_settings_success);
				}
			});
		} catch (StorageException|JSONException e) {
			IntentExtras.showError(getApplicationContext(), e);
		}
	}

	/**
	 * Hides the settings entry, because this screen is already showing.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}
}
