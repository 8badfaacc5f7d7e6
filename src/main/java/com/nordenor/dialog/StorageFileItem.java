/*
 * Concrete chooser item that treats a checked StorageItem as a folder, draws one of two gray
 * icons, and sorts listed children with folders first. Each instance fills its own two-entry icon
 * map in the constructor.
 */
package com.nordenor.dialog;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.util.FileUtils;

public class StorageFileItem extends FileItem {
    private Map<String, Integer> iconMap = new HashMap<>();

    public StorageFileItem(StorageItem file) {
        super(file);
        iconMap.put("text/directory", com.nordenor.dialog.Resources.Drawables.ic_folder_gray_24dp);
        iconMap.put("application/octet-stream", com.nordenor.dialog.Resources.Drawables.ic_file_gray_24dp);
    }

    @Override
    public Drawable getDefaultIcon() {
        return null;
    }

    @Override
    public FileItem createItem(StorageItem file) {
        return new StorageFileItem(file);
    }

    @Override
    public boolean isFolder() {
        return file.isChecked();
    }

    @Override
    public List<FileItem> listChildren() throws OutOfMemoryWrapper, StorageException {
        return sortItems(super.listChildren());
    }

    @Override
    public Drawable getIcon() {
        // The folder icon covers checked items and any item whose path is exactly ".."; every
        // other item gets the file icon.
        return !file.getPath().equals("..") && !isFolder() ?
                BitmapUtils.getDrawable(file.storage.context, iconMap.get("application/octet-stream")) :
                BitmapUtils.getDrawable(file.storage.context, iconMap.get("text/directory"));
    }

    @Override
    public String getDisplayName() {
        // Uses the same FileUtils call the chooser uses to recognise "..", so a row shows ".."
        // exactly when a tap on it goes to the parent.
        return FileUtils.getFileName(file.getPath(), true);
    }
}
