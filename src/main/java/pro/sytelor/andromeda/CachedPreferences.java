package pro.sytelor.andromeda;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SharedPreferences wrapper with per-key default values and optional encryption of string values
 * 
 */
public class CachedPreferences implements SharedPreferences {

	/**
	 * Shared by every reader; writes go only through the editor field.
	 */
	public SharedPreferences prefs;
	/**
	 * One editor is reused for every write(), so pending changes pile up until commit() or a save
	 * call applies them all.
	 */
	public Editor editor;
	private Map<String, Object> cache;

	/**
	 * Wrap SharedPreferences in a convinience class around the given context
	 * 
	 * @param context
	 *            The Context object to use
	 * @param name
	 *            The name of the SharedPreferences file
	 */
	public CachedPreferences(Context context, String name) {
		// With an empty default map, readInt falls back to 0 and readFlag to false.
		this(context, name, new HashMap<String, Object>());
	}

	/**
	 * Wrap SharedPreferences in a convenience class around the given context
	 * 
	 * @param context
	 *            The Context object to use
	 * @param name
	 *            The name of the SharedPreferences file
	 * @param defaultCache
	 *            A default set of preferences to return if keys do not exist
	 */
	public CachedPreferences(Context context, String name, Map<String, Object> defaultCache) {
		this(context, name, defaultCache, Context.MODE_PRIVATE);
	}

	/**
	 * Wrap SharedPreferences in a convenience class around the given context
	 * 
	 * @param context
	 *            The Context object to use
	 * @param name
	 *            The name of the SharedPreferences file
	 * @param defaultCache
	 *            A default set of preferences to return if keys do not exist
	 * @param override
	 *            The mode passed to {@link Context#getSharedPreferences(String, int)}
	 */
	public CachedPreferences(Context context, String name, Map<String, Object> defaultCache, int override) {
		prefs = context.getSharedPreferences(name, override);
		// edit() reads prefs, so prefs must be assigned before this line.
		editor = this.edit();
		cache = defaultCache;
	}

	/**
	 * Returns the default value stored for the given key, or the given default value if the key is not found.
	 * 
	 * @param key
	 *            The key to read
	 * @param defaultValue
	 *            The default value (if key is not found)
	 * @return The value of the key or the default
	 */
	private Object valueOrDefault(String key, Object defaultValue) {
		Object value;
		value = cache.get(key);
		// A key mapped to null in the default map counts as absent.
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * Returns the integer value of the given key
	 * 
	 * @param key
	 *            The key to read
	 * @return The value of the key, or the default if it is not found
	 */
	public int readInt(String key) {
		// The default map entry for this key must be an Integer, or the cast throws
		// ClassCastException.
		return this.getInt(key, (Integer) valueOrDefault(key, 0));
	}

	/**
	 * Returns the integer value of a key, using the specified default value
	 * 
	 * @param key
	 *            The key to read
	 * @param defaultValue
	 *            The default value
	 * @return The value of the key or the default value if the key cannot be found
	 */
	public int readInt(String key, int defaultValue) {
		return this.getInt(key, defaultValue);
	}

	/**
	 * Returns the string value of a key, using the given default value
	 * 
	 * @param key
	 *            The key to read
	 * @param defaultValue
	 *            The default value
	 * @return The value of the key, or the default if not found
	 */
	public String readString(String key, String defaultValue) {
		return this.getString(key, defaultValue);
	}

	/**
	 * Returns the string value of a key, using the given default value, and decrypts the value if requested.
	 * 
	 * @param key
	 *            The key to read
	 * @param defaultValue
	 *            The default value
	 * @param decrypt
	 *            Whether to decrypt the value
	 * @return The value of the key, or the default value if not found
	 * @throws Crypto.DecryptException
	 *             If the string cannot be decrypted
	 */
	public String readDecrypted(String key, String defaultValue, boolean decrypt) throws Crypto.DecryptException {
		String data = this.getString(key, defaultValue);
		// The default is returned as given, not decrypted. A stored value equal to the default is
		// also returned undecrypted.
		if (decrypt && data != null && !data.equals(defaultValue)) {
			data = Crypto.decrypt(data);
		}
		return data;
	}

	/**
	 * Returns the JSONObject value of a key, using the given default value
	 * 
	 * @param key
	 *            The key to read
	 * @param defaultValue
	 *            The default value
	 * @return The JSONObject index by the given key, or the default if not found
	 * @throws JSONException
	 *             If the key index does not have a valid JSONObject string value
	 */
	public JSONObject readJson(String key, JSONObject defaultValue) throws JSONException {
		// defaultValue must be non-null. A missing key parses a new object from its text rather
		// than returning the same instance.
		return new JSONObject(this.readString(key, defaultValue.toString()));
	}

	/**
	 * Apply the pending editor changes
	 */
	public void commit() {
		// apply() updates memory at once and writes to disk in the background. This covers every
		// write() made since the last apply.
		editor.apply();
	}

	/**
	 * Write the value of key without encryption and without committing. @see #writeValue(String, Object, boolean)
	 * 
	 * @param key
	 *            The key to write
	 * @param value
	 *            The value to write
	 */
	public void write(String key, Object value) {
		try {
			// With encrypt false, Crypto.encrypt is never reached, so this catch does not fire.
			this.writeValue(key, value, false);
		} catch (Crypto.EncryptException e) {
		}
	}

	/**
	 * Write the value of key (CommonTypes saved by default). Will encrypt the value if requested.
	 * 
	 * @param key
	 *            The key to write
	 * @param value
	 *            The value to write
	 * @param encrypt
	 *            Whether to encrypt the value
	 * @throws Crypto.EncryptException
	 *             If the string cannot be encrypted
	 */
	public void writeValue(String key, Object value, boolean encrypt) throws Crypto.EncryptException {
		// Only Integer, Long and Boolean keep their type. Float, Double and others are stored as
		// text, so getFloat and getLong will not read them back. A null value becomes the string
		// "null".
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			String data = String.valueOf(value);
			// Encryption applies to the string branch only. Integer, Long and Boolean values are
			// written in plain form even when encrypt is true.
			if (encrypt) {
				data = Crypto.encrypt(data);
			}
			editor.putString(key, data);
		}
	}

	/**
	 * Return the boolean value of the given key, taking its default from the given map
	 * 
	 * @param key
	 *            The key to read
	 * @param preferenceNames
	 *            The default values, indexed by key
	 * @return The requested boolean value
	 */
	public boolean readBoolean(String key, Map<String, Boolean> preferenceNames) {
		// preferenceNames must hold an entry for key, or unboxing the null throws
		// NullPointerException.
		return this.readBoolean(key, preferenceNames.get(key));
	}

	/**
	 * Return the boolean value of the given key, with a given default
	 * 
	 * @param key
	 *            The key to read
	 * @param defaultValue
	 *            The default value to use
	 * @return The requested boolean value
	 */
	public boolean readBoolean(String key, boolean defaultValue) {
		return this.getBoolean(key, defaultValue);
	}

	/**
	 * Save the key without encryption and commit, using @see #saveValue(String, Object, boolean)
	 * 
	 * @param key
	 *            The key to write
	 * @param value
	 *            The value to write
	 */
	public void save(String key, Object value) {
		try {
			this.saveValue(key, value, false);
		} catch (Crypto.EncryptException e) {
		}
	}

	public void put(String key, Object value) {
		save(key, value);
	}

	public void set(String key, Object value) {
		save(key, value);
	}

	public void putString(String key, String value) {
		save(key, value);
	}

	/**
	 * Save the key and immediately commit, using @see #writeValue(String, Object, boolean)
	 * 
	 * @param key
	 *            The key to write
	 * @param value
	 *            The value to write
	 * @param encrypt
	 *            Whether to encrypt the value
	 * @throws Crypto.EncryptException
	 *             If the string cannot be encrypted
	 */
	public void saveValue(String key, Object value, boolean encrypt) throws Crypto.EncryptException {
		writeValue(key, value, encrypt);
		// Also applies any earlier write() calls still pending on the shared editor.
		this.commit();
	}

	/**
	 * Return a boolean flag, defaulting to the stored default for the key, or false if there is none
	 * 
	 * @param key
	 *            The key to read
	 * @return The requested boolean value
	 */
	public boolean readFlag(String key) {
		// The default map entry for this key must be a Boolean, or the cast throws
		// ClassCastException.
		return this.getBoolean(key, (Boolean) valueOrDefault(key, false));
	}

	// Following are SharedPreferences implementations

	@Override
	public boolean contains(String key) {
		return prefs.contains(key);
	}

	@Override
	public Editor edit() {
		// Android creates a new Editor on each call. Changes made through it are not applied by
		// commit(), which applies only the editor field.
		return prefs.edit();
	}

	@Override
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		boolean result = prefs.getBoolean(key, defaultValue);
		return result;
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		float result = prefs.getFloat(key, defaultValue);
		return result;
	}

	@Override
	public int getInt(String key, int defaultValue) {
		int result = prefs.getInt(key, defaultValue);
		return result;
	}

	@Override
	public long getLong(String key, long defaultValue) {
		long result = prefs.getLong(key, defaultValue);
		return result;
	}

	@Override
	public String getString(String key, String defaultValue) {
		String result = prefs.getString(key, defaultValue);
		return result;
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defaultValue) {
		Set<String> result = prefs.getStringSet(key, defaultValue);
		return result;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

}
