/*
 * Adapts the shared item list to a RecyclerView, creating one holder per inflated cell and one
 * background task per bind to load the cell's image and, for folders, its name. onBindViewHolder
 * resets the cell and starts a ThumbnailTask. The task loads off the UI thread, then hides the
 * progress bar and shows either an error text or the image and title. It also wires the cell's
 * click and first-layout callbacks to the listener set by setClickListener.
 */
package com.nordenor.gallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nordenor.dialog.FileItem;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.resources.ResourceIds;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ItemViewHolder> {
    private Activity activity;
    private int itemLayoutRes;
    private List<FileItem> items;
    private int itemWidth = 0;
    private ItemClickListener clickListener;

    ThumbnailAdapter(Activity activity, int itemLayoutRes, List<FileItem> items, int itemWidth)
    {
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.itemWidth = itemWidth;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the layout's root size is kept and the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new ItemViewHolder(view);
    }

    ThumbnailAdapter setClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
       // Clears the image and any error first so a rebound holder does not show a previous load
       // while the task runs.
       holder.image.setImageDrawable(null);
       holder.subtitle.setVisibility(View.GONE);
       holder.progress.setVisibility(View.VISIBLE);
       ThumbnailTask task = new ThumbnailTask(holder, position);
       task.execute();
    }

    @Override
    public int getItemCount() {
        return NumberUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one position is only reused for
        // that same position.
        return position;
    }

    // Loads the thumbnail, or the preview and name of a folder, off the UI thread
    private class ThumbnailTask extends AsyncTask<Void, Void, Void>
    {
         private ItemViewHolder holder;
         private int position;
         private FileItem item;
        private Drawable thumbnail;
        private String label;
        private List<Exception> loadErrors = new ArrayList<>();
        private List<Exception> decodeErrors = new ArrayList<>();

        private ThumbnailTask(ItemViewHolder holder, int position){
            this.holder = holder;
            this.position = position;
            // The item is fixed at creation on the UI thread, so the background step works on that
            // item even if the list changes.
            this.item = items.get(position);
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Folders show the image of a qualifying child plus their name; other items show
                // their own image and no title.
                if(item.isFolder())
                {
                    this.thumbnail = item.getDefaultIcon();
                    this.label = item.getDisplayName();
                }else {
                    this.thumbnail = item.getIcon();
                }
            } catch (StorageException e) {
                loadErrors.add(e);
            } catch (OutOfMemoryWrapper e) {
                decodeErrors.add(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void nothing)
        {
            holder.progress.setVisibility(View.GONE);
            // Only one exception can be caught per run, so at most one list has an entry. An
            // OutOfMemoryWrapper is checked first, and its text stays within the cell width.
            if(NumberUtils.size(decodeErrors) > 0)
            {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(ListUtils.formatErrors(decodeErrors));
                holder.subtitle.setWidth(itemWidth);

            }else {
                if(NumberUtils.size(loadErrors) > 0)
                {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(ListUtils.formatErrors(loadErrors));
                    holder.subtitle.setWidth(itemWidth);
                }else {
                    // A null thumbnail leaves the image as onBindViewHolder cleared it, and a null
                    // label leaves the title as it was.
                    if(thumbnail != null)
                    {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image.setImageDrawable(thumbnail);
                    }
                    if(label != null)
                    {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setText(label);
                        holder.title.setWidth(itemWidth);
                    }
                }
            }
            // Removes itself on the first layout pass, so onLayoutReady fires once per finished
            // load. The older method name covers versions before Jelly Bean.
            holder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        holder.image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }else {
                        holder.image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                     if(clickListener != null)
                    {
                        clickListener.onLayoutReady(holder);
                    }
                }
            });
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null)
                    {
                        // Reports the position and item captured when the task was created, not
                        // the holder's current position.
                        clickListener.onItemClick(v, position, item);
                    }
                }
            });

        }
    }

    /**
     * Looks up the cell's views once when the view is inflated, so later binds reuse those
     * references.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder{

        FrameLayout frame;
        ImageView image;
        TextView title;
        TextView subtitle;
        ProgressBar progress;


        ItemViewHolder(View view)
        {
            super(view);
            frame = (FrameLayout)view.findViewById(ResourceIds.IdRes.grid_item);
            image = (ImageView)view.findViewById(ResourceIds.IdRes.grid_item_image);
            title = (TextView)view.findViewById(ResourceIds.IdRes.grid_item_label);
            subtitle = (TextView)view.findViewById(ResourceIds.IdRes.grid_item_text);
            progress = (ProgressBar)view.findViewById(ResourceIds.IdRes.progress_bar);
        }
    }

    /**
     * Callbacks for the owner: a click on a cell's frame, and the first layout of a cell's image
     * after its load finishes.
     */
    interface ItemClickListener
    {
        void onItemClick(View v, int index, FileItem item);

        void onLayoutReady(ItemViewHolder holder);
    }
}
