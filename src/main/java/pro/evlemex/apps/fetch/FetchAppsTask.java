package pro.evlemex.apps.fetch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.ListFiles;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.files.FileSystemException;
import pro.sytelor.util.archive.ArchiveException;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;
import pro.evlemex.core.AppDetailsScraper;
import pro.evlemex.core.Constants;
import pro.evlemex.core.ScrapeException;
import pro.evlemex.task.FtpUploader;

/**
 * Runs one repository edit per action ("recommend", "similar", "add", "delete", "dev") on a worker
 * thread, then shows the outcome and starts the upload on the UI thread. Entries in errorMessages
 * block the upload; the returned messages do not.
 */
public class FetchAppsTask extends AsyncTask<String, Void, Object>
{
	private MainActivity activity;
	private ProgressDialog progressDialog;
	private List<String> skippedNames = new ArrayList<>(), errorMessages = new ArrayList<>(), appTitles = new ArrayList<>();
	
	private String baseUrl, action, category;
	private int tabIndex;
	private List<String> similarNames;
	private JSONArray resultData;

	/**
	 * The meaning of sim depends on act: recommended names, new similar names, paths or packages
	 * to add, or names to delete. For "similar", cat is the name of the app being edited; for
	 * "add", it selects where the entries come from.
	 */
	public FetchAppsTask (MainActivity a, String act, List<String> sim, int tab, JSONArray data, String base, String cat)
	{
		activity = a; action = act; tabIndex = tab;
		similarNames = sim; resultData = data; baseUrl = base;
		category = cat;
	}
	
	protected List<String> loadApps (String... params)
	{
		// will store the final apps array to save
		JSONArray apps = new JSONArray();
		// apps that were not found in google play during this run, and io error messages
		List<String> newNoPlay = new ArrayList<>(), ioErrors = new ArrayList<>();
		// will contain result messages
		List<String> messages = new ArrayList<>(), fcErrors = new ArrayList<>(), playErrors = new ArrayList<>();
		
		// will store categories and meta data in case related app data needs to be scraped 
		AppDataBuilder applicationHelper = new AppDataBuilder(activity.core);
		// "noplay.list" contains apps whose data cannot be loaded from google play (scrape)
		List<String> googlePlay = activity.core.readList("noplay.list");
		// repository details are read from this array
		JSONArray repository = new JSONArray();
	
		// If this block fails, repository stays an empty array, so the getString(3) below throws
		// and the outer catch records the failure.
		try { 
			// get repository data, this is the array that will be updated
			repository = resultData.getJSONArray(0); applicationHelper.settings = activity.core.getBaseUrl(repository);
			// app data is only loaded for repositories of regular apps
			if (repository.getString(4).equals("apps"))
				apps = activity.core.readApps(repository, baseUrl);
			// categories list is always loaded
			String cc = activity.core.designHelper.readText(repository.getString(3) + "/categories.json", null);
			applicationHelper.categoryEntries = new JSONArray(cc); applicationHelper.loadCategories();
			// and so is the permissions list, which saveLists writes back
			applicationHelper.permissionList = activity.core.loadPermissions(repository);
		}
		catch (JSONException | IOException | ArchiveSource.ArchiveReadException | OutOfMemoryWrapper e) { ioErrors.add(ErrorMessages.format(activity, e)); }
		catch (WrappedException e) {}

		try {
			// body for whole method
			SQLiteDatabase db = activity.core.dbHelper.getWritableDatabase();
			// if the response contains the catalog then this data needs to be converted, in a copy
			// so that the kept repositories stay encrypted
			resultData = new JSONArray(resultData.toString());
			if (NumberUtils.length(resultData) > 1) resultData.put(1, activity.core.decodeCatalog(resultData.getJSONArray(1)));
			Map packages = HttpConnector.parseUrl(repository.getString(3) + "/");
			applicationHelper.meta = packages;
			// action specific tasks
			switch (action)
			{
			// ======================================================
				case "recommend" :
					JSONArray tmp = new JSONArray(); int c = 0;
					for (int i=0; i<NumberUtils.length(apps); i++)
					{
						// The counter advances before the try, so an entry that fails to parse
						// still uses up its position. For example, a matched third app gets
						// recommend 3 even if the second entry failed.
						c++; // 1-based position of the app in the list
						try {
							JSONObject o = apps.getJSONObject(i); // app object
							String app = o.getString("name"); // app package name
							if (ListUtils.contains(app, similarNames)) 
							{
								String title = activity.core.getTitle(o.getJSONObject("title"));
								appTitles.add(title); o.put("recommend", c);
							}
							else o.put("recommend", 0);
							// Entries that throw before this put are left out of tmp, so they drop
							// out of the saved list.
							tmp.put(o); // put object into the temporary array
						}
						catch (JSONException e) { ioErrors.add(ErrorMessages.format(activity, e)); }
					}
					// the whole apps array will be replaced with this new array
					apps = tmp;
					break;
			// ======================================================
				case "similar" :
					// map of app name to its position in the apps array (name > pos)
					Map<String, Integer> appIndex;
					// If the index cannot be built, no app is touched for this action.
					try { appIndex = activity.core.indexByName(apps); }
					catch (JSONException e) { errorMessages.add(ErrorMessages.format(activity, e)); break; }
					for (int i=0; i<NumberUtils.length(apps); i++)
					{
						try {
							JSONObject o = apps.getJSONObject(i); // app object at position i
							String app = o.getString("name"); // app.name, package name (so we can find similar apps)
							if (app.equals(category)) // found category
							{
								// get the title push to the list so that it can be shown in the confirmation dialog
								String title = activity.core.getTitle(o.getJSONObject("title"));
								appTitles.add(title); // next get the already existing similar names and add new names list
								if (NumberUtils.size(similarNames) > 0)
								{
									JSONArray similar = o.getJSONArray("similar");
									// Names already present are kept, and only unseen names are
									// appended.
									for (String sm : similarNames) if (!ListUtils.contains(sm, similar)) similar.put(sm); // put will be appended to the old data
									o.put("similar", similar); apps.put(i, o); // replace app data list
									// each similar app gets this app and the other new names as its similar list
									for (int j=0; j<NumberUtils.length(similar); j++)
									{
										String name = similar.getString(j); // get name at j
										JSONArray names = new JSONArray(); names.put(app); // add category name 
										for (String s : similarNames) if (!s.equals(name)) names.put(s);
										JSONObject appJson = apps.getJSONObject(appIndex.get(name)); // in the apps_list the app data needs to be updated
										appJson.put("similar", names); // the similar app field is replaced with the new names list
										apps.put(appIndex.get(name), appJson); // this app data will be replaced
									}
								}
							}
						}
						catch (JSONException e) { errorMessages.add(ErrorMessages.format(activity, e)); }
					}
			// ======================================================
					break; // case "similar"
				case "add" :
					// items to be added are defined in similarNames
					for (String path : similarNames)
					{
						// until the package name is known, the path identifies the entry
						String name = path;
						try {
							// apps_install_folder entries are files, the others are installed packages
							if (!category.equals("apps_install_folder")) applicationHelper.appSource = activity.core.designHelper.appManager.getApp(path);
							else applicationHelper.appSource = activity.core.designHelper.appManager.getAppFromFile(new File(path));
				
							name = applicationHelper.appSource.packageName;
							
							applicationHelper.appJson = activity.core.findApp(name, repository.getJSONArray(8));
							// Apps that have no repository entry, that are ignored, or that are
							// known to be missing from Google Play are only flagged play = 0 in
							// installed_apps. The name is escaped because it is concatenated into
							// the where clause.
							if (NumberUtils.keyCount(applicationHelper.appJson) <= 0 || ListUtils.contains(name, Constants.IGNORED_PACKAGES) || ListUtils.contains(name, googlePlay))
							{
								// no play data for this app
								ContentValues values = new ContentValues();
								values.put("play", 0);
								DbUtils.update(db, "installed_apps", values, "name = " + DatabaseUtils.sqlEscapeString(name));
								continue;
							}
							File file = activity.core.apkFile(name, repository, baseUrl, applicationHelper.appSource.versionName);
							// A folder entry is copied directly. An installed package is copied
							// from its sourceDir, and any copy errors are collected rather than
							// thrown.
							if (category.equals("apps_install_folder")) file = FileUtils.copyFile(path, file);
							else ioErrors.addAll(activity.core.designHelper.appManager.extract(applicationHelper.appSource.applicationInfo.sourceDir, file));
							
							// A missing or empty copy, or an installed version code of zero,
							// counts as a failed fetch and lists the title in fcErrors.
							if (NumberUtils.fileSize(file) > 0L)
							{
								JSONObject installed = activity.core.queryApp(db, name);
								if (activity.core.getTime(installed) > 0L)
								{
									applicationHelper.settings = repository;
									// These starting values are set before build is called on the
									// fresh entry.
									applicationHelper.appInfo = new JSONObject();
									applicationHelper.appInfo.put("play", 1);
									applicationHelper.appInfo.put("versions", new JSONArray());
									applicationHelper.appInfo.put("partner", 0);
									applicationHelper.fillAppInfo(name, file, installed, baseUrl, null, new JSONArray());
									apps.put(applicationHelper.appInfo);
									appTitles.add(applicationHelper.appSource.label);
								}
								else fcErrors.add(applicationHelper.appSource.label);
							}
							else fcErrors.add(applicationHelper.appSource.label);
						}
						catch (ScrapeException e)
						{
							try {
								// not found in google play, remember it for the next runs
								if (e.getStatusCode() == 404 && !ListUtils.contains(name, googlePlay)) newNoPlay.add(name);
								playErrors.add(e.describe());
							}
							catch (WrappedException w) {}
						}
						catch (JSONException | IOException | ParseException | PackageManager.NameNotFoundException | FileSystemException | 
								ArchiveException | WrappedException e) { errorMessages.add(ErrorMessages.format(activity, e)); }
					}
					break;
			// ======================================================
				case "delete" : // removes the given names from the repository index
					// Index 4 selects the storage form: "data" is an object keyed by name, and
					// "apps" is an array.
					String kind = repository.getString(4);
				    switch (kind)
				    {
				    	case "data" : JSONObject dataIndex = activity.core.readData(repository, baseUrl); JSONArray dataNames = dataIndex.names(); JSONObject kept = new JSONObject();
																for (int j=0; j<NumberUtils.length(dataNames); j++) {
																	try { String name = dataNames.getString(j); JSONArray info = dataIndex.getJSONArray(name);
																	// The last element of info is the latest version,
																	// and its index 2 holds the title object.
																	if (ListUtils.contains(name, similarNames)) { JSONArray latest = info.getJSONArray(ListUtils.lastIndex(info));
																	appTitles.add(activity.core.getTitle(latest.getJSONObject(2))); skippedNames.add(name); }
																	else kept.put(name, info);
																	} catch (JSONException e) { errorMessages.add(ErrorMessages.format(activity, e)); }
																}
																// Nothing is saved when no name matched.
																if (NumberUtils.size(appTitles) > 0) activity.core.saveData(kept, packages, repository, baseUrl); break;
				    	case "apps" : JSONArray keptApps = new JSONArray(); 
							          for (int i1=0; i1<NumberUtils.length(apps); i1++) { 
							        	  try { JSONObject object = apps.getJSONObject(i1); String app = object.getString("name");
							        	  if (ListUtils.contains(app, similarNames)) { appTitles.add(activity.core.getTitle(object.getJSONObject("title"))); skippedNames.add(app); }
										  else keptApps.put(object);
									} catch (JSONException e) { errorMessages.add(ErrorMessages.format(activity, e)); }
							        } if (NumberUtils.size(appTitles) > 0) activity.core.saveApps(keptApps, packages, repository, baseUrl); break;
				    }
				    // subtract from app count the amount of apps deleted
					if (NumberUtils.size(appTitles) > 0) { int count = repository.getInt(9); activity.core.updateTab(tabIndex, 0, 9, count - NumberUtils.size(appTitles)); }
					break;
			// ======================================================
				case "dev" :
					// if response has more than one item, catalog was requested
					try { if (NumberUtils.length(resultData) > 1) resultData.put(1, activity.core.encodeCatalog(resultData.getJSONArray(1))); }
					catch (JSONException | Crypto.EncryptException e) {} // a failed catalog conversion does not stop the update
					// This loop has no inner try, so one malformed app aborts the method through
					// the outer catch, and nothing is saved.
					for (int j=0; j<NumberUtils.length(apps); j++) {
						JSONObject application = apps.getJSONObject(j);
						
						applicationHelper.appJson = application;
						JSONObject descriptions = application.getJSONObject("descr"); 
						
						application.getString("name");
						appTitles.add(activity.core.getTitle(application.getJSONObject("title")));
						
						JSONArray names = descriptions.names();
						for (int k=0; k<NumberUtils.length(names); k++) {
							String n_ = names.getString(k);
							JSONArray n = descriptions.getJSONArray(n_);
							// The text at index 0 passes through normalize twice; index 1 is
							// written back unchanged.
							n.put(0, AppDetailsScraper.cleanText(AppDetailsScraper.cleanText(n.getString(0))));
							n.put(1, n.getString(1));
							descriptions.put(n_, n);
						}
						application.put("descr", descriptions);
						apps.put(j, application);
					}
					break;
			// ======================================================
			} // end of switch (action)
			// apps not found in google play during this run are appended to the list
			try { ListFiles.save(activity, newNoPlay, "noplay.list", true); }
			catch (IOException e) { ioErrors.add(ErrorMessages.format(activity, e)); }
			// "delete" is excluded because it already saved and lowered the count itself. Only
			// "add" grows the count at index 9 by the number of titles, for example 10 + 3 = 13.
			if (NumberUtils.size(appTitles) > 0 && !action.equals("delete"))
			{
				int x = repository.getInt(9); // previous app count
				activity.core.updateTab(tabIndex, 0, 9, x + (action.equals("add") ? NumberUtils.size(appTitles) : 0));
				// The builder's data is committed only after the apps list is saved.
				activity.core.saveApps(apps, packages, repository, baseUrl); applicationHelper.saveLists();
			}
			
			// The placeholders %t, %d and %e in the string resources are replaced literally.
			if (NumberUtils.size(fcErrors) > 0) messages.add(activity.getString(R.string.dialog_fetch_apps_error).replace("%t", ListUtils.join(fcErrors)).replace("%d", 
					activity.core.designHelper.getDataDir()));
			if (NumberUtils.size(playErrors) > 0) messages.add(activity.getString(R.string.dialog_fetch_apps_play_error).replace("%t", ListUtils.join(playErrors)));
			if (NumberUtils.size(ioErrors) > 0) messages.add(activity.getString(R.string.dialog_fetch_apps_io_error).replace("%e", ListUtils.join(ioErrors)));
		}
		catch (JSONException | IOException | ArchiveSource.ArchiveWriteException | Crypto.DecryptException | ArchiveSource.ArchiveReadException | 
				WrappedException | OutOfMemoryWrapper e) { errorMessages.add(ErrorMessages.format(activity, e)); }
		// errorMessages is not returned here; it stays in the field and showResult reads it from
		// there.
		return messages;
	}

	// shows errors or messages, then starts the upload unless it is disabled
	protected void showResult (List<String> errors)
	{
		// This runs on the UI thread after loadApps returns, so it closes the dialog that
		// onPreExecute opened.
		progressDialog.dismiss(); 
		try { if (NumberUtils.length(resultData) > 1) resultData.put(1, activity.core.decodeCatalog(resultData.getJSONArray(1))); }
		catch (JSONException | Crypto.DecryptException e) {} // catalog stays as it is
		// first, check if there are errors those are more important
		if (NumberUtils.size(errorMessages) > 0)
			// display error message dialog
			DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, errorMessages, new DialogHelper.OneButtonListener() {
				@Override
				public void onPositive (AlertDialog d) { d.dismiss(); }}, android.R.string.ok);
		// next check for non fatal messages
		else if (NumberUtils.size(errors) > 0) // this errors are messages not errors
			DialogHelper.showMessageDialog(activity, activity.core.designHelper.getDialogTheme(), R.string.title_error, ListUtils.join("\n\n", errors),
			new DialogHelper.OneButtonListener() {
				@Override
				public void onPositive (AlertDialog d) { 
					// With non-fatal messages, the upload starts only after the user dismisses the
					// dialog. When errorMessages is not empty, the upload never starts.
					d.dismiss(); if (!activity.core.designHelper.uploadDisabled)
					new FtpUploader(activity, action, tabIndex, resultData, skippedNames, appTitles).execute(baseUrl);
				}}, android.R.string.ok);
		else if (!activity.core.designHelper.uploadDisabled)
		new FtpUploader(activity, action, tabIndex, resultData, skippedNames, appTitles).execute(baseUrl);
	}

	@Override protected Object doInBackground(String... params) { return loadApps((String[])params); }
	@Override protected void onPostExecute (Object result) { showResult((List<String>)result); }
	@Override protected void onPreExecute ()
	{
		progressDialog = new ProgressDialog(activity, activity.core.designHelper.getDialogTheme());
		// This is the dialog that showResult dismisses.
		progressDialog.setMessage(activity.getString(R.string.loading_fetch_apps));
		progressDialog.setCancelable(false); // not cancelable by back button
		progressDialog.show();
	}
}
