/*
 * Exposes a device folder through the StorageProvider interface using java.io.File. Every
 * operation turns its path into a File through file(), which resolves it against the "folder"
 * setting. No connection is held, so nothing needs opening or closing around the calls.
 */
package pro.sytelor.storage.sftp;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.Options;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.storage.StorageProvider;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.StreamUtils;

/**
 * A folder on the device. Paths are device paths; a relative path lies in the "folder" setting.
 */
public class FolderStorage extends StorageProvider {

	public FolderStorage() {
		super();
	}

	protected FolderStorage(LoginManager account) {
		super(account);
	}

	@Override
	public String getName() {
		return "folder";
	}

	/** The folder of relative paths. */
	protected String getFolder() {
		// Falls back to "/" so that relative paths resolve from the device root.
		return storage.settings.optString("folder", "/");
	}

	/** The device file of a path resolved against "/": one below the folder unless it lies in it. */
	protected File file(String path) {
		String folder = getFolder();
		// The test is a plain text prefix: with folder "/sdcard/b", "/sdcard/b/x.zip" is used as
		// given, while "x.zip" becomes "/sdcard/b/x.zip"; with the default "/", every absolute
		// path is used as given.
		return path.startsWith(folder) ? new File(path) : new File(folder, path);
	}

	@Override
	public String getBasePath() {
		return "/";
	}

	@Override
	public Map<String, Object> transformParams(Map<String, Object> params) {
		// Defaults for a new account: the root folder and HttpConnector's user agent.
		params.put("folder", "/");
		params.put("useragent", HttpConnector.defaultUserAgent());
		return params;
	}

	@Override
	public int makeFolders(String path) {
		// Returns 2 when the folder already exists, 1 when it was created and 0 when mkdirs
		// failed.
		File dir = file(path);
		if (dir.isDirectory())
			return 2;
		return dir.mkdirs() ? 1 : 0;
	}

	@Override
	public List<StorageItem> listFiles(String path, int mode) throws StorageException {
		List<StorageItem> list = new ArrayList<>();
		// A missing or unreadable folder gives an empty list instead of an error; the items are
		// named from the path as given, not the resolved one.
		File[] children = file(resolvePath(path)).listFiles();
		for (File child : children == null ? new File[0] : children) {
			StorageItem item = storage.buildPath(path, child.getName())
					.setDirectory(child.isDirectory())
					.setChecked(child.isDirectory())
					.setUrl(child.toURI().toString());
			if (item.matchesMode(mode))
				list.add(item);
		}
		return list;
	}

	@Override
	public String getLocation(String path) {
		return path;
	}

	@Override
	public InputStream openStream(String path, String params) throws StorageException {
		try {
			return new FileInputStream(file(path));
		} catch (FileNotFoundException e) {
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public void writeStream(InputStream src, String path, boolean overwrite, boolean createRecursive)
			throws StorageException {
		// A path the provider does not allow is skipped silently, without writing anything.
		if (!allowsPath(path, overwrite))
			return;
		File target = file(path);
		// Parent folders are made only when the caller asks for them.
		if (createRecursive)
			target.getParentFile().mkdirs();
		try (OutputStream out = StreamUtils.openOutput(target)) {
			StreamUtils.copy(src, out);
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		} finally {
			try {
				// The source is closed in every case, so the caller hands over its stream.
				src.close();
			} catch (IOException e) {
				// the source is read to its end already
			}
		}
	}

	@Override
	public void deleteFile(String path) throws StorageException {
		File target = file(path);
		// A missing path raises a StorageException wrapping FileNotFoundException; an existing one
		// is deleted with everything inside it.
		if (!target.exists())
			throw new StorageException(storage, new FileNotFoundException(path), path);
		FileUtils.deleteRecursive(target);
	}

	@Override
	public Options createFromBundle(Bundle bundle) {
		// The folder setting serves as the account key.
		return new Options().setKey(getFolder());
	}

	/** The path exists. */
	@Override
	public boolean exists(String path) {
		return file(path).exists();
	}

	@Override
	public JSONObject applySettings(JSONObject params) throws StorageException {
		try {
			params.put("title", "Folder");
		} catch (JSONException e) {
			throw new StorageException(storage, e);
		}
		return params;
	}

	@Override
	public long getFileSize(String path) {
		// File.length returns 0 for a missing file, so no error reaches the caller.
		return file(path).length();
	}

	@Override
	public StorageProvider withContext(LoginManager account) {
		return new FolderStorage(account);
	}
}
