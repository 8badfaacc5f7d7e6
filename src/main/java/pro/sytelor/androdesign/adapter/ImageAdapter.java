/*
 * Shows a single bitmap as the only row of a RecyclerView. onCreateViewHolder inflates the
 * configured layout and finds the ImageView by the stored id. onBindViewHolder passes the bitmap
 * through BitmapUtils before showing it, then pads the top by an amount taken from that result.
 */
package pro.sytelor.androdesign.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pro.sytelor.andromeda.BitmapUtils;

public class ImageAdapter extends RecyclerView.Adapter {
    private Bitmap bitmap;
    private Context context;

    /**
     * Non-static inner holder, so its constructor reads imageViewId from the enclosing adapter
     * instance rather than taking it as an argument.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        private ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(imageViewId);
        }
    }

    private int layoutId;
    private int imageViewId;

    public ImageAdapter(Context context, int layoutId, int iD, Bitmap bitmap) {
        this.context = context;
        this.layoutId = layoutId;
        this.imageViewId = iD;
        this.bitmap = bitmap;
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(layoutId, parent, false);
        ImageViewHolder vh = new ImageViewHolder(v);
        return vh;
    }

    public void bindHolder(ImageViewHolder holder, int position) {
        // Preparation runs again on every bind. The result carries both the bitmap to display and
        // a top padding that is converted from dp to pixels below.
        BitmapUtils.BitmapResult result = BitmapUtils.of(bitmap).prepare(context);
        holder.imageView.setImageBitmap(result.bitmap);
        // Shift the image down by the top padding computed for the prepared bitmap
        holder.imageView.setPadding(0, BitmapUtils.dpToPx(context,result.topPadding), 0, 0);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at one whatever the bitmap is, and bindHolder ignores position.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
