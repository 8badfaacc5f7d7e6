/*
 * Stores and reads files on a remote server over SFTP using JSch. asRoot opens a password session
 * from the storage settings and an sftp channel on it, and every file method then works through
 * that shared channel, so asRoot must run first, and disconnect closes both. Reads buffer the
 * whole remote file in memory, writes can create missing parent folders first, and deletes walk
 * directories depth first. Missing paths are recognised by the SFTP error id and reported as false
 * rather than as an error.
 */
package pro.sytelor.storage.sftp;

import android.os.Bundle;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.Options;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.StreamUtils;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.Resources;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.storage.StorageProvider;

public class SftpStorage extends StorageProvider {

	/**
	 * Set by asRoot and null until it connects; every file operation uses this one channel.
	 */
	private ChannelSftp channel;
	private Session session;

	public SftpStorage(){
		super();
	}

	/**
	 * Used by withContext; the new instance has no session or channel until its own asRoot runs.
	 */
	private SftpStorage(LoginManager account){
		super(account);
	}

	/**
	 * stat follows symbolic links, so a link to a directory reports as a directory.
	 */
	private SftpATTRS getAttrs(String path)
		throws SftpException{
		return channel.stat(path);
	}

	private void removeFile(String path)
		throws StorageException{
		try{
			channel.rm(path);
		}catch(SftpException e){
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public String getName(){
		return "sftp";
	}

	@Override
	public InputStream openStream(String path, String params)
		throws StorageException{
		try{
			// The whole remote file is copied into memory before the stream is returned, so
			// reading the result no longer needs the channel; params is not used.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			channel.get(path, baos);
			return new ByteArrayInputStream(baos.toByteArray());
		}catch(SftpException e){
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public List<StorageItem> listFiles(String path, int mode)
		throws StorageException{
		List<StorageItem> list = new ArrayList<>();
		// The resolved path is only used to query the server; items are built from the caller's
		// path so they keep the caller's form.
		String newPath = resolvePath(path);
		try{
			if(isDirectory(newPath)){
				Vector vector = channel.ls(newPath);
				for(int i = 0; i < NumberUtils.size(vector); i++){
					ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry)vector.get(i);
					String name = entry.getFilename();
					// ls includes the . and .. entries, which would otherwise appear as children
					// of the directory.
					if(!name.equals(".") && !name.equals("..")){
						// Directories are marked checked and files unchecked before the mode
						// filter runs.
						StorageItem f = storage
							.buildPath(path, name)
							.setDirectory(entry.getAttrs().isDir())
							.setChecked(entry.getAttrs().isDir());
						if(f.matchesMode(mode)){
							list.add(f);
						}
					}
				}
			}
		}catch(SftpException e){
			throw new StorageException(storage, e);
		}
		// A path that is not a directory, or does not exist, gives an empty list.
		return list;
	}

	@Override
	public boolean exists(String path)
		throws StorageException{
		try{
			return getAttrs(path) != null;
		}catch(SftpException e){
			// 2: no such file
			if(e.id == 2){
				return false;
			}
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public long getFileSize(String path)
		throws StorageException{
		try{
			return getAttrs(path).getSize();
		}catch(SftpException e){
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public Map<String, Object> transformParams(Map<String, Object> params){
		// Default form values: 22 is the standard SSH port, and the timeout is in seconds because
		// asRoot multiplies it by 1000.
		params.put("server", "");
		params.put("port", 22);
		params.put("username", "");
		params.put("password", "");
		params.put("remote_root_path", "");
		params.put("timeout", 10);
		return params;
	}

	@Override
	public String getLocation(String path){
		return path;
	}

	@Override
	public JSONObject applySettings(JSONObject params)
		throws StorageException{
		try{
			params.put("title", "SFTP");
			params.put("layout", Resources.LayoutRes.dialog_ftp);
		}catch(JSONException e){
			throw new StorageException(storage, e);
		}
		return params;
	}

	@Override
	public Options createFromBundle(Bundle args)
		throws StorageException{
		try{
			// The options key is the account username; the bundle is not read.
			return new Options()
				.setKey(storage.settings.getString("username"));
		}catch(JSONException e){
			throw new StorageException(storage, e);
		}
	}

	@Override
	public StorageProvider withContext(LoginManager account){
		return new SftpStorage(account);
	}

	// Creates the missing folders of the path: 1 if created, 2 if it already existed
	@Override
	public int makeFolders(String path)
		throws StorageException{
		try{
			if(!exists(path)){
				List exploded=ListUtils.explode("/",path);
				String currentPath="";
				// Rebuilds the path one segment at a time and creates each level that is not yet a
				// directory, e.g. segments a, b, c check a, then a/b, then a/b/c.
				for(int i=0; i<NumberUtils.size(exploded); i++){
					if(i>0){
						currentPath+="/";
					}
					currentPath+=exploded.get(i);
					if(!currentPath.equals("") && !isDirectory(currentPath)){
						channel.mkdir(currentPath);
					}
				}
				return 1;
			}
			return 2;
		}catch(SftpException e){
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public StorageProvider asRoot()
		throws StorageException{
		try{
			// Connects only when settings hold entries; with empty settings this is returned
			// without a session or channel.
			if(NumberUtils.length(storage.settings) > 0){
				Map<String, Object> params = storage.getValues();
				// A missing or non-positive port falls back to the default port when that default
				// is positive.
				if(storage.settings.getInt("port") <= 0 &&
					(int)params.get("port") > 0){
					storage.settings.put("port", (int)params.get("port"));
				}
				session = new JSch().getSession(
					storage.settings.getString("username"),
					storage.settings.getString("server"),
					storage.settings.getInt("port"));
				// A password is set on the session only when it is non-empty.
				if(storage.settings.getString("password") != null &&
					!storage.settings.getString("password").equals("")){
					session.setPassword(storage.settings.getString("password"));
				}
				java.util.Properties config = new java.util.Properties();
				config.put("StrictHostKeyChecking", "no");
				// Authentication is limited to the password method.
				config.put("PreferredAuthentications", "password");
				session.setConfig(config);
				storage.settings.put("timeout", NumberUtils
					.orDefault(storage.settings
							.getInt("timeout"), (int)params.get("timeout")));
				// JSch takes the connect timeout in milliseconds, so a timeout of 10 seconds
				// becomes 10000.
				session.connect(storage.settings.getInt("timeout") * 1000);
				if(
					storage.settings.getString("remote_root_path")
					== null
					|| storage.settings.getString("remote_root_path")
					.equals(""))
				{
					// An empty remote root defaults to the server root, which getBasePath then
					// returns.
					storage.settings.put("remote_root_path", "/");
				}
				// The channel can only be opened once the session has connected.
				channel = (ChannelSftp)session.openChannel("sftp");
				channel.connect();
			}
			return this;
		}catch(JSchException|JSONException e){
			throw new StorageException(storage, e);
		}
	}

	public boolean isDirectory(String path)
		throws StorageException{
		try{
			return getAttrs(path).isDir();
		}catch(SftpException e){
			// 2: no such file
			if(e.id == 2){
				return false;
			}
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public void disconnect(){
		if(session != null){
			session.disconnect();
		}
		if(channel != null){
			channel.disconnect();
		}
	}

	@Override
	public void writeStream(InputStream src, String path,
		boolean overwrite, boolean createRecursive)
		throws StorageException{
		try{
			// When allowsPath refuses the path, nothing is written and no error is raised.
			if(allowsPath(path, overwrite)){
				if(createRecursive){
					String dirname = FileUtils.getParent(path);
					// Parent folders are created before put, since the upload needs its target
					// directory to exist.
					makeFolders(dirname);
				}
				// Mode 0 is JSch's overwrite mode, so any existing file at the path is replaced.
				channel.put(src, path, 0);
			}
		}catch(SftpException e){
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public void deleteFile(String path)
		throws StorageException{
		try{
			// Directories are emptied depth first because SFTP rmdir only removes empty
			// directories.
			if(isDirectory(path)){
				Vector vector = channel.ls(path);
				for(int i = 0; i < NumberUtils.size(vector); i++){
					ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry)vector.get(i);
					String name = entry.getFilename();
					if(!name.equals(".") && !name.equals("..")){
						String filename = path + "/" + name;
						if(!isDirectory(filename)){
							removeFile(filename);
						}else{
							deleteFile(filename);
						}
					}
				}
				channel.rmdir(path);
			}else{
				removeFile(path);
			}
		}catch(SftpException e){
			throw new StorageException(storage, e, path);
		}
	}

	@Override
	public String[] getPlainKeys(){
		return new String[]{
			"username"
		};
	}

	@Override
	public String getBasePath()
		throws StorageException{
		try{
			return storage.settings.getString("remote_root_path");
		}catch(JSONException e){
			throw new StorageException(storage, e);
		}
	}
}
