/*
 * Routes login and file operations for one account to the StorageProvider whose name matches the
 * account type. The constructors register four providers and open a KeyValueStore, whose backend
 * becomes preferences. They do not assign delegate themselves. setAccount, setData, setBundle or
 * setFromArray must pick a provider first, because nearly every other method forwards to delegate,
 * usually after running the path through resolvePath. Login either loads the provider's page in a
 * WebView through showLogin, or starts the provider's activity with request code 200, whose result
 * handleActivityResult stores and commits.
 */
package pro.sytelor.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.WebUtils;
import pro.sytelor.andromeda.CachedPreferences;
import pro.sytelor.andromeda.CursorJson;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.Options;
import pro.sytelor.storage.sftp.CloudStorage;
import pro.sytelor.storage.sftp.FolderStorage;
import pro.sytelor.storage.sftp.FtpStorage;
import pro.sytelor.storage.sftp.SftpStorage;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.HttpRequest;
import pro.sytelor.util.IoUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.StreamUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;

public class LoginManager {
    public Context context;
    public Activity activity;
    /**
     * True until setData first copies the provider's options into the store. It is cleared then,
     * so later setData calls leave stored values alone.
     */
    private boolean pending = true;
    /**
     * When true, setData swaps delegate for delegate.asRoot(). setBundle clears it.
     */
    private boolean commitOnSet = true;
    /**
     * setAccount merges this from the account type's entry in accountSettings and getValues().
     * startLoginActivity sends each entry as a string extra, and downloadFrom reads its
     * "useragent".
     */
    public JSONObject settings = new JSONObject();
    /**
     * Zero means unset. initDelegate then loads it from the accountType + "_account" preference,
     * defaulting to 1, and registerAccount sets it to the new count of registered entries.
     */
    int accountIndex = 0;
    /**
     * Kept in registration order. findDelegate returns the first provider whose name matches, and
     * EntryIndex sizes its arrays by this list.
     */
    private List<StorageProvider> delegates = new ArrayList<>();
    public boolean wifiOnly = true;
    public JSONObject accountSettings = new JSONObject();
    public CachedPreferences preferences;
    private Map<String, JSONObject> cache = new HashMap<>();
    protected String accountType;
    public StorageProvider delegate;
    public StorageCallback listener;
    String storageName;
    private HttpConnector.ProgressListener progressListener;
    public KeyValueStore store;

    protected LoginManager() {
    }

    /**
     * Index 0 leaves the account number to be loaded from preferences by initDelegate.
     */
    public LoginManager(Context context) {
        this(context, 0);
    }

    public LoginManager(Context context, int id) {
        this(context, id, "storage");
    }

    /**
     * activity is set only for an Activity context, and showLogin, createWebView and
     * startLoginActivity use it. The providers are registered before the store is created.
     */
    public LoginManager(Context context, int id, String namespace) {
        this.context = context;
        this.accountIndex = id;
        this.storageName = namespace;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        addDelegate(new FtpStorage())
                .addDelegate(new SftpStorage())
                .addDelegate(new FolderStorage())
                .addDelegate(new CloudStorage());
        store = new KeyValueStore(this);
        preferences = store.getBackend();
    }

    public LoginManager(Context context, Bundle params) {
        this(context, params.getInt("id"));
    }

    /**
     * Shows the message in the error layout and makes a click on it rerun showLogin, so the
     * connectivity checks are repeated on each retry.
     */
    private void showErrorWithRetry(final TextView error, View layout, int message) {
        error.setText(message);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin(error, view);
            }
        });
    }


    /**
     * Recurses into directories, and only regular files are written. Each child goes below path
     * under its own name. Every file is written with createRecursive true.
     */
    private void writeFileTree(File f, String path, boolean overwrite, String root) throws FileNotFoundException, StorageException {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                writeFileTree(child, path + "/" + IoUtils.resolveChild(f.getAbsolutePath(), child), overwrite, root);
            }
        } else {
            // A plain file is written at path itself, so writeFile on a single file uses path as
            // the target name rather than as a folder.
            writeStream(new FileInputStream(f), path, overwrite, true);
        }
    }


    /**
     * Pairs row elements by position with the keys of getValues() in its iteration order, where
     * "type" is inserted first. For keys type, host, port and row ["sftp","h",22] the result is
     * {"type":"sftp","host":"h","port":22}. A row shorter than the key list ends in
     * StorageException, and extra elements are ignored.
     */
    private JSONObject mapValuesFromArray(JSONArray row) throws StorageException {
        try {
            JSONObject keyedParams = new JSONObject();
            int index = 0;
            for (String key : getValues().keySet()) {
                keyedParams.put(key, row.get(index++));
            }
            return keyedParams;
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
    }


    /**
     * Linear search. It returns null when no provider name equals account, and each provider's
     * getName() must be non-null.
     */
    private StorageProvider findDelegate(String account) {
        for (StorageProvider delegate : delegates) {
            if (delegate.getName().equals(account)) {
                return delegate;
            }
        }
        return null;
    }
    private Object readValue(String key) throws StorageException {
        return store.readValue(key, getValues());
    }
    /**
     * Appends type to the array stored under the current accountType in the "accounts" preference,
     * not under type itself. Only a new entry writes anything: the array is saved, and its new
     * length goes to accountType + "_account" and into accountIndex. Example: ["a"] plus "b" gives
     * length 2, so accountIndex becomes 2; adding "a" again changes nothing.
     */
    private void registerAccount(String type) throws JSONException, StorageException {
        JSONObject profiles = getAccountsJson();
        JSONArray items = new JSONArray();
        if (profiles.has(accountType)){
            items = profiles.getJSONArray(accountType);
        }
        int length = NumberUtils.length(items);
        if (!ListUtils.contains(type,items)) {
            items.put(type);
            length =length+1;
            profiles.put(accountType, items);
            preferences.write("accounts", profiles.toString());
            preferences.write(accountType + "_account", length);
            accountIndex = length;
        }
    }
    /**
     * delegate must already be chosen, since it is rebound through withContext(this).
     */
    private void initDelegate() throws StorageException {
        if (accountIndex == 0) {
            accountIndex = preferences.getInt(accountType + "_account", 1);
        }
        delegate = delegate.withContext(this) ;
    }
/**
 * fields maps each value name to a view id. The view with that id must be an EditText, and it gets
 * readValue(name) as its text. The same dialog view is returned.
 */
public final View fillDialogFields(AlertDialog.Builder builder, View dialog, JSONObject fields) throws StorageException {
    try {
        JSONArray names = fields.names();
        for (int i = 0; i < NumberUtils.length(names); i++) {
            String name = names.getString(i);
            ((EditText) dialog.findViewById(fields.getInt(name))).setText(readValue(name).toString());
        }
    } catch (JSONException e) {
        throw new StorageException(this, e);
    }
    return dialog;
}
    public WebView attachWebView(WebView web) {
        return delegate.attachView(web);
    }
    public InputStream openResource(String file, String sessionId) throws StorageException {
        // The path is resolved to the location the provider opens, which is opened together with
        // sessionId.
        file = delegate.resolvePath(file);
        return delegate.openStream(delegate.getLocation(file), sessionId);
    }
    public String getEndpoint() {
        return delegate.getName();
    }
    /**
     * JSON objects are serialized by the provider, and anything else, null included, goes through
     * String.valueOf. StorageException's JSONObject constructor builds its message here.
     */
    public String toJsonString(Object valuesData) {
        if (valuesData instanceof JSONObject)
            return this.delegate.serialize ((JSONObject) valuesData);
        else
            return String.valueOf(valuesData);
    }
    public List<StorageItem> listFiles(String path, int filter) throws OutOfMemoryWrapper, StorageException {
        return delegate.listFiles (path,filter);
    }
    /**
     * Only request code 200, the one startLoginActivity uses, with non-null data is handled, and
     * the returned map is empty on every path. A cancel returns quietly. Any other non-OK result,
     * or an OK result without extras, throws. On success the account is registered under
     * toResult(bundle)'s key, every extra is stored as a string, preferences are committed and the
     * listener gets onDone.
     */
    public Map<String, String> handleActivityResult(int requestCode, int resultCode, Intent data) throws StorageException {
        try {
            Map<String, String> values = new HashMap<>();
            Bundle bundle;
            if (data == null || requestCode != 200) {
                return values;
            }
            bundle = data.getExtras();
            if (bundle == null || resultCode != Activity.RESULT_OK) {
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:

                        break;
                    default:
                        // The message is "error", followed by ": " and "error_description" when
                        // present. For example, "denied" and "closed" give "denied: closed".
                        throw new StorageException(bundle == null ? "No sign-in result" : bundle.getString("error")+ (bundle.getString("error_description") != null ? ": " + bundle.getString("error_description") : ""));
                }
                return values;
            }



            try {
                this.registerAccount(this.toResult(bundle).getKey());
                for (String key: bundle.keySet()) {


                   this.store.putValue(key, bundle.getString(key));
                }
               this.preferences.commit();
                if (this.listener != null) this.listener.onDone();
            } catch (JSONException e) {
                throw new StorageException(this, e);
            }
            return values;
        } catch (Throwable e) {
            // sneakyThrow rethrows the caught throwable unchanged, so a StorageException raised
            // above reaches the caller unwrapped.
            throw sneakyThrow(e);
        }
    }
    /**
     * handleActivityResult registers the key of this provider-built Options as the account entry.
     */
    public Options toResult(Bundle bundle) throws StorageException {
        return delegate.createFromBundle(bundle);
    }
    /**
     * Joins the segments with "/" and wraps the result in a StorageItem tied to this manager.
     */
    public final StorageItem buildPath(String... paths) {
        return new StorageItem(this, ListUtils.join("/", paths));
    }
    public LoginManager handleKey(int keyCode) throws StorageException {
        return handleKey(new Intent(), keyCode);
    }
    public LoginManager cancel(Intent data){
        return delegate.cancel(data);
    }
    public LoginManager handleKey(Intent data, int keyCode) {
        // Only the back key goes to the provider's cancel, and any other code returns this unchanged.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                return cancel(data);
            default: ;

        }
        return this;
    }
    public LoginManager showLogin (final TextView message, View layout) {
        int error;
        // Needs a network connection and passes wifiOnly to DeviceUtils.isAllowed, and a failure
        // shows a retryable error. The login page needs the manager built with an Activity
        // context.
        if (DeviceUtils.isOnline(context)) {
            if (DeviceUtils.isAllowed(context, wifiOnly)) {

                try {

                    // The provider-attached WebView loads getLoginUrl(), which is the provider's
                    // root path, and replaces the activity's content.
                    activity.setContentView(WebUtils.createView(createWebView(), getLoginUrl(), true,new WebUtils.PageListener() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            try {

                                // The provider compares the query parameters of the finished URL
                                // with those of getRedirectUrl(). Errors go to the message view.
                                Map<String, String> actual = HttpConnector.parseQuery(url);
                                Map<String, String> expect = HttpConnector.parseQuery(getRedirectUrl());

                                LoginManager.this.delegate.finishIfDomainMatches(actual, expect);
                            } catch (StorageException | MalformedURLException e) {

                                message.setText( e.getMessage());
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap icon) {
                        }
                    }));
                } catch (StorageException e) {

                    message.setText( e.getMessage());
                }
                return this;
            }
            error = Resources.StringRes.alert_error_only_wifi;
        } else {
            error = Resources.StringRes.alert_error_nointernet;
        }
        showErrorWithRetry(message, layout, error);
        return this;
    }

    /**
     * type must name a registered provider, because getValues and initDelegate call into the
     * chosen delegate. A cached entry for type in accountSettings is merged with the provider's
     * parameters into settings.
     */
    public LoginManager setAccount(String type) throws JSONException, StorageException {
        this.accountType = type;
        delegate = findDelegate(type);
        JSONObject cachedParams = accountSettings.optJSONObject(type);
        settings = ListUtils.merge(cachedParams == null ? new JSONObject() : cachedParams, getValues());
        initDelegate();
        return this;
    }
    /**
     * Auto-commit is turned off and stays off, so setData will not swap in asRoot(). wifi_only in
     * config overrides wifiOnly only when present, and the converted bundle is placed under type.
     */
    public LoginManager setBundle(String type, Bundle config) throws StorageException {
        setAutoCommit(false);
        wifiOnly = config.getBoolean("wifi_only", wifiOnly);
        JSONObject authenticationConfig = new JSONObject();
        try {
            authenticationConfig.put(type, CursorJson.toJson(config));
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
        return setData(type, authenticationConfig);

    }
    /**
     * accountSettings is replaced before setAccount, which reads the type's entry from it. On the
     * first call whose provider has options, each option is written to the store, the editor is
     * applied and preferences is refreshed from the store's backend.
     */
    public LoginManager setData(String type, JSONObject params) throws StorageException {
        try {
            accountSettings = params;
            setAccount(type);
            if (commitOnSet) {
                delegate = delegate.asRoot();
            }
            if (pending && NumberUtils.length(delegate.options) > 0) {
                JSONArray names = delegate.options.names();
                for (int i = 0; i < NumberUtils.length(names); i++) {
                    String k = names.getString(i);
                    store.putValue(k, delegate.options.get(k));
                }
                preferences.editor.apply();

                preferences = store.getBackend();
                pending = false;
            }
            return this;
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
    }
    /**
     * Element 0 is the account type. The whole array, element 0 included, is then mapped onto the
     * getValues() keys.
     */
    public LoginManager setFromArray(JSONArray params) throws StorageException {
        try {
            accountType = params.getString(0);
            // delegate is set before mapValuesFromArray because getValues() calls into it.
            delegate = findDelegate(accountType);

            JSONObject authenticationConfig = new JSONObject();
            authenticationConfig.put(accountType, mapValuesFromArray(params));
            setData(accountType, authenticationConfig);
            return this;
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
    }
    public LoginManager setProgressListener(HttpConnector.ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }
    /**
     * Appends to the list. Because findDelegate takes the first match, a provider sharing a name
     * with an earlier one is never chosen.
     */
    public LoginManager addDelegate(StorageProvider delegate) {
        delegates.add(delegate);
        return this;
    }

    public LoginManager setListener(StorageCallback callback) {
        this.listener = callback;
        return this;
    }
    /**
     * Read only by setData, which calls asRoot() on the provider while this is true.
     */
    public LoginManager setAutoCommit(boolean autoCommit) {
        this.commitOnSet = autoCommit;
        return this;
    }
    public final void writeFile(File f, String path) throws StorageException {
        writeFile(f, path, true);
    }

    /**
     * A directory is copied recursively, with each file written below path. An IOException from
     * opening a file becomes a StorageException.
     */
    public final void writeFile(File f, String path, boolean overwrite) throws StorageException {
        try {
            // createRecursive is always true here.
            writeFileTree(f, path, overwrite, f.getAbsolutePath());
        } catch (IOException e) {
            throw new StorageException(this, e);
        }
    }

    public final void writeStream(InputStream stream, String path) throws StorageException {
        writeStream(stream, path, true);
    }

    public final void writeStream(InputStream stream, String path, boolean overwrite) throws StorageException {
        writeStream(stream, path, overwrite, true);
    }

    /**
     * Every write funnels through here: the provider resolves the path first and then receives the
     * stream with both flags.
     */
    public void writeStream(InputStream stream, String path, boolean overwrite, boolean createRecursive) throws StorageException {
        path = delegate.resolvePath(path);
        delegate.writeStream(stream, path, overwrite, createRecursive);
    }

    public final void writeValue(Object val, String path) throws StorageException {
        writeValue(val, path, true);
    }

    public final void writeValue(Object val, String path, boolean overwrite) throws StorageException {
        writeValue(val, path, overwrite, true);
    }

    /**
     * writeValue(v, p, true, false) overwrites p and creates no missing folders.
     */
    public final void writeValue(Object val, String path, boolean overwrite, boolean createRecursive) throws StorageException {
        writeStream(StreamUtils.stringToStream(val), path, overwrite, createRecursive);
    }

    // Stores the provider name in the ".storage" file
    public final void writeStorageMarker() throws StorageException {
        // Written with overwrite true and createRecursive false.
        writeValue(getEndpoint(), ".storage", true, false);
    }



    /**
     * The parent folders of output are created first. IOExceptions from either step become
     * StorageException.
     */
    public void exportToFile(String file, File output) throws StorageException {
        try {
            FileUtils.makeDirs(FileUtils.parent(output));
            exportTo(file, new FileOutputStream(output));
        } catch (IOException e) {
            throw new StorageException(this, e);
        }
    }

    public void exportTo(String file, OutputStream os) throws StorageException {
        try {
            // The progress listener and the length from getLength() are passed to copyStream
            // for progress reporting.
            HttpConnector.copyStream(openStream(file), os, progressListener, getLength(file));
            // Reported with a fixed code 200 once the copy returns, and only when a listener is
            // set.
            if (progressListener != null) progressListener.onComplete(200, file);
        } catch (IOException e) {
            throw new StorageException(this, e);
        }
    }

    public void downloadFrom(URL url, String path) throws StorageException {
        downloadFrom(url, path, true, true);
    }

    /**
     * Issues a GET with the "useragent" setting, which is empty when absent because optString
     * falls back to "". The response stream is written to file through the provider.
     */
    public void downloadFrom(URL url, String file, boolean overwrite, boolean createRecursive) throws StorageException {
        try {
            HttpRequest conn = new HttpRequest("GET", url, settings.optString("useragent"));
            writeStream(conn.getStream(), file, overwrite, createRecursive);
        } catch (WrappedException e) {
            throw new StorageException(this, e);
        }
    }

    /**
     * The provider's intent carries type, id and wifi_only, then the entries of args, then every
     * settings entry as a string. It is started with request code 200, which handleActivityResult
     * checks, and it needs an Activity context.
     */
    public void startLoginActivity(Map<String, Object> args) throws StorageException {
        try {
            Intent intent = this.delegate.createIntent();

            intent.putExtra("type", this.accountType);
            intent.putExtra("id", this.accountIndex);
            intent.putExtra("wifi_only", this.wifiOnly);
            Intent params = IntentExtras.addParams(intent, args);
            JSONArray keys = this.settings.names();
            for (int i = 0; i < NumberUtils.length(keys); i++) {
                String k = keys.getString(i);
                params.putExtra(k, this.settings.getString(k));
            }
            activity.startActivityForResult(params, 200);


        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
    }

    public URL resolveUrl(String path) throws StorageException {
        try {
            path = delegate.resolvePath(path);
            // The provider's location of the resolved path is parsed as the URL.
            return new URL(this.delegate.getLocation(path));
        } catch (MalformedURLException e) {
            throw new StorageException(this, e);
        }
    }
    /**
     * The LinkedHashMap starts with "type", so that key leads unless the provider reorders it.
     * Each call rebinds delegate through withContext(this) before the provider adds its
     * parameters.
     */
    public Map<String, Object> getValues() throws StorageException {

        Map<String, Object> values = new LinkedHashMap<>();
        values.put("type", accountType);
         delegate = delegate.withContext(this);

        return delegate.transformParams(values);
    }
    public LoginManager setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    /**
     * Registers type, then stores each value. Keys whose provider default is an Integer go through
     * putInt, so a value JSONObject.getInt cannot convert throws. getValues() is recomputed for
     * every key. The method ends with a commit and onDone.
     */
    public void saveValues(String type, JSONObject values) throws StorageException {
        JSONArray valueData = values.names();
        try {
            registerAccount(type);
            for (int i = 0; i < NumberUtils.length(valueData); i++) {
                String key = valueData.getString(i);
                if(getValues().get(key) instanceof Integer)
                    store.putInt(key,values.getInt(key));
                else
                    store.putValue(key,values.get(key));

            }
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
        store.commit();
        if (listener != null) listener.onDone();
    }

    public InputStream openStream(String file) throws StorageException {
        return openResource(file, "");
    }
    /**
     * The whole file is read into memory, hence the declared OutOfMemoryWrapper.
     */
    public final String readString(String file) throws OutOfMemoryWrapper, StorageException {
        try {
            return IoUtils.readString(openStream(file));
        } catch (IOException e) {
            throw new StorageException(this, e);
        }
    }
    public EntryIndex createEntryIndex() throws StorageException {
        return new EntryIndex();
    }
    /**
     * exportTo uses this size for progress reporting.
     */
    public long getLength(String file) throws StorageException {
        file=delegate.resolvePath(file);
        return delegate.getFileSize(file);
    }
    /**
     * Each provider parameter's default serves as the fallback for the stored value. Integer
     * defaults are read as ints and others as strings, so a default port of 22 with nothing stored
     * yields 22.
     */
    public JSONObject getAllValues() throws StorageException {
        try {
            initDelegate();
            Map<String, Object> values = getValues();
            JSONObject json = new JSONObject();
            for (String k : values.keySet()) {
                Object v = values.get(k);
                if (v instanceof Integer) {
                    json.put(k,store.getInt(k,(Integer)v));
                }
                else {
                    json.put(k, store.getStringOrDefault(k,v.toString()));
                }
            }
            return json;
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
    }
    public void startLogin() throws StorageException {
        startLoginActivity(new HashMap<String, Object>());
    }
    public boolean exists(String file) throws StorageException {
        file = delegate.resolvePath(file);
        return delegate.exists(file);

    }
    public int makeFolders(String file) throws StorageException {
        file = delegate.resolvePath(file);
       return delegate.makeFolders(file);
    }
    public LoginManager resetStorage() {
        return delegate.getStorage();
    }
    /**
     * Maps account type to the array registerAccount appends to. It is an empty object when
     * nothing has been saved.
     */
    public JSONObject getAccountsJson() throws StorageException {
        try {
            return preferences.readJson("accounts", new JSONObject());
        } catch (JSONException e) {
            throw new StorageException(this, e);
        }
    }

    public JSONObject getSettings() throws StorageException {
        return delegate.buildLayoutSettings();
    }
    public void remove(String file) throws StorageException {
        file = delegate.resolvePath(file);
       this.delegate.deleteFile(file);
    }

    public String getPath() throws StorageException {
        return this.delegate.getBasePath();
    }

   public void disconnect() {
        this.delegate.disconnect();
    }
    public String getLoginUrl() throws StorageException {
         return this.delegate.getRootPath();
    }

    public String getRedirectUrl() throws StorageException {
       return this.delegate.getHomePath();
    }
    /**
     * Needs an Activity context. The provider attaches itself to the new WebView.
     */
    public final WebView createWebView() {
        return attachWebView(new WebView(this.activity));
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


      /**
       * Filled when created. For each provider in registration order, names holds getName() and
       * titles holds the "title" from applySettings on an empty JSON object. A provider without
       * "title" makes the whole index fail with StorageException.
       */
      public class EntryIndex  {
          private List<Entry> entries = new ArrayList<>();
          public String[] names = new String[NumberUtils.length(delegates)];
          public String[] titles = new String[NumberUtils.length(delegates)];
          EntryIndex() throws StorageException{
              int i = 0;
              for (StorageProvider delegate: delegates){
                  try{
                      JSONObject params = delegate.applySettings(new JSONObject());
                      Entry entry = new Entry();
                      entry.name = names[i]=delegate.getName();
                      entry.title = titles[i]=params.getString("title");
                      entries.add(entry);
                      i++;
                  }catch (JSONException e){
                      throw new StorageException(e);
                  }
              }
          }

      }
      public class Entry {
          private String name;
          private String title;
      }

    @Override
    public String toString() {
        return getEndpoint();
    }
}
