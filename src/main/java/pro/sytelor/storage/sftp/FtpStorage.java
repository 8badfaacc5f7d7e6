/*
 * Stores files on an FTP server through Apache Commons Net's FTPClient. asRoot must run first: it
 * creates the client, connects, logs in, switches to passive binary transfers and saves "/" as the
 * remote root when none is set. Every other call uses that client, and disconnect ends the
 * session. Existence, size and folder checks use MLST through mlistFile and listings use MLSD, so
 * the server must support both. Downloads are buffered whole in memory before a stream is
 * returned.
 */
package pro.sytelor.storage.sftp;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.Options;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.Resources;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.storage.StorageProvider;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;

/**
 * An FTP server, with the same account values as SFTP: server, port, user name, password, remote
 * root path and timeout in seconds.
 */
public class FtpStorage extends StorageProvider {

	/**
	 * Null until asRoot runs; each asRoot call replaces it with a new client.
	 */
	private FTPClient client;

	public FtpStorage() {
		super();
	}

	private FtpStorage(LoginManager account) {
		super(account);
	}

	@Override
	public String getName() {
		return "ftp";
	}

	/** The account fields of SFTP, on FTP's port. */
	@Override
	public Map<String, Object> transformParams(Map<String, Object> params) {
		// Starts from the SFTP defaults and sets port 21 afterwards, so FTP's port replaces
		// SFTP's.
		new SftpStorage().transformParams(params).put("port", 21);
		return params;
	}

	/** Connects and logs in. */
	@Override
	public StorageProvider asRoot() throws StorageException {
		try {
			client = new FTPClient();
			// The setting is in seconds: the default 10 gives 10000 ms for both the connect and
			// the socket timeout.
			int timeout = storage.settings.optInt("timeout", 10) * 1000;
			client.setConnectTimeout(timeout);
			client.setDefaultTimeout(timeout);
			// getString throws JSONException when server, username or password is missing, which
			// the catch turns into a StorageException.
			client.connect(storage.settings.getString("server"), storage.settings.optInt("port", 21));
			if (!client.login(storage.settings.getString("username"), storage.settings.getString("password"))) {
				// The reply is read before disconnecting, so the error shows the server's reason
				// for refusing the login.
				String reply = client.getReplyString().trim();
				client.disconnect();
				throw new StorageException(storage, "FTP login failed: " + reply);
			}
			// Passive mode has the client open the data connections; binary type keeps file bytes
			// from line-ending conversion.
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
			// An empty root is saved back as "/", so getBasePath can rely on the setting being
			// there.
			if (storage.settings.optString("remote_root_path").equals(""))
				storage.settings.put("remote_root_path", "/");
		} catch (IOException | JSONException e) {
			throw new StorageException(storage, e);
		}
		return this;
	}

	private FTPFile stat(String path) throws IOException {
		// mlistFile returns null when the server gives no positive reply, which callers take to
		// mean the path does not exist.
		return client.mlistFile(path);
	}

	@Override
	public int makeFolders(String path) throws StorageException {
		try {
			// Returns 2 when the path already exists, 1 when it was created and 0 when a step
			// failed.
			if (stat(path) != null)
				return 2;
			// Rebuilds the path one segment at a time: "/a/b" checks "/a" and then "/a/b", while
			// "a/b" checks "a" and then "a/b"; empty segments from leading or doubled slashes are
			// skipped.
			String current = path.startsWith("/") ? "/" : "";
			for (String part : ListUtils.explode("/", path)) {
				if (part.equals(""))
					continue;
				current += (current.equals("") || current.equals("/") ? "" : "/") + part;
				// Only missing segments are created; the first failure returns 0 and leaves the
				// segments already made in place.
				if (stat(current) == null && !client.makeDirectory(current))
					return 0;
			}
			return 1;
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public List<StorageItem> listFiles(String path, int mode) throws StorageException {
		List<StorageItem> list = new ArrayList<>();
		try {
			// Lists the resolved path but names each item from the path as given.
			for (FTPFile entry : client.mlistDir(resolvePath(path))) {
				StorageItem item = storage.buildPath(path, entry.getName())
						.setDirectory(entry.isDirectory())
						.setChecked(entry.isDirectory());
				if (item.matchesMode(mode))
					list.add(item);
			}
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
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
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is downloaded into memory; a false result turns the server's reply
			// into the error.
			if (!client.retrieveFile(path, out))
				throw new IOException(client.getReplyString().trim());
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public void writeStream(InputStream src, String path, boolean overwrite, boolean createRecursive)
			throws StorageException {
		if (!allowsPath(path, overwrite))
			return;
		try {
			if (createRecursive)
				makeFolders(FileUtils.getParent(path));
			if (!client.storeFile(path, src))
				throw new IOException(client.getReplyString().trim());
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public void deleteFile(String path) throws StorageException {
		try {
			FTPFile file = stat(path);
			// A folder is emptied recursively before it is removed; anything else, including a
			// path that does not exist, goes to deleteFile, whose refusal carries the server's
			// reply.
			if (file != null && file.isDirectory()) {
				for (FTPFile child : client.mlistDir(path))
					deleteFile(path + "/" + child.getName());
				if (!client.removeDirectory(path))
					throw new IOException(client.getReplyString().trim());
			} else if (!client.deleteFile(path)) {
				throw new IOException(client.getReplyString().trim());
			}
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public Options createFromBundle(Bundle bundle) throws StorageException {
		// The user name serves as the account key.
		return new Options().setKey(storage.settings.optString("username"));
	}

	/** The path exists. */
	@Override
	public boolean exists(String path) throws StorageException {
		try {
			return stat(path) != null;
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public JSONObject applySettings(JSONObject params) throws StorageException {
		try {
			params.put("title", "FTP");
			params.put("layout", Resources.LayoutRes.dialog_ftp);
		} catch (JSONException e) {
			throw new StorageException(storage, e);
		}
		return params;
	}

	@Override
	public long getFileSize(String path) throws StorageException {
		try {
			FTPFile file = stat(path);
			// A missing file is an error here rather than a size of 0.
			if (file == null)
				throw new IOException("No such file: " + path);
			return file.getSize();
		} catch (IOException e) {
			throw new StorageException(storage, e, path);
		}
	}

	/** Ends the session. */
	@Override
	public void disconnect() {
		try {
			if (client != null && client.isConnected()) {
				// logout comes before disconnect; an IOException is ignored because the session
				// ends either way.
				client.logout();
				client.disconnect();
			}
		} catch (IOException e) {
			// the session ends either way
		}
	}

	@Override
	public String[] getPlainKeys() {
		return new String[] {"username"};
	}

	@Override
	public String getBasePath() throws StorageException {
		try {
			// asRoot has always stored this value by now; before asRoot has run, a missing value
			// throws.
			return storage.settings.getString("remote_root_path");
		} catch (JSONException e) {
			throw new StorageException(storage, e);
		}
	}

	@Override
	public StorageProvider withContext(LoginManager account) {
		return new FtpStorage(account);
	}
}
