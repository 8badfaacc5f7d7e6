/*
 * Describes one path of a storage provider and hands listing, naming, parent lookup, reading and
 * URL resolution to its LoginManager. The directory flag and the URL are computed on first use and
 * cached unless set beforehand through the fluent setters, and the checked flag decides which
 * items a listing mode accepts.
 */
package pro.sytelor.storage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.util.FileUtils;

/**
 * Represents a file or directory of the storage provider
 */
public class StorageItem {
    private boolean checked = false;
    /**
     * Null until known; isDirectory fills it from FileUtils.isDirectory on the first call.
     */
    private Boolean directory;
    private String path;
    private long lastModified = -1;
    private URL url;

    public LoginManager storage;

    public StorageItem(LoginManager storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageItem setUrl(String url) throws StorageException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new StorageException(storage, e);
        }

        return this;
    }

    public StorageItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Mode 0 accepts every item, mode 1 only unchecked items and mode 2 only checked ones; any
     * other mode, such as 3, accepts none.
     */
    public final boolean matchesMode(int mode) {
        return (mode == 1 && !isChecked()) || (mode == 2 && isChecked()) || mode == 0;
    }
    public List<StorageItem> listChildren(int mode) throws OutOfMemoryWrapper, StorageException {
        return storage.listFiles(path, mode);
    }
    
    public StorageItem setDirectory(boolean directory) {
        this.directory = directory;
        return this;
    }
    public boolean isDirectory() {
        if (directory == null) {
            this.directory = FileUtils.isDirectory(path);
        }
        return directory;
    }
    public List<StorageItem> listAll() throws OutOfMemoryWrapper, StorageException {
        return listChildren(0);
    }
   
    public String getPath() {
        return path;
    }
    /**
     * Returns null instead of throwing when the provider cannot resolve the path.
     */
    public String getName() {
        try {
            return storage.delegate.resolvePath(path);
        } catch (StorageException e) {
            return null;
        }
    }
    public StorageItem getParent() {
        // The parent folder of this path; it starts out checked.
        return storage.buildPath(FileUtils.getParent(path)).setChecked(true);
    }

    
    public String readText() throws OutOfMemoryWrapper, StorageException {
        return storage.readString(path);
    }

    /**
     * A URL given through setUrl takes precedence; otherwise the first resolved URL is kept for
     * later calls.
     */
    public URL getUrl() throws StorageException {
        if (url == null) {
            url = storage.resolveUrl(path);
        }
        return url;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
