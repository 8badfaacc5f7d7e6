/*
 * Shows repositories as rows built from ItemConfig entries: value 1 is the title, value 2 the
 * description, showTitle the checkbox state and columns an HTTP status shown as an icon. Taps,
 * long presses and checkbox changes go to a RepoItemListener, and popup menu choices go to a
 * MenuItemListener. Both listeners are set through setters and are used without checks, so they
 * must be set before the user interacts with a row. Outside the "catalog" category, the options
 * button and a long press open a popup whose add-item title depends on value 4.
 */
package pro.evlemex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.ReposActivity;

public class ReposAdapter extends RecyclerView.Adapter {
	
	/**
	 * Row layout chosen by the caller; it has to contain the ids looked up in RepoViewHolder that
	 * bindRepo uses.
	 */
	private int layoutId;
	private List<ItemConfig> repos;
	private RepoItemListener itemListener;
	private MenuItemListener menuListener;
	private ReposActivity activity;
	/**
	 * The value "catalog" turns off the popup from both the options button and the long press.
	 */
	private String category;
	
	public ReposAdapter(ReposActivity activity, String category, List<ItemConfig> repos, int layoutId) {
		this.activity = activity;
		this.category = category;
		this.repos = repos;
		this.layoutId = layoutId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindRepo((RepoViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return NumberUtils.size(repos);
	}

	/**
	 * The map covers only "apps", "data" and "mods" in value 4. Any other value returns null from
	 * the map, and unboxing it then throws a NullPointerException.
	 */
	private void showPopup(View v, final ItemConfig repo) {
		PopupMenu popup = new PopupMenu(v.getContext(), v);
		popup.getMenuInflater().inflate(R.menu.repos, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The event is always reported as handled; the boolean returned by the listener is
				// ignored.
				menuListener.onRepoMenuItemSelected(item, repo);
				return true;
			}
		});
		// menu text
		Menu menu = popup.getMenu();
		Map<String, Integer> menuMap = new HashMap<>();
		menuMap.put("apps", R.string.menu_item_add_apps);
		menuMap.put("data", R.string.menu_item_add_data);
		menuMap.put("mods", R.string.menu_item_add_mods);
		// Only the add-apps item is retitled; the other menu items keep the titles from the menu
		// resource.
		menu.findItem(R.id.menu_item_add_apps).setTitle(menuMap.get(repo.valueAt(4)));
		popup.show();
	}

	public RepoViewHolder createHolder(ViewGroup parent, int viewType) {
		Context c = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(c);
		View view = inflater.inflate(layoutId, parent, false);
		return new RepoViewHolder(view);
	}

	public void setItemListener(RepoItemListener itemListener) {
		this.itemListener = itemListener;
	}

	public void setMenuListener(MenuItemListener menuListener) {
		this.menuListener = menuListener;
	}

	public void bindRepo(final RepoViewHolder holder, int position) {
		final ItemConfig repo = repos.get(position);
		// Captured once at bind time and used by the checkbox callbacks, while the click handlers
		// ask the holder at click time and so follow later moves.
		final int adapterPosition = holder.getAdapterPosition();
		holder.title.setText(repo.valueAt(1));
		holder.descr.setText(repo.valueAt(2));
		// The listener of an earlier bind is dropped first, so this does not reach any listener.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(repo.showTitle);
		
		
		// CHECKBOX
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// A check calls onRepoChecked and an uncheck calls onRepoUnchecked, then
				// onRepoToggled runs in both cases.
				if (isChecked) itemListener.onRepoChecked(adapterPosition, repo);
				else itemListener.onRepoUnchecked(adapterPosition, repo);
				itemListener.onRepoToggled(isChecked, repo);
			}
		});
		
		// columns is read as an HTTP status code: codes HttpConnector.isSuccessCode accepts show
		// online, 404 shows offline, 0 or 500 shows none, and any other code shows inactive.
		if (HttpConnector.isSuccessCode(repo.columns)) holder.statusIcon.setImageResource(R.drawable.status_online);
		else if (repo.columns == 404) holder.statusIcon.setImageResource(R.drawable.status_offline);
		else if (repo.columns == 0 || repo.columns == 500) holder.statusIcon.setImageResource(R.drawable.status_none);
		else holder.statusIcon.setImageResource(R.drawable.status_inactive);

		// OPTIONS BUTTON
		if (!category.equals("catalog")) {
			holder.optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPopup(view, repo);
				}
			});
		}

		// ITEM OPEN
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemListener.onRepoClick(v, holder.getAdapterPosition(), repo);
			}
		});
		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the popup outside the "catalog" category, and it then
				// notifies the listener and consumes the event.
				if (!category.equals("catalog")) showPopup(v, repo);
				itemListener.onRepoLongClick(v, holder.getAdapterPosition(), repo);
				return true;
			}
		});
	}
	
	static class RepoViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView title;
		TextView typeTitle;
		TextView descr;
		CheckBox checkbox;
		ImageView optionsButton;
		ImageView statusIcon;

		RepoViewHolder(View view) {
			super(view);
			this.rootView = view;
			this.title = (TextView) view.findViewById(R.id.title);
			this.descr = (TextView) view.findViewById(R.id.descr);
			this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			this.optionsButton = (ImageView) view.findViewById(R.id.options);
			this.statusIcon = (ImageView) view.findViewById(R.id.status);
			this.typeTitle = (TextView) view.findViewById(R.id.type_title);
		}
	}

	/**
	 * For a checkbox change, onRepoChecked or onRepoUnchecked is called first and onRepoToggled
	 * after it.
	 */
	public interface RepoItemListener {
		void onRepoClick(View v, int position, ItemConfig repo);
		void onRepoLongClick(View v, int position, ItemConfig repo);
		void onRepoToggled(boolean isChecked, ItemConfig repo);
		void onRepoChecked(int position, ItemConfig repo);
		void onRepoUnchecked(int position, ItemConfig repo);
	}

	/**
	 * Called for each popup item tap with the repo whose popup was opened.
	 */
	public interface MenuItemListener {
		boolean onRepoMenuItemSelected(MenuItem menuItem, ItemConfig repo);
	}
}
