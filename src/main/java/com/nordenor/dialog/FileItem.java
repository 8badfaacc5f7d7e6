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

    /**
     * Factory so listChildren and the chooser build items of the caller's own subclass.
     */
    public abstract FileItem createItem(StorageItem file);

    protected List<FileItem> sortItems(List<FileItem> items) {
        // Folders come before files, and within each group items are ordered by display name with
        // case-sensitive compareTo, so "B" sorts before "a".
        Collections.sort(items, new Comparator<FileItem>() {
            public int compareItems(FileItem arg0, FileItem arg1) {
                if(arg0.isFolder() && !arg1.isFolder())return -1;
                if(arg1.isFolder() && !arg0.isFolder())return 1;
                return arg0.getDisplayName().compareTo(arg1.getDisplayName());
            }

            @Override
            public int compare(FileItem p1, FileItem p2) {
                return compareItems(p1, p2);
            }
        });
        return items;
    }

    public abstract boolean isFolder();

    public List<FileItem> listChildren() throws OutOfMemoryWrapper, StorageException {
        List<FileItem> items = new ArrayList<>();
        // One item per entry from listAll, unsorted here; subclasses sort if needed.
        List<StorageItem> futureItems = file.listAll();
        for(StorageItem item : futureItems) items.add(createItem(item));
        return items;
    }

    public abstract Drawable getIcon() throws OutOfMemoryWrapper, StorageException;

    public abstract String getDisplayName();

    public Drawable getDefaultIcon() throws OutOfMemoryWrapper, StorageException { return null; }

    /**
     * Returns the bare name, not a full path. toString uses it, so the extension filters in
     * FileChooser match on names.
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
