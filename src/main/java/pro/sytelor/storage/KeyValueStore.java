package pro.sytelor.storage;

import java.util.Map;

import pro.sytelor.andromeda.CachedPreferences;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.util.ListUtils;

/**
 * A key value store
 */
public class KeyValueStore {
    private LoginManager storage;

    KeyValueStore(LoginManager manager) {
        this.storage = manager;
    }

    private String prefixKey(String key) {
        // Scopes every key to one account, e.g. type "ftp", index 2, key "host" gives
        // "ftp_2_host".
        return storage.accountType + "_" + storage.accountIndex + "_" + key;
    }

    /**
     * The key must be present in values. Its default also picks the read type: an Integer reads as
     * int, anything else as its string form.
     */
    Object readValue(String key, Map<String, Object> values) throws StorageException {
        Object defaultValue = values.get(key);

        if (defaultValue instanceof Integer) {
            return getInt(key, (int) defaultValue);
        }

        return getStringOrDefault(key, defaultValue.toString());
    }

    public String getString(String key) throws StorageException {
        return getStringOrDefault(key, "");
    }

    String getStringOrDefault(String key, String value) throws StorageException {
        try {
            // The flag is true only for keys not listed in the provider's plain keys.
            // putValue uses the same rule, so a key is written and read the same way.
            return storage.preferences.readDecrypted(prefixKey(key), value, !ListUtils.contains(key, storage.delegate.getPlainKeys()));
        } catch (Crypto.DecryptException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Each call builds a new CachedPreferences rather than returning storage.preferences.
     */
    CachedPreferences getBackend() {
        return new CachedPreferences(storage.context, storage.storageName);
    }

    void putInt(String key, int value) {
        // Unlike putValue, ints are saved without the encryption flag.
        storage.preferences.save(prefixKey(key), value);
    }

    void putValue(String key, Object value) throws StorageException {
        try {
            storage.preferences.saveValue(prefixKey(key), value, !ListUtils.contains(key, storage.delegate.getPlainKeys()));
        } catch (Crypto.EncryptException e) {
            throw new StorageException(e);
        }
    }

    int getInt(String key, int value) {
        return storage.preferences.readInt(prefixKey(key), value);
    }

    void commit() {
        // Uses apply, so the call does not wait for the write to finish.
        storage.preferences.editor.apply();
    }
}
