/*
 * Wraps a storage entry as a gallery item whose children, preview and name all come from that
 * entry. listChildren wraps each listed child in another FolderItem that shares the same gallery.
 * The gallery's item width sets the square size of every fetched bitmap. getDefaultIcon previews a
 * folder with the image of its first qualifying child.
 */
package com.nordenor.gallery;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.nordenor.dialog.FileItem;
import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.util.FileUtils;

public class FolderItem extends FileItem {

   private GalleryView gallery;
    public FolderItem(GalleryView gallery, StorageItem file)
    {
        super(file);
        this.gallery = gallery;
    }

    /**
     * Scans the children in listing order and returns the icon of the first one that is a
     * directory and not checked. Gives null when no child qualifies.
     */
    @Override
    public Drawable getDefaultIcon() throws OutOfMemoryWrapper, StorageException {
        for(StorageItem file: this.file.listAll())
        {
            if((!file.isChecked() && file.isDirectory()))
            {
                 FileItem fileItem = new FolderItem(gallery, file);
                return fileItem.getIcon();
            }
        }
        return null;
    }

    @Override
    public FileItem createItem(StorageItem file) {
        return new FolderItem(null, file);
    }

    @Override
    public boolean isFolder() {
        return this.file.isChecked();
    }

    @Override
    public List<FileItem> listChildren() throws OutOfMemoryWrapper, StorageException {
        List<FileItem> items = new ArrayList<>();
        for(StorageItem file : this.file.listAll())
        {
            items.add(new FolderItem(gallery, file));
        }
        return sortItems(items);
    }

    /**
     * The item width is passed for both bounds, so a 150-pixel item asks for a 150 by 150 bitmap.
     * Read and parse failures come back as StorageException, while OutOfMemoryWrapper passes
     * through unchanged.
     */
    @Override
    public Drawable getIcon() throws OutOfMemoryWrapper, StorageException
    {
        try {
            return BitmapUtils.toDrawable(BitmapUtils.fetchBitmap(file.getUrl(), this.file.storage.settings.getString("useragent"), gallery.getItemWidth(), gallery.getItemWidth()));
        }
        catch(IOException | WrappedException | JSONException e) {
            throw new StorageException(e);
        }
    }

    @Override
    public String getDisplayName()
    {
        return FileUtils.getFileName(file.getPath());
    }
}
