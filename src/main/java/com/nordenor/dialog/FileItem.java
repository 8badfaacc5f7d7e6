/*
 * Wraps a StorageItem for the chooser list and leaves the folder test, icon, display name and
 * child wrapping to subclasses. listChildren calls createItem on every entry storage lists, so
 * children come back as the same subclass. sortItems gives subclasses a folders-first order.
 */
package com.nordenor.dialog;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;

public abstract class FileItem {
    public StorageItem file;

    public FileItem(StorageItem _file) {
        file = _file;
    }

    public abstract FileItem createItem(StorageItem file);

    protected List<FileItem> sortItems(List<FileItem> items) {
        Collections.sort(items, new Comparator<FileItem>() {
            public int compareItems(FileItem first, FileItem second) {
                // Folders sort before files, then by String.compareTo on display names, which is
                // case-sensitive. For example, folder "b" comes before file "a.txt", and "B.txt"
                // comes before "a.txt".
                if(first.isFolder() && !second.isFolder())return -1;
                if(second.isFolder() && !first.isFolder())return 1;
                return first.getDisplayName().compareTo(second.getDisplayName());
            }

            @Override
            public int compare(FileItem first, FileItem second) {
                return compareItems(first, second);
            }
        });
        return items;
    }

    public abstract boolean isFolder();

    public List<FileItem> listChildren() throws OutOfMemoryWrapper, StorageException {
        List<FileItem> items = new ArrayList<>();
        List<StorageItem> children = file.listAll();
        for(StorageItem item : children) items.add(createItem(item));
        return items;
    }

    public abstract Drawable getIcon() throws OutOfMemoryWrapper, StorageException;

    public abstract String getDisplayName();

    public Drawable getDefaultIcon() throws OutOfMemoryWrapper, StorageException { return null; }

    /**
     * Returns the item's name, not its path. toString is final and returns this value, so the
     * chooser's extension filters look at the name.
     */
    public String getPath() {
        return file.getName();
    }

    public int getStorageType() {
        return file.storage.delegate.getTimeout();
    }

    @Override
    public final String toString() {
        return getPath();
    }
}
