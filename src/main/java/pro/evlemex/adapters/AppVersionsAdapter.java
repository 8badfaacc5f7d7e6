/*
 * Binds a JSON array of app versions into RecyclerView rows, each showing the version, an optional
 * update date, a what's-new text that toggles to hashes, the size, an action button and a
 * permissions list that expands on tap. bindVersion records each row's holder, JSON object and
 * formatted size in sparse arrays keyed by adapter position. bindInstallButton, bindStartButton,
 * formatWhatsNew and the click listeners read them back later, so a position must be bound before
 * those run. The permissions list is queried from the app database each time it is expanded.
 */
package pro.evlemex.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.adapter.TextAdapter;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.androdesign.widget.LinearLayoutManager;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.RepoAppActivity;
import pro.evlemex.activity.ReposAppsActivity;
import pro.evlemex.task.AppDownloader;

public class AppVersionsAdapter extends RecyclerView.Adapter {

	public RepoAppActivity activity;
	private   JSONArray    appVersions;
	/**
	 * Keyed by adapter position and overwritten on each bind; bindInstallButton and
	 * bindStartButton fetch the row's holder from here.
	 */
	public SparseArray<VersionHolder> holders = new SparseArray<>();
	public SparseArray<String>        sizes   = new SparseArray<>();
	/**
	 * JSONArray.put(index, value) pads any gap below the index with JSONObject.NULL, so positions
	 * bound out of order still land at their own index.
	 */
	public JSONArray versions = new JSONArray();

	/**
	 * Holds only the object of the most recent bind; the click listeners read from versions by
	 * position instead.
	 */
	private JSONObject current;

	public AppVersionsAdapter(RepoAppActivity activity, JSONArray appVersions) {
		this.activity = activity;
		this.appVersions = appVersions;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public VersionHolder createHolder(ViewGroup parent, int viewType) {
		Context        c    = parent.getContext();
		LayoutInflater inf  = LayoutInflater.from(c);
		View           v    = inf.inflate(R.layout.list_app_versions, parent, false);
		return new VersionHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		bindVersion((VersionHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return NumberUtils.length(appVersions);
	}

	/** Catch json data and bind version to holder */
	public void bindVersion(final VersionHolder holder, final int position) {
		try {
			current = appVersions.getJSONObject(position);
			// Both puts must come before formatWhatsNew and the button binding below, which look
			// the row up by position in versions and holders.
			holders.put(position, holder);
			versions.put(position, current);

			holder.versionText.setText(current.getString("version"));
			// When the setting is off, updatedText is not touched and keeps whatever text it
			// already had.
			if (DeviceUtils.showUpdateDate(activity)) holder.updatedText.setText(current.getString("update_date"));
			holder.whatsNewText.setText(formatWhatsNew(position));

			// The formatted size is cached in sizes under the same position so it can be read
			// without reformatting.
			String size = FileUtils.formatSize(current.getLong("size"));
			sizes.put(position, size);
			holder.sizeText.setText(size);

			holder.whatsNewText.setOnClickListener(new View.OnClickListener() {
				// Each bind creates a new listener, so the first tap after a bind always shows
				// "hashes" and the second tap restores the what's-new text.
				private boolean showHashes = true;

				@Override
				public void onClick(View v) {
					try {
						if (showHashes) {
							holder.whatsNewText.setText(versions.getJSONObject(position).getString("hashes"));
							showHashes = false;
						} else {
							holder.whatsNewText.setText(formatWhatsNew(position));
							showHashes = true;
						}
					} catch (JSONException e) {
						holder.whatsNewText.setText(e.getMessage());
					}
				}
			});

			// try and bind installed
			try {
				// getApp throws NameNotFoundException when the app named by activity.name is not
				// installed; the catch then binds an install button for that name.
				AppInfo installed = activity.core.designHelper.appManager.getApp(activity.name);

				// An exact string match of versionName against this row's "version" gives a start
				// button; any other installed version, older or newer, gives an install button.
				if (installed.versionName.equals(current.getString("version"))) bindStartButton(installed.packageName, position);
				else bindInstallButton(installed.packageName, position);
			} catch (PackageManager.NameNotFoundException e) {
				bindInstallButton(activity.name, position);
			}
			
			// ******** PERMISSIONS ********
			final SQLiteDatabase db = activity.core.dbHelper.getReadableDatabase();
			
			// List / close / open
			holder.permTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final RecyclerView permRecycler = holder.permRecycler;
						// Visibility is the only open/closed state: each expand builds a new
						// layout manager, list and adapter and reruns the query, and collapsing
						// just hides the list.
						if (permRecycler.getVisibility() == View.GONE) {
							// UI updates
							permRecycler.setVisibility(View.VISIBLE);
							permRecycler.setLayoutManager(new LinearLayoutManager(activity));
							holder.permOpenIcon.setVisibility(View.GONE);
							holder.permCloseIcon.setVisibility(View.VISIBLE);
	
							// Create adapter
							final List<ItemConfig> list = new ArrayList<>();
							final TextAdapter      adap = new TextAdapter(activity, R.layout.list, R.id.title, list);
	
							// QUERY
							String query =
							"SELECT perm_id, name FROM repo_apps_permissions" + 
							" INNER JOIN permissions ON perm_id = permissions.id" +
							" WHERE version_id = '" + versions.getJSONObject(position).getInt("id") + "' " +
							" AND permissions.approve = '1' " +
							" AND repo_apps_permissions.approve = '1'" +
							" ORDER BY name ASC, title ASC";
							
							Cursor c = db.rawQuery(query, null);
							if (c.getCount() > 0) {
								if (c.moveToFirst()) {
									do {
										// Both values are the permission name; value 1 is the one
										// sent as the "permission" extra when an item is tapped.
										list.add(new ItemConfig().setValues(DbUtils.getString("name", c), DbUtils.getString("name", c)));
									} while (c.moveToNext());
								}
								c.close();
	
								// Open the apps requiring the clicked permission
								adap.setListener(new TextAdapter.TextItemListener() {
										@Override 
										public void onItemClick(View view, TextAdapter.TextViewHolder itemHolder, ItemConfig item) {
											Intent intent = new Intent(activity, ReposAppsActivity.class);
											intent.putExtra("action", "apps_install");
											// The item is taken from list by the tapped holder's
											// adapter position rather than from the item argument.
											intent.putExtra("permission", list.get(itemHolder.getAdapterPosition()).valueAt(1));
											activity.startActivity(intent);
										}
										
										@Override 
										public void onItemLongClick(View view, TextAdapter.TextViewHolder itemHolder, ItemConfig item) {
	
										}
									});
							} else {
								c.close();
								// No permissions
								list.add(new ItemConfig().setValues(activity.getString(R.string.permissions_no_required)));
							}
							permRecycler.setAdapter(adap);
						} else {
							// UI updates
							holder.permOpenIcon.setVisibility(View.VISIBLE);
							holder.permCloseIcon.setVisibility(View.GONE);
							permRecycler.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						holder.whatsNewText.setText(e.getMessage());
					}
				}
			});
			
		} catch (JSONException e) {
			holder.whatsNewText.setText(e.getMessage());
		}
	}

	/**
	 * Requires holders to have an entry for position, which bindVersion stores before calling
	 * this. The download task receives this adapter and the position.
	 */
	public void bindInstallButton(final String packageName, final int position) {
		VersionHolder holder = holders.get(position);
		holder.actionButton.setText(R.string.button_install);
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						new AppDownloader(AppVersionsAdapter.this, position).execute(packageName);
					} catch (JSONException e) {
						// JSONException is caught here because constructing AppDownloader can
						// throw it.
						IntentExtras.showError(activity, e);
					}
				}
			});
	}

	public void bindStartButton(final String packageName, final int position) {
		VersionHolder holder = holders.get(position);
		holder.actionButton.setText(R.string.button_start);
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
				// The tap passes the package name to appManager.install; a NameNotFoundException
				// shows the wait-for-install toast instead.
				@Override public void onClick(View v) {
					try {
						activity.core.designHelper.appManager.install(packageName);
					} catch (PackageManager.NameNotFoundException e) {
						IntentExtras.showToast(activity, R.string.alert_wait_install);
					}
				}
			});
	}

	/** Format what's new "whatsnew" JSON property */
	public Spanned formatWhatsNew(int position) throws JSONException {
		String    newText;
		JSONArray whatsnew     = versions.getJSONObject(position).getJSONArray("whatsnew");
		List<CharSequence> sublist = new ArrayList<>();

		for (int i = 0; i < NumberUtils.length(whatsnew); i++) {
			newText = whatsnew.getString(i);
			// The empty-string test stops charAt(0) from throwing on an empty entry, which is kept
			// unchanged.
			if (!newText.equals("") && Character.isUpperCase(newText.charAt(0))) newText = "- " + newText;
			sublist.add(newText);
		}
		return DialogHelper.fromHtml(ListUtils.join("<br/>", sublist));
	}

	/** Release item */
	public class VersionHolder extends RecyclerView.ViewHolder {
		TextView     versionText;
		public TextView whatsNewText;
		public TextView sizeText;
		TextView     updatedText;
		public ProgressBar progressBar;
		public Button      actionButton;
		ImageView permOpenIcon;
		ImageView permCloseIcon;
		TextView  permTitle;
		RecyclerView permRecycler;

		private VersionHolder(View v) {
			super(v);
			versionText = (TextView) v.findViewById(R.id.version);
			whatsNewText = (TextView) v.findViewById(R.id.whatsnew);
			sizeText = (TextView) v.findViewById(R.id.size);
			updatedText = (TextView) v.findViewById(R.id.updated);
			progressBar = (ProgressBar) v.findViewById(R.id.progress);
			actionButton = (Button) v.findViewById(R.id.button);
			permOpenIcon = (ImageView) v.findViewById(R.id.perm_open);
			permCloseIcon = (ImageView) v.findViewById(R.id.perm_close);
			permTitle = (TextView) v.findViewById(R.id.perm_title);
			permRecycler = (RecyclerView) v.findViewById(R.id.perm_recycler_view);
		}
	}
}
