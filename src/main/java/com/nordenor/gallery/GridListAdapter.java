/*
 * Adapts the shared item list to a grid widget, starting a fresh background task for each
 * displayed cell to load the cell's image and, for folders, its name. getView inflates or reuses a
 * cell and starts a ThumbnailLoadTask. The task loads off the UI thread, then hides the progress
 * bar and shows either an error text or the image and label. It also wires the cell's click and
 * first-layout callbacks to the listener set by setClickListener.
 */
package com.nordenor.gallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nordenor.dialog.FileItem;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.resources.ResourceIds;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;

public class GridListAdapter extends BaseAdapter {
    private Activity activity;
    private int itemLayoutRes;
    private List<FileItem> items;
    private int itemWidth = 0;
    private GridItemListener clickListener;

    GridListAdapter(Activity activity, int itemLayoutRes, List<FileItem> items, int itemWidth)
    {
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.itemWidth = itemWidth;
    }

    GridListAdapter setClickListener(GridItemListener clickListener)
    {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public int getCount() {
        return NumberUtils.size(items);
    }

    /**
     * Always null; clicks pass the FileItem through the listener instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Uses the position as the id, so ids shift when items are inserted before a cell.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated without a parent, so the layout's own root size is not applied, and the
            // progress area is sized explicitly below to a square of itemWidth.
            itemView = inflater.inflate(itemLayoutRes, null);

            RelativeLayout progressLayout = itemView.findViewById(ResourceIds.IdRes.progress_bar_layout);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            progressLayout.setLayoutParams(layoutParams);
        }
        // A task starts on every call, including for reused cells, so scrolling back over a cell
        // loads its image again.
        ThumbnailLoadTask task = new ThumbnailLoadTask(itemView, position);
        task.execute();
        return itemView;
    }

    // Loads the thumbnail, or the preview and name of a folder, off the UI thread
    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Void>
    {
         private View itemView;
         private int position;
         private FileItem item;
        private Drawable thumbnail;
        private String label;
        private List<Exception> loadErrors = new ArrayList<>();
        private List<Exception> decodeErrors = new ArrayList<>();

        private ThumbnailLoadTask(View itemView, int position){
            this.itemView = itemView;
            this.position = position;
            // The item is taken from the list here on the UI thread, so the background step works
            // on that item even if the list changes later.
            this.item = items.get(position);
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Folders show the image of a qualifying child plus their name; other items show
                // their own image and no label.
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
            final FrameLayout frameLayout = (FrameLayout)itemView.findViewById(ResourceIds.IdRes.grid_item);
            final ImageView imageView = (ImageView)itemView.findViewById(ResourceIds.IdRes.grid_item_image);
            TextView textLabel = (TextView)itemView.findViewById(ResourceIds.IdRes.grid_item_label);
            TextView textView = (TextView)itemView.findViewById(ResourceIds.IdRes.grid_item_text);
            ProgressBar progressBar = itemView.findViewById(ResourceIds.IdRes.progress_bar);
            progressBar.setVisibility(View.GONE);
            // Only one exception can be caught per run, so at most one of the two lists has an
            // entry, and an OutOfMemoryWrapper is checked first.
            if(NumberUtils.size(decodeErrors) > 0)
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(ListUtils.formatErrors(decodeErrors));
                // Error text is limited to the cell width so long messages wrap inside the cell.
                textView.setWidth(itemWidth);

            }else {
                if(NumberUtils.size(loadErrors) > 0)
                {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(ListUtils.formatErrors(loadErrors));
                    textView.setWidth(itemWidth);
                }else {
                    textView.setVisibility(View.GONE);
                    // A null thumbnail clears the image view.
                    imageView.setImageDrawable(thumbnail);
                    if(thumbnail != null)
                    {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    if(label != null)
                    {
                        textLabel.setVisibility(View.VISIBLE);
                        textLabel.setText(label);
                        textLabel.setWidth(itemWidth);
                    }else {
                        textLabel.setVisibility(View.GONE);
                    }
                }
            }
            // Removes itself on the first layout pass, so onLayoutReady fires once per finished
            // load. The older method name covers versions before Jelly Bean.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }else {
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    if(clickListener != null)
                    {
                        clickListener.onLayoutReady(itemView);
                    }
                }
            });
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null)
                    {
                        // Uses the position and item captured when the task was created.
                        clickListener.onItemClick(v, position, item);
                    }
                }
            });

        }
    }

    interface GridItemListener
    {
        void onLayoutReady(View rootView);

        void onItemClick(View v, int position, FileItem selectedItem);
    }
}
