/*
 * A FolderStorage whose sign-in happens on a web page. getRootPath builds the sign-in URL with the
 * home URL as its redirect target, and the account is later read from a Bundle's "account" value.
 * File operations are inherited unchanged, so files still resolve against the "folder" setting.
 */
package pro.sytelor.storage.sftp;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.Options;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageProvider;
import pro.sytelor.util.StringUtils;

/**
 * A cloud storage account that is signed in to on the cloud's web page. The page ends on the
 * home URL with the account in its "ref" parameter; the cloud's files are kept in the "folder"
 * setting (stubs/cloud stands in for the cloud).
 */
public class CloudStorage extends FolderStorage {
	/** The sign-in page of the cloud; the "login_url" setting may point it elsewhere. */
	public static final String LOGIN_URL = "https://cloud.example/login";

	public CloudStorage() {
		super();
	}

	private CloudStorage(LoginManager account) {
		super(account);
	}

	@Override
	public String getName() {
		return "cloud";
	}

	@Override
	public Map<String, Object> transformParams(Map<String, Object> params) {
		// Adds the empty account and the default sign-in URL, then FolderStorage adds its folder
		// and user agent defaults.
		params.put("account", "");
		params.put("login_url", LOGIN_URL);
		return super.transformParams(params);
	}

	/** The sign-in page, told where to go when done. */
	@Override
	public String getRootPath() throws StorageException {
		try {
			// Without a "login_url" setting this gives LOGIN_URL +
			// "?redirect=https%3A%2F%2Fcloud.example%2Fdone%3Fdomain%3Dcloud", since URLEncoder
			// escapes ':', '/', '?' and '='.
			return storage.settings.optString("login_url", LOGIN_URL) + "?redirect="
					+ URLEncoder.encode(getHomePath(), StringUtils.UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new StorageException(storage, e);
		}
	}

	/** The page the sign-in ends on. */
	@Override
	public String getHomePath() {
		// The domain comes from getName, so it reads "cloud" here.
		return "https://cloud.example/done?domain=" + getName();
	}

	@Override
	public Options createFromBundle(Bundle bundle) {
		// Bundle.getString returns null when "account" is absent, so the key is then null.
		return new Options().setKey(bundle.getString("account"));
	}

	@Override
	public String[] getPlainKeys() {
		return new String[] {"account"};
	}

	@Override
	public JSONObject applySettings(JSONObject params) throws StorageException {
		try {
			params.put("title", "Cloud");
		} catch (JSONException e) {
			throw new StorageException(storage, e);
		}
		return params;
	}

	@Override
	public StorageProvider withContext(LoginManager account) {
		// The copy is bound to the given account and keeps this class's sign-in behaviour.
		return new CloudStorage(account);
	}
}
