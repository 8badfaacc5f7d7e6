/*
 * Loads the children of a chosen item into one shared list and shows them in whichever of two grid
 * widgets the caller assigned, with the grid view taking precedence over the recycler view. On the
 * first call, load fills the list and creates the matching adapter; on later calls it notifies
 * that adapter. show then attaches the adapter, so load must run before show or a null adapter is
 * set. Both adapters keep a reference to the same list, so appending here or calling clear()
 * changes what they display. When the recycler reaches its end, the listener's onLoadMore receives
 * the current parent.
 */
package com.nordenor.gallery;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.nordenor.dialog.FileItem;
import pro.sytelor.androdesign.widget.ExpandableGridView;
import pro.sytelor.androdesign.widget.GridLayoutManager;
import pro.sytelor.androdesign.widget.ObservableNestedScrollView;
import pro.sytelor.androdesign.widget.ObservableScrollView;
import pro.sytelor.androdesign.widget.RecyclerView;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.resources.ResourceIds;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.NumberUtils;

/**
 * Shows the children of a file item as a grid of thumbnails, either in a grid view or in a recycler view.
 * The setters return this instance for chaining.
 */

public class GalleryView {
    /**
     * Pixel width of each cell, used as the column width and as both bounds of every fetched
     * thumbnail.
     */
    private int itemWidth = 150;
    private int pageIndex = 0;

    private GalleryListener listener;
    private FileItem selectedItem;
    public ExpandableGridView gridView;
    public RecyclerView recyclerView;
    private Activity activity;
    private GridListAdapter gridAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private ObservableScrollView scrollView;
    private ObservableNestedScrollView nestedScrollView;

    private List<FileItem> items = new ArrayList<>();
    /**
     * Zero means unset, and load then falls back to the item_image layout before building an
     * adapter.
     */
    private int itemLayoutRes = 0;

    public GalleryView(Activity activity)
    {
        this.activity = activity;
    }

    public int getItemWidth() {
        return itemWidth;
    }

     /**
      * Blocks the calling thread on get() until the background listing finishes, then appends the
      * result to items. A listing failure yields an empty list, so nothing is appended and the
      * error reaches the listener from the task's onPostExecute instead.
      */
     public GalleryView load(FileItem parent)
   {
       this.selectedItem = parent;
       try {
           pageIndex++;
           // the children are loaded in the background, but this call waits for them
           LoadItemsTask task = new LoadItemsTask();
           List<FileItem> newItems = task.execute().get();
           // Items accumulate across calls, and clear() is what drops earlier pages.
           items.addAll(newItems);
           if(gridView != null)
           {
               if(gridAdapter == null)
               {
                   if(itemLayoutRes == 0)
                   {
                       itemLayoutRes = ResourceIds.LayoutRes.item_image;
                   }
                   // The adapter stores this list itself, so later appends appear once the adapter
                   // is notified.
                   gridAdapter = new GridListAdapter(activity, itemLayoutRes, items, getItemWidth());
                   gridAdapter.setClickListener(new GridListAdapter.GridItemListener() {
                       @Override
                       public void onLayoutReady(View itemView) {

                       }

                       @Override
                       public void onItemClick(View v, int position, FileItem selectedItem) {
                           if (listener != null) {
                               // Looks up the clicked entry in the shared list by position instead
                               // of using the adapter's argument; both refer to the same element.
                               listener.onItemClick(v, position, items.get(position));
                           }
                       }
                   });

               }else {
                   gridAdapter.notifyDataSetChanged();
               }
           }else if(recyclerView != null)
           {
               if(thumbnailAdapter == null)
               {
                   if(itemLayoutRes == 0)
                   {
                       itemLayoutRes = ResourceIds.LayoutRes.item_image;
                   }
                   thumbnailAdapter = new ThumbnailAdapter(activity, itemLayoutRes, items, getItemWidth());
                   thumbnailAdapter.setClickListener(new ThumbnailAdapter.ItemClickListener() {
                       @Override
                       public void onLayoutReady(ThumbnailAdapter.ItemViewHolder itemViewHolder) {

                       }

                       @Override
                       public void onItemClick(View v, int position, FileItem item) {
                           if (listener != null) {
                               listener.onItemClick(v, position, items.get(position));
                           }
                       }
                   });
               }else {
                   // The new items were appended at the end of the shared list.
                   thumbnailAdapter.notifyItemRangeInserted(NumberUtils.size(items) - NumberUtils.size(newItems), NumberUtils.size(newItems));
               }
           }
       }catch(InterruptedException | ExecutionException e)
       {
           // An interrupted wait, or an exception that escapes the task, is reported as a load
           // error and leaves items unchanged.
           listener.onLoadError(e);
       }
       return this;
   }

    public GalleryView setListener(GalleryListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks to the gallery's owner. onLoadError gets storage failures and failed waits,
     * onIoError gets OutOfMemoryWrapper failures from listing, and onLoadMore gets the current
     * parent when the recycler reaches its end.
     */
    public interface GalleryListener
    {
        void onLoadMore(FileItem parent);

        void onItemClick(View v, int position, FileItem selectedItem);

        void onLoadError(Exception e);

        void onIoError(Exception e);
    }

    public GalleryView show()
    {
        if(gridView != null)
        {
            gridView.setVisibility(View.VISIBLE);
            gridView.setColumnWidth(itemWidth);
            gridView.setAdapter(gridAdapter);
        }else if(recyclerView != null)
        {
            // Columns use the same width as the fetched thumbnails, so each cell holds one square
            // image.
            GridLayoutManager manager = new GridLayoutManager(activity).setColumnWidth(getItemWidth());
            recyclerView.setLayoutManager(manager);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(thumbnailAdapter);
        }

        // One scroll listener is installed, checked in this order: scroll view, nested scroll view,
        // recycler, grid. Only the recycler branch requests more items. The last branch runs only
        // when none of the other three views is set.
        if(scrollView != null)
        {
            scrollView.setListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onEndReached(ObservableScrollView view) {

                }

                @Override
                public void onScrollChanged(ObservableScrollView view, int lastPosition, int currentPosition, boolean upwards) {

                }
            });
        }else if(nestedScrollView != null)
        {
            nestedScrollView.setListener(new ObservableNestedScrollView.NestedScrollListener() {
                @Override
                public void onEndReached(ObservableNestedScrollView view) {

                }

                @Override
                public void onScrollChanged(ObservableNestedScrollView view, int lastPosition, int currentPosition, boolean upwards) {

                }
            });
        }else if(recyclerView != null)
        {
            recyclerView.setListener(new RecyclerView.OnEndReachedListener() {
                @Override
                public void onEndReached(View footerView, int itemCount) {
                    if(listener != null)
                    {
                        // Passes the parent given to the most recent load call.
                        listener.onLoadMore(selectedItem);
                    }
                }
            });
        }else {
            gridView.setListener(new ExpandableGridView.ExpandListener() {
                @Override
                public void onExpand(View view) {

                }

                @Override
                public void onCollapse(View view) {

                }

                @Override
                public void onFlippedVertical(View view, int childIndex) {

                }

                @Override
                public void onFlippedHorizontal(View view, int childIndex) {

                }
            });
        }
        return this;
    }

    /**
     * Empties the shared list without notifying either adapter; the next load repopulates it and
     * sends the notification.
     */
    public GalleryView clear()
    {
        this.items.clear();
        return this;
    }

    /**
     * Lists the children of selectedItem off the UI thread and sorts its failures into two lists.
     * onPostExecute then hands those lists to the listener on the UI thread. The result is an
     * empty list when listing fails.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<FileItem>>
    {
       private List<Exception> errors = new ArrayList<>();
       private List<Exception> ioErrors = new ArrayList<>();

        @Override
        public List<FileItem>doInBackground(Void... voids) {
            List<FileItem> items = new ArrayList<>();
            try {
                // Reads selectedItem when the task runs; load sets it just before starting the
                // task.
                items = selectedItem.listChildren();
            } catch (StorageException e) {
                errors.add(e);
            }catch (OutOfMemoryWrapper e)
            {
                ioErrors.add(e);
            }
            return items;
        }

        @Override
        public void onPostExecute(List<FileItem>items)
        {
           if(NumberUtils.size(errors) > 0)
           {
              for(Exception e : errors)
              {
                  listener.onLoadError(e);
              }
           }
           if(NumberUtils.size(ioErrors) > 0)
           {
            for(Exception e : ioErrors)
            {
                listener.onIoError(e);
            }
          }
        }

        @Override
        public void onPreExecute()
        {

        }
    }
}
