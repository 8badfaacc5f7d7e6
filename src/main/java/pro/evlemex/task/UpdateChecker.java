/*
 * Checks every repository named in the merged settings for apps whose newest listed version
 * differs from the installed one. For each such app it builds JSON details, either from the
 * repository entry or by scraping, records the install in the database, passes the installed
 * package to extraction, and fills in the app's info. AppDataBuilder carries the shared per-run
 * and per-app state through the loop. Results gather in the public updates, errors and skipped
 * lists. Each repository's data is saved once any update has been counted, and the permission
 * lists are saved and storage disconnected at the end.
 */
package pro.evlemex.task;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.archive.ArchiveException;
import pro.sytelor.util.data.DataException;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.apps.fetch.AppDataBuilder;
import pro.evlemex.core.AppDetailsScraper;
import pro.evlemex.core.AppRepository;
import pro.evlemex.core.AppSections;
import pro.evlemex.core.ScrapeException;

public class UpdateChecker {
	
	
	/**
	 * Starts as the permission list loaded before the loop and is replaced after each updated app;
	 * it is handed back to the builder just before saveLists.
	 */
	private List<String>						previousCategories =
			new ArrayList<String>();
	/**
	 * List of changes.
	 */
	public List<String>							updates =
			new ArrayList<String>(),
			/**
			 * List of errors occurred.
			 */
			errors =
					new ArrayList<String>(),
			pending =
					new ArrayList<String>(),
			/**
			 * List of skipped updates.
			 */
			skipped =
					new ArrayList<String>();
	
	/**
	 * Source of storage, settings defaults, database, features, scraping helpers and the context
	 * used to format errors.
	 */
	private AppRepository	core;
	
	
	public UpdateChecker (AppRepository parent) {
		core = parent;
	}
	
	
	/**
	 * Check for updates for given list of repositories.
	 * 
	 * @param repositories A list of repositories to check.
	 * @throws JSONException Unable to process invalid list.
	 */
	public void checkForUpdates (final JSONArray repositories)
			throws JSONException {
		try {
			LoginManager manager = null;
			// Element 1 holds storage settings and is used only when the array has more than one
			// element; otherwise manager stays null, which is why disconnect is guarded.
			if (NumberUtils.length(repositories) > 1)
				manager = core.openStorage(repositories.getJSONArray(1));
			AppDataBuilder appBuilder = new AppDataBuilder(core);
			appBuilder.settings =
					ListUtils
							.merge(repositories.getJSONArray(0),
									core.defaultSettings.getJSONArray(0));
			// A WrappedException here is swallowed, so categories and permissions may stay
			// unloaded and previousCategories stays the empty list.
			try {
				appBuilder.categoryEntries = new JSONArray(core.designHelper.readText(appBuilder.settings.getString(3) + "/categories.json", null));
				appBuilder.loadCategories();
				appBuilder.permissionList = core.loadPermissions(appBuilder.settings);
				previousCategories = appBuilder.permissionList;
			} catch (WrappedException exception) { }
			Map meta = appBuilder.meta =
					HttpConnector.parseUrl(appBuilder.settings
							.getString(3) + "/");
			SQLiteDatabase database = core.dbHelper.getWritableDatabase();
			// Settings index 5 yields the repository names; index 3 is the base used for
			// categories.json and for meta.
			for (String aRepository:core
					.designHelper
					.splitComponents(appBuilder.settings
							.getString(5))) {
				try {
					JSONArray appArray = core.readApps(appBuilder.settings, aRepository);
					JSONArray alteredData = new JSONArray();
					// Every appInfo is put into alteredData after its inner try, including apps
					// that raised an error or were skipped.
					for (int j = 0; j < NumberUtils
							.length(appArray); j++) {
						appBuilder.appInfo = appArray.getJSONObject(j);
						try {
							String name =
									appBuilder.appInfo.getString("name");
							appBuilder.appSource = core.designHelper.appManager.getApp(name);
							JSONArray versionsArray = appBuilder.appInfo.getJSONArray("versions");
							// The last versions entry is treated as newest; its index 0 is the
							// version name, 2 the whatsnew object and 3 the update time.
							int index = ListUtils.lastIndex(versionsArray);
							JSONArray versions =
									versionsArray.getJSONArray(index);
							// The installed version is already the latest one
							if (!versions.getString(0).equals(appBuilder.appSource.versionName)) {
								// The repository entry is used when Play support is off or the
								// app's "play" is 0; otherwise the details are scraped.
								if (!core.features
										.get(AppSections.Section.PLAY_SUPPORT)
										|| appBuilder.appInfo
												.getInt("play") == 0)
								{
										// appJson is the same object as appInfo, so replacing
										// "versions" and "category" also changes what is saved in
										// alteredData.
										appBuilder.appJson = appBuilder.appInfo;
										appBuilder.appJson
										.put("versions",
												new JSONObject()
												.put("whatsnew",
														versions.getJSONObject(2))
														.put("updated",
																versions.getLong(3)));
										// The first category id indexes categoryEntries; with id 4
										// and entry [name, obj] at index 4, category becomes
										// {name: obj}.
										JSONArray categoryInfo = appBuilder.categoryEntries.getJSONArray(appBuilder.appInfo.getJSONArray("category").getInt(0));
										JSONObject categoryObject = new JSONObject();
										categoryObject.put(categoryInfo.getString(0), categoryInfo.getJSONObject(1));
										appBuilder.appJson.put("category", categoryObject);
								} else if (core.features
										.get(AppSections.Section.PLAY_SUPPORT))
									appBuilder.appJson =
										AppDetailsScraper.fetchAppDetails(name,
												appBuilder.settings.getJSONArray(8));
								core.insertInstalledApp(database, appBuilder.appSource, new ContentValues());
								// An empty result means no row was found, so the app is neither
								// counted as updated nor skipped.
								JSONObject installed = core.queryApp(database, name);
									if (NumberUtils.size(installed)
											> 0) {
										// Only a positive stored time counts as updated; zero or
										// less puts the label in skipped.
										if (core.getTime(installed)
												> 0L) {
											File file = core.apkFile(name, appBuilder.settings, aRepository, appBuilder.appSource.versionName);
											errors.addAll(core.designHelper.appManager.extract(appBuilder.appSource.applicationInfo.sourceDir, file));
											appBuilder
													.fillAppInfo(
															name,
															file,
															installed, aRepository,
															manager, versionsArray);
											// The list as the last updated app left it. If nothing
											// is updated, saveLists keeps the list loaded above.
											previousCategories =
													appBuilder.permissionList;
											updates.add(appBuilder.appSource.label);
										} else
											skipped.add(appBuilder.appSource.label);
									}
							}
						} catch (ParseException | ArchiveException | DataException exception) {
							// The error is recorded and the loop moves on to the next app.
							errors
									.add(ErrorMessages
											.format(core.context,
													exception));
						} catch (PackageManager.NameNotFoundException | ScrapeException exception) {
							// Apps that can't be resolved are left out
						}
						alteredData.put(appBuilder.appInfo);
					}
					// updates accumulates across repositories, so after the first update every
					// later repository is saved as well.
					if (NumberUtils
							.count(updates)
							> 0)
						core.saveApps(alteredData, meta,
								appBuilder.settings, aRepository);
				} catch (ArchiveSource.ArchiveSourceException | ArchiveSource.ArchiveReadException
						| WrappedException | IOException exception) {
					errors
							.add(ErrorMessages
									.format(core.context,
											exception));
				}
			}
				// Restores the loaded list, or the list from the last updated app, before saving.
				appBuilder.permissionList =
						previousCategories;
				appBuilder.saveLists();
				if (manager != null)
					manager.disconnect();
				// In debug mode the joined update labels are written to the "update" log.
				if (ErrorMessages.debug)
					ErrorMessages.log(core.context,
							"\n\n"
									+ ListUtils.join(updates)
									+ "\n\n", "update");
		} catch (StorageException exception) {
			// A failure here ends the whole run and is recorded in errors.
			errors.add(ErrorMessages.format(core.context,
					exception));
		} catch (IOException | ArchiveSource.ArchiveReadException exception) {
			errors.add(ErrorMessages.format(core.context,
					exception));
		} catch (OutOfMemoryWrapper exception) {
			errors.add(ErrorMessages.format(core.context,
					exception));
		}
	}
	
}
