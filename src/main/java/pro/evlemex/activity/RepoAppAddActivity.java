/*
 * Lets the user add or edit one app's entry in a local apps.json file, whose top-level object maps
 * app names to developer fields, per-locale descriptions, a category per repo id and screenshot
 * paths. onCreate reads the file into appsData, takes this app's object as appEntry and, for an
 * app already saved, prefills the form from it. It also wires the category dialog, the screenshot
 * picker and the publish button. Picked screenshots come back through onActivityResult into
 * appEntry. Publish validates the form, merges it into appEntry, writes the whole file back, and
 * then either offers CreateRepoTask or finishes, depending on the activity_id extra.
 */
package pro.evlemex.activity;

import com.nordenor.gallery.ImagePicker;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.util.ListUtils;
import pro.evlemex.R;
import pro.evlemex.apps.fetch.CreateRepoTask;
import pro.evlemex.core.CategoryManager;

public class RepoAppAddActivity extends MainActivity {

	/**
	 * Index into categories.ids and categories.titles, read together at publish time.
	 */
	private int selectedCategory;
	/**
	 * Whole contents of apps.json, keyed by app name, and written back in full on publish.
	 */
	private JSONObject appsData = new JSONObject();
	private JSONObject appEntry = new JSONObject();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The screenshot result is stored under "images" as an array of paths. At publish,
			// only whether it is missing is checked.
			if (ImagePicker.isPicked(requestCode, resultCode, data)) {
				appEntry.put("images", new JSONArray(
					ImagePicker.getImages(data)
				));
			}
		} catch (JSONException ex) {
			IntentExtras.showError(getApplicationContext(), ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repo_app_add);

		// Set toolbar titles and home button
		CustomToolbar toolbar = core.designHelper.getToolbar();
		toolbar.setDisplayHomeUp(true);

		// Receive data from intent
		final Bundle extras = getIntent().getExtras();
		// Extras must include "name", "lang", "title", "repo_id" and "activity_id".
		final String appName = extras.getString("name");
		String locale = extras.getString("lang");

		toolbar.setTitle(extras.getString("title"));
		// The subtitle is the categoryNames entry for the form's locale.
		toolbar.setDescription(core.designHelper.categoryNames.get(
			locale
		));

		// Load apps.json
		try {
			// If apps.json is missing, appsData stays empty. The form then starts blank and the
			// app is treated as new. An unreadable file is shown and the form saves nothing.
			appsData = new JSONObject(
				AppFiles.read(getApplicationContext(), "apps.json")
			);
		} catch (java.io.FileNotFoundException ex) {
		} catch (IOException|OutOfMemoryWrapper|JSONException ex) {
			core.designHelper.showError(this, ex);
			return;
		}

		// SQL connect
		SQLiteDatabase database = core.dbHelper.getReadableDatabase();

		try {
			// A missing repo_id reads as -1 here.
			int repoId = extras.getInt("repo_id", -1);
			final JSONArray repoInfo = core.getRepo(repoId, 0);
			// repoInfo supplies the locale list and feeds CategoryManager, while repoEntry is only
			// handed to CreateRepoTask.
			final JSONArray repoEntry = core.getRepo(repoId);
			final JSONArray locales = repoInfo.getJSONArray(8);

			final CategoryManager categories =
				core.createCategoryManager(this, database, repoId, repoInfo);

			// Fields
			final EditText shortDescr = (EditText) findViewById(R.id.descr_short);
			final EditText fullDescr = (EditText) findViewById(R.id.descr_full);
			final TextView categoryView = (TextView) findViewById(R.id.category);

			// Category
			LinearLayout linearLayout  = (LinearLayout) findViewById(R.id.cats_linear_layout);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog preselects the entry whose title equals the category text now
					// shown.
					DialogHelper.showDialog(
						RepoAppAddActivity.this,
						core.designHelper.getDialogTheme(),
						R.string.dialog_title_category,
						R.layout.dialog_list_checked,
						categories.titles,
						ListUtils.indexOf(
							DialogHelper.textOf(categoryView),
							categories.titles
						),
						new DialogHelper.ItemClickListener() {
							@Override
							public void onItemClick(DialogInterface dialog, int index) {
								dialog.dismiss();
								// selectedCategory starts at 0, or at the saved category. Publishing
								// without picking a category therefore stores that id and title.
								selectedCategory = index;
								categoryView.setText(categories.titles[index]);
							}
						});
				}
			});

			// Select screenshots
			linearLayout  = (LinearLayout) findViewById(R.id.screenshots_linear_layout);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The picker requires three to five images, and %n in its message is replaced
					// with 3.
					new ImagePicker(RepoAppAddActivity.this)
						.setTitle(R.string.title_select_app_screenshot)
						.setSubtitle(extras.getString("title"))
						.setMin(3)
						.setMax(5)
						.setMessage(getString(R.string
							.app_add_min_screenshots
						).replace("%n",
							String.valueOf(3)
						))
						.start();
				}
			});

			// Developer information
			Map<String, Integer> developerIds = new HashMap<>();
			developerIds.put("author",  R.id.author);
			developerIds.put("email",   R.id.email);
			developerIds.put("site",    R.id.site);
			developerIds.put("address", R.id.address);

			appEntry = ListUtils.getObject(appName, appsData);

			// If the app was saved before
			if (appsData.has(appName)) {

				// Descriptions
				JSONArray appDescr = appEntry.optJSONObject("descr").optJSONArray(
					locale
				);
				// Developer information
				JSONObject developerInfo = appEntry.getJSONObject("developer");
				// Each of the four keys must exist in the saved developer object, or getString
				// throws to the outer catch and the publish button is never wired.
				for (String key: developerIds.keySet()) {
					((TextView) findViewById(
						developerIds.get(key)
					)).setText(developerInfo.getString(key));
				}

				// The descriptions and category are prefilled only when this locale has a
				// description. The category object must then exist, or the JSONException is shown
				// as an error.
				if (appDescr != null) {
					shortDescr.setText(appDescr.optString(0));
					fullDescr.setText(appDescr.optString(1));

					// Category
					JSONObject appCategories = appEntry.getJSONObject("category");
					// The first name in the category object is taken as a repo id and must parse
					// as an integer.
					JSONArray appRepos = appCategories.names();
					JSONObject currentCategory = appCategories.getJSONObject(
						appRepos.getString(0)
					);
					categoryView.setText(currentCategory.getString(locale));
					// Finds that id in categories.ids, and an unknown id gives -1, clamped to 0:
					// with ids [4,7] a saved "7" gives 1 and a saved "9" gives 0.
					selectedCategory = Math.max(0, java.util.Arrays.asList(categories.ids).indexOf(Integer.valueOf(appRepos.getString(0))));
				}

			}

			// If locale the same as default
			final boolean sameLang = locale.equals(locales.getString(0));
			if (sameLang) {
				findViewById(R.id.linear_layout).setVisibility(View.GONE);
			}

			// Publish button
			FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Checker
					if (DialogHelper.validateField(
						getApplicationContext(),
						shortDescr,
						findViewById(R.id.descr_short_check),
						R.string.app_add_descr_short_empty
					) & DialogHelper.validateField(
						getApplicationContext(),
						fullDescr,
						findViewById(R.id.descr_full_check),
						R.string.app_add_descr_full_empty
					) & (sameLang || DialogHelper.validateField(
						getApplicationContext(),
						appEntry.optString("images").equals(""),
						findViewById(R.id.screenshots_check),
						R.string.app_add_screenshots_empty
					))) {
						try {

							// Developer data
							JSONObject developer = ListUtils.getObject(
								"developer", appEntry
							);
							// Every app takes the four developer fields from the form. A new app
							// also gets an empty privacy key.
							for (String key: developerIds.keySet()) {
								developer.put(key, DialogHelper.textOf(
									findViewById(developerIds.get(key))
								));
							}
							if (!appsData.has(appName)) {
								developer.put("privacy", "");
							}
							appEntry.put("developer", developer);

							// Descriptions
							JSONArray descr = new JSONArray();
							descr.put(DialogHelper.textOf(shortDescr));
							descr.put(DialogHelper.textOf(fullDescr));
							JSONObject descriptions = ListUtils.getObject(
								"descr", appEntry
							);
							descriptions.put(locale, descr);
							appEntry.put("descr", descriptions);

							// Categories
							JSONObject categoryData = ListUtils.getObject(
								"category", appEntry
							);
							// The category is stored under the chosen repo id and keyed by locale,
							// so titles saved for other locales in that object are kept.
							String currentRepo = String.valueOf(categories.ids[selectedCategory]);
							JSONObject currentCategory = ListUtils.getObject(
								currentRepo, categoryData
							);
							currentCategory.put(
								locale, categories.titles[selectedCategory]
							);
							categoryData.put(currentRepo, currentCategory);
							appEntry.put("category", categoryData);

							// Writing appsData with appEntry
							appsData.put(appName, appEntry);
							AppFiles.write(
								getApplicationContext(), appsData, "apps.json"
							);
							// An activity_id of 0 asks whether to run CreateRepoTask with this
							// repo, and any other value just closes the form after saving.
							if (extras.getInt("activity_id") == 0) {
								DialogHelper.showDialog(
									RepoAppAddActivity.this,
									core.designHelper.getDialogTheme(),
									R.string.title_alert,
									R.string.dialog_app_add,
									new DialogHelper.TwoButtonListener() {

										@Override
										public void onPositive(AlertDialog dialog) {
											dialog.dismiss();
											new CreateRepoTask(
												RepoAppAddActivity.this,
												extras,
												repoEntry,
												repoId
											).execute(new String[0]);
										}

										@Override
										public void onNegative(AlertDialog dialog) {
											dialog.dismiss();
										}

									}, android.R.string.yes, android.R.string.no
								);
							} else {
								finish();
							}
						} catch (JSONException|IOException ex) {
							// A failed write or JSON update shows the error and leaves the form
							// open, so the user can retry.
							IntentExtras.showError(getApplicationContext(), ex);
						}
					}
				}
			});
		} catch (JSONException ex) {
			core.designHelper.showError(this, ex);
		}
	}
}
