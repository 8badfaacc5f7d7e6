/*
 * Downloads and decodes one image on a background thread, then on the main thread swaps the list's
 * adapter for an ImageAdapter showing it. The constructor takes the context and the layout and
 * view ids that the new adapter is built with. execute must be given the URL as its first
 * argument, and any further arguments are ignored.
 */
package pro.sytelor.androdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.net.URL;

import pro.sytelor.androdesign.adapter.ImageAdapter;
import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.errors.WrappedException;

/**
 * Downloads the image at a URL and shows it in the list in place of the placeholder.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final Context context;
    private final RecyclerView recyclerView;
    private final int layoutId;
    private final int imageViewId;

    public ImageLoadTask(Context context, RecyclerView recyclerView, int layoutId, int imageViewId) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutId = layoutId;
        this.imageViewId = imageViewId;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            byte[] data = BitmapUtils.download(context, new URL(urls[0]));
            // decodeByteArray returns null for data that is not an image, which onPostExecute
            // treats like a failed download.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | WrappedException | OutOfMemoryError e) {
            // the placeholder stays
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            recyclerView.setAdapter(new ImageAdapter(context, layoutId, imageViewId, bitmap));
        }
    }
}
