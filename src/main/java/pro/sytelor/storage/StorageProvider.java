/*
 * Defines the base that each storage backend extends: subclasses implement listing, writing,
 * deleting, existence and size checks, folder creation and settings, while this class supplies
 * defaults and shared helpers. The helpers work through the LoginManager in storage, using its
 * settings, activity, context and listener, so a provider built with the no-argument constructor
 * needs that field set before they run. Results go back to the hosting activity through cancel or
 * finishIfDomainMatches, and setProgressListener routes transfer progress to the manager's
 * listener.
 */
package pro.sytelor.storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.Options;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.HttpRequest;

/**
 * Base class of a storage provider
 */
public abstract class StorageProvider {
    /**
     * Set by the protected constructor; the no-argument constructor leaves it null, and cancel,
     * openStream, getFolderTitle and the progress listener all dereference it.
     */
    public LoginManager storage;

    protected JSONObject options = new JSONObject();
    protected boolean cacheEnabled = true;
    private JSONObject settings = new JSONObject();

    public abstract String getName();

    public String getRootPath() throws StorageException {
        return null;
    }

    public String getHomePath() throws StorageException {
        return null;
    }

    public WebView attachView(WebView webView) {
        return webView;
    }

    public void disconnect() {
    }

    /**
     * Opens the URL with the user agent read from the manager's settings and the normalized
     * session id; a missing user agent setting or a connection error is rethrown as a
     * StorageException.
     */
    public InputStream openStream(String url, String sessionId) throws StorageException {
        try {
            return HttpConnector.open(url, storage.settings.getString("useragent"), FileUtils.normalize(sessionId));
        } catch (JSONException | WrappedException e) {
            throw new StorageException(storage, e);
        }
    }

    public String getBasePath() throws StorageException {
        return "";
    }

    public StorageProvider() {
    }

    protected StorageProvider(LoginManager storage) {
        this.storage = storage;
    }

    // Joins the base path with the given name, avoiding doubled or repeated separators
    protected final String resolvePath(String filename) throws StorageException {
        final String resolvedPath = StringUtils.join("/", filename);

        // getBasePath is called again for each check, so an override should return the same value
        // every time. With a base of "" or "/" the joined name is appended directly, and an empty
        // joined name returns the base alone.
        if (getBasePath().equals("") || getBasePath().equals("/") || resolvedPath.equals("")) {
            return getBasePath() + resolvedPath;
        } else if (getBasePath().equals("/" + resolvedPath)) {
            return resolvedPath;
        }

        // Otherwise one slash separates them: base "/docs" and joined "a.txt" give "/docs/a.txt".
        return getBasePath() + "/" + resolvedPath;
    }

    public LoginManager getStorage() {
        return storage;
    }

    public String[] getPlainKeys() {
        return new String[0];
    }

    public Intent createIntent() {
        return new Intent(storage.activity, StorageActivity.class);
    }

    public String serialize(JSONObject object) {
        return object.toString();
    }

    public Map<String, Object> transformParams(Map<String, Object> serviceParams) {
        return serviceParams;
    }

    public int getTimeout() {
        return 30;
    }


    public abstract int makeFolders(String filename) throws StorageException;

    public abstract List<StorageItem> listFiles(String filename, int filter) throws OutOfMemoryWrapper, StorageException;

    public abstract String getLocation(String path) throws StorageException;

    public abstract void writeStream(InputStream stream, String path, boolean overwrite, boolean createRecursive) throws StorageException;

    public abstract void deleteFile(String path) throws StorageException;

    public abstract Options createFromBundle(Bundle bundle) throws StorageException;

    public abstract boolean exists(String path) throws StorageException;

    public abstract JSONObject applySettings(JSONObject jsonSettings) throws StorageException;

    public abstract long getFileSize(String filename) throws StorageException;

    /**
     * Starts every provider from icon 0 and layout 0 and lets applySettings change or replace the
     * object; the result is whatever applySettings returns.
     */
    final JSONObject buildLayoutSettings() throws StorageException {
        try {
            JSONObject result = new JSONObject();
            result.put("icon", 0);
            result.put("layout", 0);
            return applySettings(result);
        } catch (JSONException e) {
            throw new StorageException(storage, e);
        }
    }

    /**
     * Ends the hosting activity with RESULT_CANCELED and the given data, then returns the same
     * manager so callers can keep their reference.
     */
    public LoginManager cancel(Intent data) {
        storage.activity.setResult(Activity.RESULT_CANCELED, data);
        storage.activity.finish();

        return storage;
    }

    /**
     * The ref parameters are parsed and returned as RESULT_OK extras before finishing only when
     * both maps carry the same domain; otherwise nothing changes. The same manager is returned in
     * both cases.
     */
    public LoginManager finishIfDomainMatches(Map<String, String> current, Map<String, String> remote) throws StorageException {
        try {
            if (current.get("domain").equals(remote.get("domain"))) {
                Map<String, Object> fields = HttpConnector.parseMap(current.get("ref"));
                storage.activity.setResult(Activity.RESULT_OK, IntentExtras.fromMap(fields));
                storage.activity.finish();
            }
        } catch (JSONException e) {
            throw new StorageException(storage, e);
        }

        return storage;
    }

    public StorageProvider asRoot() throws StorageException {
        return this;
    }

    public abstract StorageProvider withContext(LoginManager storage) throws StorageException;

    protected final boolean allowsPath(String filename, boolean update) throws StorageException {
        // Equivalent to update || !exists(filename); exists is only queried when update is
        // false.
        return (!update && !exists(filename)) || update;
    }

    protected String getFolderTitle() {
        return storage.context.getString(Resources.StringRes.apps_folder_title);
    }

    /**
     * Routes transfer events to the manager's listener and checks for it on every event, so it can
     * be set or cleared during a transfer; onStart is ignored and onStatus drops the content type.
     */
    protected final HttpRequest setProgressListener(HttpRequest request) {
        request.setListener(new HttpConnector.ProgressListener() {
            @Override
            public void onStart(long fileSize) {

            }

            @Override
            public void onProgress(long readBytes, long fileSize) {
                if (storage.listener != null) {
                    storage.listener.onProgress(readBytes, fileSize);
                }
            }

            @Override
            public void onFailure(int statusCode, String body) {
                if (storage.listener != null) {
                    storage.listener.onFailure(statusCode, body);
                }
            }

            @Override
            public void onStatus(int statusCode, String contentType) {
                if (storage.listener != null) {
                    storage.listener.onStatus(statusCode);
                }
            }
        });

        return request;
    }
}
