/*
 * Binds a list of FileItem rows for the chooser dialog. Each row is inflated from layoutResId, and
 * its icon and title views are cached in a ViewHolder stored as the view's tag, so recycled rows
 * skip findViewById. The icon and display name are read from the item on every bind. If either
 * throws, the row's title shows the exception message instead.
 */
package com.nordenor.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.storage.StorageException;

public class FileAdapter extends ArrayAdapter<FileItem> {
    private int layoutResId;
    private List<FileItem> items;
    private ViewHolderCallback viewHolderCallback;

    public FileAdapter(Activity context, int resource, int layoutResId, List<FileItem> objects) {
        super(context, resource, objects);
        this.layoutResId = layoutResId;
        this.items = objects;
    }

    /**
     * Looks the item up in the constructor's list, which is the same object ArrayAdapter was
     * given, rather than calling getItem.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutResId, parent, false);

            holder.icon = view.findViewById(com.nordenor.dialog.Resources.Ids.icon);
            holder.title = view.findViewById(com.nordenor.dialog.Resources.Ids.title);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        FileItem fileItem = items.get(position);

        // The icon is set before the title, so when getIcon throws, the title never gets the
        // display name and shows only the error text.
        try {
            holder.icon.setImageDrawable(fileItem.getIcon());
            holder.title.setText(fileItem.getDisplayName());
            if (viewHolderCallback != null) viewHolderCallback.onBind(holder);
        } catch (StorageException | OutOfMemoryWrapper e) {
            holder.title.setText(e.getMessage());
        }

        return view;
    }

    interface ViewHolderCallback {
        void onBind(ViewHolder holder);
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
