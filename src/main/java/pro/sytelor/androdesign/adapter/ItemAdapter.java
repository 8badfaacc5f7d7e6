/*
 * Binds a list of ItemConfig rows to a layout whose optional parts are an icon, title, subtitle,
 * detail, checkbox and seek bar. A ViewIds object says which parts exist, and a zero id means that
 * part is never looked up. onCreateViewHolder inflates the layout and resolves only the listed
 * views. bindHolder fills each view from the item's values and wires click, check and seek
 * callbacks. Each event goes to the first listener that is set, with clickListener ahead of
 * itemListener ahead of actionListener, so at most one of them receives it.
 */
package pro.sytelor.androdesign.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pro.sytelor.androdesign.AppResources.ResourceIds;
import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.util.NumberUtils;

public class ItemAdapter extends RecyclerView.Adapter {
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
        public CheckBox checkBox;
        public SeekBar seekBar;
        public TextView seekBarValue;
        public TableLayout seekBarWrapper;

        /**
         * Views whose id is zero stay null, and bindHolder checks those fields for null before
         * using them. The seek bar wrapper and value label use fixed resource ids and are resolved
         * only when seekBarId is set.
         */
        private ItemViewHolder(View view) {
            super(view);
            if (viewIds.imageId > 0) imageView = (ImageView) view.findViewById(viewIds.imageId);
            if (viewIds.titleId > 0) titleView = (TextView) view.findViewById(viewIds.titleId);
            if (viewIds.subtitleId > 0)
                subtitleView = (TextView) view.findViewById(viewIds.subtitleId);
            if (viewIds.detailId > 0) detailView = (TextView) view.findViewById(viewIds.detailId);
            if (viewIds.checkBoxId > 0) checkBox = (CheckBox) view.findViewById(viewIds.checkBoxId);
            if (viewIds.seekBarId > 0) {
                seekBar = (SeekBar) view.findViewById(viewIds.seekBarId);
                seekBarWrapper = (TableLayout) view.findViewById(ResourceIds.seekbar_wrapper);
                seekBarValue = (TextView) view.findViewById(ResourceIds.seekbar_value);
            }
        }
    }

    /**
     * All ids default to 0, which marks a part as absent. The one-argument constructor keeps these
     * defaults, so its holders resolve no child views at all.
     */
    public static class ViewIds {
        public int imageId = 0;
        public int titleId = 0;
        public int subtitleId = 0;
        public int detailId = 0;
        public int checkBoxId = 0;
        public int seekBarId = 0;
    }

    /**
     * setConfig stores whichever ViewIds object it is given by reference. Changes made to that
     * object later affect holders created after the change.
     */
    private ViewIds viewIds = new ViewIds();

    private int layoutId;
    private List<ItemConfig> items;

    /** One row of the layout, such as a loading row. */
    public ItemAdapter(int layoutId) {
        setConfig(viewIds, layoutId, new ArrayList<ItemConfig>(java.util.Collections.singletonList(new ItemConfig().setValues())));
    }

    /**
     * The row shows the exception's message as its title.
     */
    public ItemAdapter(int layoutId, int titleId, Exception exception) {
        this(layoutId, titleId, exception.getMessage());
    }

    /**
     * Wraps the single string in a list so it follows the same path as the list constructor: one
     * ItemConfig per string, with only titleId set.
     */
    public ItemAdapter(int layoutId, int titleId, String item) {
        List<String> items = new ArrayList<>();
        items.add(item);
        buildItems(layoutId, titleId, items);
    }

    public ItemAdapter(int layoutId, int titleId, List<String> items) {
        buildItems(layoutId, titleId, items);
    }

    public ItemAdapter(Activity context, int layoutId, int titleId, int resId) {
        this(layoutId, titleId, context.getString(resId));
    }

    /**
     * The only constructor that takes caller-supplied ids, so it is the only one that can enable
     * the image, subtitle, detail, checkbox or seek bar parts.
     */
    public ItemAdapter(ViewIds ids, int layoutId, List<ItemConfig> items) {
        setConfig(ids, layoutId, items);
    }

    /**
     * Each string becomes an ItemConfig with one value, which bindHolder shows as valueAt(0) in
     * the title view.
     */
    private void buildItems(int layoutId, int titleId, List<String> items) {
        List<ItemConfig> listItems = new ArrayList<>();

        for (String item: items) {
            listItems.add(new ItemConfig().setValues(item));
        }

        setItemsWithTitleId(layoutId, titleId, listItems);
    }

    private void setConfig(ViewIds ids, int layoutId, List<ItemConfig> items) {
        this.viewIds = ids;
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * Writes into this adapter's own viewIds.
     */
    private void setItemsWithTitleId(int layoutId, int titleId, List<ItemConfig> items) {
        viewIds.titleId = titleId;
        setConfig(viewIds, layoutId, items);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(layoutId, parent, false);
        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }

    /**
     * Takes priority over both other listener types for row clicks and long clicks.
     */
    public interface ItemClickListener {
        void onItemClick(View view, ItemViewHolder holder, ItemConfig item);

        void onItemLongClick(View view, ItemViewHolder holder, ItemConfig item);
    }


    public interface ItemEventListener {
        void onItemBound(ItemViewHolder holder, ItemConfig item);

        void onItemChecked(ItemConfig item);

        void onItemClick(View view, ItemViewHolder holder, ItemConfig item);

        void onItemLongClick(View view, ItemViewHolder holder, ItemConfig item);

        void onItemUnchecked(ItemConfig item);

        void onProgressChanged(ItemViewHolder holder, ItemConfig item, int progress);

        void onSeekStart(ItemViewHolder holder, ItemConfig item);

        void onSeekStop(ItemViewHolder holder, ItemConfig item);
    }


    /**
     * Same callbacks as ItemEventListener minus the seek bar ones. It is consulted only when no
     * ItemEventListener is set.
     */
    public interface ItemActionListener {
        void onItemBound(ItemViewHolder holder, ItemConfig item);

        void onItemChecked(ItemConfig item);

        void onItemClick(View view, ItemViewHolder holder, ItemConfig item);

        void onItemLongClick(View view, ItemViewHolder holder, ItemConfig item);

        void onItemUnchecked(ItemConfig item);
    }

    private ItemActionListener actionListener;
    private ItemEventListener itemListener;
    private ItemClickListener clickListener;

    public ItemAdapter setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    public ItemAdapter setItemListener(ItemEventListener listener) {
        this.itemListener = listener;
        return this;
    }

    /**
     * Items are read by position on each bind. Values map as follows: index 0 goes to the title, 1
     * to the subtitle and 3 to the detail view. For example, an item with three values sets title
     * and subtitle, can show the checkbox, and leaves the detail view untouched.
     */
    public void bindHolder(final ItemViewHolder holder, int position) {
        try {
            final ItemConfig item = items.get(position);
            if (holder.imageView != null) holder.imageView.setImageDrawable(item.icon);
            if (holder.titleView != null) holder.titleView.setText(item.valueAt(0));
            if (holder.subtitleView != null) holder.subtitleView.setText(item.valueAt(1));
            if (item.size() > 3 && holder.detailView != null)
                holder.detailView.setText(item.valueAt(3));
            if (holder.checkBox != null) {
                // The checkbox is enabled from item.visible but only shown when the item has more
                // than two values and showSubtitle is true. Its background resource comes from
                // item.columns.
                holder.checkBox.setEnabled(item.visible);
                holder.checkBox.setVisibility(
                    (item.size() > 2 && item.showSubtitle) ? View.VISIBLE : View.GONE);
                holder.checkBox.setBackgroundResource(item.columns);
                // Fire an event on click and check state
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.checkBox.isChecked()) {
                            if (itemListener != null) itemListener.onItemChecked(item);
                            else if (actionListener != null) actionListener.onItemChecked(item);
                        } else {
                            if (itemListener != null) itemListener.onItemUnchecked(item);
                            else if (actionListener != null) actionListener.onItemUnchecked(item);
                        }
                    }
                });
                // Update variable state on change
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position comes from the tag rather than the captured variable, so
                        // the listener always writes to the row the holder was last bound to.
                        int position = (Integer) buttonView.getTag();
                        if (NumberUtils.size(items) > 0) {
                            items.get(position).setShowTitle(buttonView.isChecked());
                        }

                    }
                });

                // The tag must be set before setChecked, because setChecked can fire the change
                // listener above, which reads the tag immediately.
                holder.checkBox.setTag(position);
                // If this changes the state, the change listener writes the same showTitle value
                // back into the item.
                holder.checkBox.setChecked(item.showTitle);
            }
            // Events fired for item clicks
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onItemClick(v, holder, item);
                    else if (itemListener != null) itemListener.onItemClick(v, holder, item);
                    else if (actionListener != null) actionListener.onItemClick(v, holder, item);
                }
            });
            // Events fired for item long clicks
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) clickListener.onItemLongClick(v, holder, item);
                    else if (itemListener != null) itemListener.onItemLongClick(v, holder, item);
                    else if (actionListener != null) actionListener.onItemLongClick(v, holder, item);

                    // Returning true consumes the long press even when no listener is set, so a
                    // plain click does not follow it.
                    return true;
                }
            });
            // Events fired for seekbars
            if (holder.seekBar != null) {
                // A selectedIndex of -1 or less means the row has no seek bar and shows the
                // subtitle instead. For example, selectedIndex 5 with limit 10 hides the subtitle,
                // sets max 10, sets progress 5 and shows "5" in the value label.
                if (item.selectedIndex > -1) {
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.seekBarWrapper.setVisibility(View.VISIBLE);
                    holder.seekBar.setMax(item.limit);
                    holder.seekBar.setProgress(item.selectedIndex);
                    holder.seekBarValue.setText(String.valueOf(item.selectedIndex));

                    holder.seekBar
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(SeekBar seek, int progress,
                                                          boolean fromUser) {
                                // Progress below item.offset is not reported. Seek events go only
                                // to itemListener, since ItemActionListener has no seek callbacks.
                                if (progress >= item.offset && itemListener != null)
                                    itemListener.onProgressChanged(holder, item, progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                if (itemListener != null) itemListener.onSeekStart(holder, item);
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                if (itemListener != null) itemListener.onSeekStop(holder, item);
                            }
                        });
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.seekBarWrapper.setVisibility(View.GONE);
                }
            }

            // Events fired after binding each item
            if (itemListener != null) {
                // Called last, after all views and listeners are set, so the listener can override
                // any of them.
                itemListener.onItemBound(holder, item);
            } else if (actionListener != null) {
                actionListener.onItemBound(holder, item);
            }
        } catch (IndexOutOfBoundsException e) {
            // Positions outside the item list are skipped
        }
    }

    @Override
    public int getItemCount() {
        return NumberUtils.size(items);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
