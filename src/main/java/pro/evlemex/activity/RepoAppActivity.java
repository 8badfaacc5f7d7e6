/*
 * Shows the detail screen for one repository app, read from the local SQLite database by the name
 * and repo_id passed in the intent. onCreate loads that repo_apps row and fills the title, icon,
 * author, developer links, descriptions and optional details in the chosen locale. It then builds
 * the similar-apps and versions lists from related tables. Screenshots are downloaded off the UI
 * thread by ImageLoadTask, which reads the playStore flag and repoInfo that onCreate sets before
 * starting it. If no row matches, or any JSON value fails to parse, the content is replaced by a
 * single message item.
 */
package pro.evlemex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.ImageActivity;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.LinearLayoutManager;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.adapters.AppVersionsAdapter;

public class RepoAppActivity extends MainActivity {

	/**
	 * Assigned from the row's "play" column before ImageLoadTask is started, and it picks the URL
	 * scheme that task uses for every screenshot.
	 */
	private boolean playStore = true;
	/**
	 * Filled from core.getRepo in onCreate and read later by ImageLoadTask for the base URL at
	 * index 3, so it must be set before the task runs.
	 */
	public JSONArray repoInfo      = new JSONArray();
	public SQLiteDatabase database;
	public String name, title, comp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);

		Bundle extras = getIntent().getExtras();
		// Callers must supply "name", "title" and an int "repo_id"; a missing repo_id reads as 0
		// and simply matches no row.
		name          = extras.getString("name");
		title         = extras.getString("title");

		// Set toolbar titles and home button
		CustomToolbar toolbar = core.designHelper.getToolbar();
		toolbar.setDisplayHomeUp(true);
		toolbar.setTitle(title);
		toolbar.setDescription(name);

		// Every JSON read below (repo record, info, developer, whatsnew) can throw JSONException,
		// and any one of them abandons the whole screen for the error view in the catch.
		try {

			// Get database
			database = core.dbHelper.getReadableDatabase();

			// Get app info
			Cursor app = DbUtils.query(
				database, "repo_apps", "", "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(name)) + " " +
				"AND repo_id = '" + extras.getInt("repo_id") + "'"
			);

			// getCount is checked before moveToFirst, so an empty result goes straight to the
			// not-found message instead of reading column values.
			if (app.getCount() > 0 && app.moveToFirst()) {

				// Repo info, current locale and locales
				int repoId = DbUtils.getInt("repo_id", app);
				repoInfo = core.getRepo(repoId, 0);
				// The JSONArray at index 8 of the repo record is handed to getLocale, and the
				// suffix it returns picks every title_, descr_short_, descr_full_ and whatsnew_
				// column read below.
				JSONArray locales    = repoInfo.getJSONArray(8);
				String locale      = core.designHelper.getLocale(locales);

				// Title
				String titleLang = DbUtils.getString("title_" + locale, app);
				((TextView) findViewById(R.id.title)).setText(
					DialogHelper.fromHtml(titleLang)
				);

				// Icon
				Drawable icon = BitmapUtils.loadIcon(
					this, DbUtils.getString("icon", app)
				);
				ImageView ivvImgIcon = (ImageView) findViewById(R.id.icon2);
				ivvImgIcon.setImageDrawable(icon);
				ivvImgIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {}
				});

				// Developer captions and values
				comp = DbUtils.getString("comp", app);
				// The info column must hold a JSON object with an "offer" key, or getString throws
				// and the screen falls back to the error view.
				String offer = new JSONObject(
					DbUtils.getString("info", app)
				).getString("offer");

				// Author
				final String author = DbUtils.getString("author", app);
				TextView ivAuthor = (TextView) findViewById(R.id.author);
				// The offer is appended only when it differs from the author: author "X" with
				// offer "X" shows "X", while offer "Y" shows "X (Y)".
				ivAuthor.setText(author.equals(offer) ?
					author : author + " (" + offer + ")"
				);
				// author is final so this listener can capture it; tapping opens ReposAppsActivity
				// with action "apps_install" plus this app's name and author.
				ivAuthor.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
							getApplicationContext(), ReposAppsActivity.class
						);
						intent.putExtra("action", "apps_install");
						intent.putExtra("name", name);
						intent.putExtra("author", author);
						startActivity(intent);
					}
				});

				// Developer
				JSONObject developer = new JSONObject(
					DbUtils.getString("developer", app)
				);

				// Email
				String email = developer.getString("email");
				TextView ivAuthorEmail = (TextView) findViewById(R.id.author_email);
				ivAuthorEmail.setClickable(true);
				ivAuthorEmail.setMovementMethod(
					LinkMovementMethod.getInstance()
				);
				// The address is wrapped in a mailto anchor, and LinkMovementMethod is what makes
				// the rendered link respond to taps.
				ivAuthorEmail.setText(DialogHelper.underlineLinks(
					DialogHelper.fromHtml(
						"<a href=\"mailto:" + email + "\">" +
						email + "</a>"
					)
				));

				// Site
				String site = developer.getString("site");
				// An empty "site" falls back to the developer's "privacy" value, and both keys
				// must exist in the JSON or parsing fails.
				if (site.equals("")) site = developer.getString("privacy");
				TextView ivAuthorUrl = (TextView) findViewById(R.id.author_url);
				ivAuthorUrl.setClickable(true);
				ivAuthorUrl.setMovementMethod(
					LinkMovementMethod.getInstance()
				);
				ivAuthorUrl.setText(DialogHelper.underlineLinks(
					DialogHelper.fromHtml(
						"<a href=\"" + site + "\">" +
						site + "</a>"
					)
				));

				// Short description
				String descrShort = DbUtils.getString("descr_short_" + locale, app);
				((TextView) findViewById(
					R.id.descr_short
				)).setText(DialogHelper.fromHtml(descrShort));

				// App source from Google Play Store
				playStore = DbUtils.getInt("play", app) == 1;

				// App info
				if (DeviceUtils.isDetailsEnabled(this)) {
					((TextView) findViewById(R.id.repository)).setText(repoInfo.getString(1));
					((TextView) findViewById(R.id.category)).setText(core.createCategoryManager(
						this, database, repoId, repoInfo
					).joinCategoryTitles(app));
					((TextView) findViewById(R.id.age)).setText(DbUtils.getString("cr", app));
				}

				// Full description
				String fullDescr = DbUtils.getString("descr_full_" + locale, app);
				TextView tvDescrFull = (TextView) findViewById(R.id.descr);
				// Plain newlines are turned into <br/> because HTML rendering collapses line
				// breaks into spaces.
				tvDescrFull.setText(DialogHelper.fromHtml(
					fullDescr.replace("\n", "<br/>")
				));
				tvDescrFull.setClickable(true);
				tvDescrFull.setMovementMethod(
					LinkMovementMethod.getInstance()
				);

				// Similar apps
				final TextView similarProgressBar = (TextView) findViewById(R.id.similar_loading);
				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.similar_recycler_view);
				recyclerView = core.designHelper.setupRecycler(recyclerView);
				database = core.dbHelper.getReadableDatabase();
				// Collects the names recorded for this app's id in repo_apps_similar, with "level"
				// and "DESC" passed on to DbUtils.query.
				List<String> appsSimilar = DbUtils.getColumn("name", DbUtils.query(
					database, "repo_apps_similar", "name",
					"app_id = '" + DbUtils.getInt("id", app) + "'",
					"level", "DESC"
				));
				List<ItemConfig> configList = new ArrayList<>();
				// The second lookup runs only when there is at least one name, and it keeps only
				// rows in the same repo_id, so a similar name from another repository yields no
				// item.
				if (NumberUtils.size(appsSimilar) > 0) {
					Cursor similarApps = DbUtils.query(database, "repo_apps", "",
						"name IN(" + DbUtils.toSqlList(appsSimilar) + ") " +
						"AND repo_id = '" + repoId + "'"
					);
					if (similarApps.getCount() > 0 && similarApps.moveToFirst()) {
						// In card mode the loading text stays visible, and otherwise it is hidden
						// once at least one similar row exists.
						if (!core.designHelper.useCards) {
							similarProgressBar.setVisibility(View.GONE);
						}
						recyclerView.setVisibility(View.VISIBLE);
						do {
							String titleSimil  = DbUtils.getString("title_" + locale, similarApps);
							String descrSimil  = DbUtils.getString("descr_short_" + locale, similarApps);
							Drawable iconSimil = BitmapUtils.loadIcon(
								this, DbUtils.getString("icon", similarApps)
							);
							// This local name hides the activity's name field inside the loop
							// only, and the author listener still uses the field.
							String name        = DbUtils.getString("name", similarApps);
							// Values are stored in the order title, short description, name,
							// repo_id, and onItemClick reads them back by these positions.
							configList.add(new ItemConfig().setIcon(iconSimil)
								.setValues(titleSimil, descrSimil,
									name, String.valueOf(DbUtils.getInt("repo_id", similarApps))
								)
							);
						} while (similarApps.moveToNext());

						// Similar apps on click (open app)
						ItemAdapter.ViewIds ids = new ItemAdapter.ViewIds();
						ids.imageId    = R.id.icon;
						ids.titleId    = R.id.title;
						ids.subtitleId = R.id.descr;
						ItemAdapter adapter = new ItemAdapter(
							ids, core.designHelper.useCards ?
							R.layout.list_apps_cards_similar : R.layout.list_apps_similar,
							configList
						);
						adapter.setActionListener(new ItemAdapter.ItemActionListener() {
							@Override
							public void onItemClick(
								View view, ItemAdapter.ItemViewHolder holder, ItemConfig item
							) {
								// Opening a similar app starts another instance of this same
								// activity, with the extras onCreate expects.
								Intent intent = new Intent(RepoAppActivity.this,
									RepoAppActivity.class
								);
								intent.putExtra("name",    item.valueAt(2));
								intent.putExtra("title",   item.valueAt(0));
								// Index 3 was written from getInt, so parseInt always receives a
								// decimal integer.
								intent.putExtra("repo_id", Integer.parseInt(item.valueAt(3)));
								startActivity(intent);
							}
							@Override
							public void onItemLongClick      (View v, ItemAdapter.ItemViewHolder holder, ItemConfig item) {}
							@Override
							public void onItemBound          (ItemAdapter.ItemViewHolder holder, ItemConfig item) {}
							@Override
							public void onItemChecked        (ItemConfig item) {}
							@Override
							public void onItemUnchecked      (ItemConfig item) {}
						});
						recyclerView.setAdapter(adapter);
					}
					// The cursor is closed whether or not it returned rows.
					similarApps.close();
				}

				// Images progress bar
				final TextView imagesProgressBar = (TextView) findViewById(R.id.images_loading);

				// Images
				if (core.designHelper.isOnline()) {
					// Screenshots load only when online and the network setting allows it, and
					// otherwise the loading text shows the reason while the scroll view stays
					// hidden.
					if (core.designHelper.isNetworkAllowed()) {
						JSONArray imgList = core.getLocalizedArray(
							locale, locales, "images", app
						);
						// The localized image list is passed as a String array, which becomes the
						// varargs input of doInBackground.
						new ImageLoadTask(this).execute(
							ListUtils.toStringArray(imgList)
						);
					} else {
						imagesProgressBar.setText(getString(R.string.alert_error_only_wifi));
					}
				} else {
					imagesProgressBar.setText(getString(R.string.alert_error_nointernet));
				}

				// Versions
				recyclerView = (RecyclerView) findViewById(R.id.versions_recycler_view);
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				JSONArray appsVersions = new JSONArray();
				// Versions are requested newest first by update_date.
				Cursor versions = DbUtils.query(database,
					"repo_apps_versions", "",
					"app_id = '" + DbUtils.getInt("id", app) + "'",
					"update_date", "DESC"
				);
				if (versions.getCount() > 0 && versions.moveToFirst()) {
					do {
						JSONObject appVersion = new JSONObject();
						appVersion.put("id",          DbUtils.getInt("id",          versions));
						appVersion.put("version",     DbUtils.getString("version",  versions));
						appVersion.put("update_date", DateUtils.format(2, DbUtils.getLong("update_date", versions)));
						appVersion.put("size",        DbUtils.getLong("size_total", versions));
						JSONArray whatsnew = new JSONArray(
							DbUtils.getString("whatsnew_" + locale, versions)
						);
						// An empty whatsnew list for this locale falls back to the column of the
						// first locale in the list, and both columns must hold valid JSON array
						// text.
						if (NumberUtils.length(whatsnew) == 0) {
							whatsnew = new JSONArray(
								DbUtils.getString("whatsnew_" + locales.getString(0), versions)
							);
						}
						appVersion.put("whatsnew", whatsnew);
						// Index 10 of the repo record lists hash type names, and each becomes one
						// "type: value" line read from its mapped column, so types ["a","b"] give
						// "a: v1\nb: v2\n".
						JSONArray hashTypes = repoInfo.getJSONArray(10);
						String hashesList = "";
						for (int i = 0; i < NumberUtils.length(hashTypes); i++) {
							String hash = hashTypes.getString(i);
							hashesList += hash + ": " + DbUtils.getString(DbUtils.toColumnName(hash), versions) + "\n";
						}
						appVersion.put("hashes", hashesList);
						appsVersions.put(appVersion);
					} while (versions.moveToNext());
				}
				versions.close();
				// With no version rows the adapter receives an empty array.
				recyclerView.setAdapter(
					new AppVersionsAdapter(this, appsVersions)
				);
			} else {
				// The detail layout is swapped for the generic list, with %t in the not-found
				// message replaced by the requested title.
				setContentView(R.layout.content_main);
				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.setAdapter(new ItemAdapter(
					R.layout.content_empty, R.id.text,
					getString(R.string.mess_app_notfound).replace("%t", title)
				));
			}
			app.close();
		} catch (JSONException ex) {
			// A JSON failure uses the same swap, and the exception itself is given to ItemAdapter
			// to display.
			setContentView(R.layout.content_main);
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.setAdapter(new ItemAdapter(
				R.layout.content_empty, R.id.text, ex
			));
		}
	}

	/**
	 * Runs as a raw AsyncTask, downloading a thumbnail per URL in the background and adding them
	 * to the layout on the UI thread in onPostExecute.
	 */
	private class ImageLoadTask extends AsyncTask {
		private MainActivity activity;
		/**
		 * Failure messages from loadImages, and a single entry is enough to suppress all
		 * thumbnails in showImages.
		 */
		private List<String> errors = new ArrayList<>();
		/**
		 * Full-size URLs are added only after their thumbnail decodes, so the position of a
		 * thumbnail is also its index in this list.
		 */
		private ArrayList<String> imageUrls = new ArrayList<>();
		/**
		 * Thumbnail height, used both in the "=h" URL suffix and as the decodeScaled target.
		 */
		private int thumbSize = 310;
		private int displayWidth;

		ImageLoadTask(MainActivity activity) {
			this.activity = activity;
			// Screen width is read on the constructing thread and used as the "=h" value for the
			// full-size URL.
			displayWidth  = DeviceUtils.getScreenWidth(activity);
		}

		protected List<Bitmap> loadImages(String... arguments) {
			List<Bitmap> thumbNails = new ArrayList<>();
			for (String url: arguments) {

				try {
					Bitmap image;
					// Play-sourced URLs get a size suffix: "u" becomes "u=h310-rw" for the
					// thumbnail and "u=h1080-rw" on a 1080-pixel-wide screen.
					if (playStore) {
						image = BitmapUtils.toBitmap(
							HttpConnector.connect(
								HttpConnector.encodeUrl(url + "=h" + thumbSize + "-rw"),
								HttpConnector.defaultOptions()
							).getStream()
						);
						imageUrls.add(HttpConnector.encodeUrl(url + "=h" + displayWidth + "-rw"));
					} else {
						Map<String, String> urls = HttpConnector.parseUrl(
							repoInfo.getString(3) + "/"
						);
						URL imageUrl = new URL(urls.get("protocol") + ":" + url);
						image = BitmapUtils.decodeScaled(
							BitmapUtils.download(activity, imageUrl),
							0, thumbSize
						);
						imageUrls.add(imageUrl.toString());
					}
					thumbNails.add(image);
				} catch (OutOfMemoryError e) {
				} catch (IOException|
					WrappedException |
					JSONException |
					OutOfMemoryWrapper ex
				) {
					// Other failures are kept as text, the URL is skipped, and later images still
					// load.
					errors.add(ex.toString());
				}

			}
			return thumbNails;
		}

		protected void showImages(List<Bitmap> params) {
			TextView imagesProgressBar = (TextView) findViewById(R.id.images_loading);
			// Any recorded error shows only the joined messages, even if some thumbnails loaded.
			if (NumberUtils.size(errors) == 0) {
				imagesProgressBar.setVisibility(View.GONE);
				((HorizontalScrollView) findViewById(R.id.images_scroll_view)).setVisibility(View.VISIBLE);

				LinearLayout containerLinearLayout = (LinearLayout) findViewById(R.id.container);

				for (int i = 0; i < NumberUtils.size(params); i++) {

					// A throwaway LinearLayout is passed as parent so layout params resolve, while
					// false keeps the view unattached until addView.
					View ivvInfate = getLayoutInflater().inflate(
						R.layout.list_images, new LinearLayout(activity), false
					);

					// position is captured per iteration so ImageActivity opens at the tapped
					// image, and it receives the full list of URLs.
					final int position = i;
					ImageView imageView = (ImageView) ivvInfate.findViewById(R.id.img_thumb);
					imageView.setImageBitmap(params.get(i));
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(
								activity, ImageActivity.class
							);
							intent.putExtra("position", position);
							intent.putStringArrayListExtra("images", imageUrls);
							startActivity(intent);
						}
					});

					containerLinearLayout.addView(ivvInfate);
				}
			} else {
				imagesProgressBar.setText(ListUtils.join(errors));
			}
		}

		@Override protected Object doInBackground(Object[] input) {
			// The cast holds because execute was given a String array, which the Object varargs
			// parameter receives unchanged.
			return loadImages((String[]) input);
		}

		@Override protected void onPostExecute(Object result) {
			// Runs on the UI thread, which is why views are touched only here and not in
			// loadImages.
			showImages((List<Bitmap>) result);
		}
	}
}
