/*
 * Backs up one app's data into a zip archive, optionally encrypted, and restores it. prepare()
 * must run before anything touches appDir or dataDir: it finds the app from a name if needed and
 * empties and recreates both work folders, and backup() and restore() call it first. Backup copies
 * the data folder as root into appDir and lets the bound collectors write into dataDir. It then
 * flattens both trees into one ordered entry map for ZipFormat, and restore does the reverse.
 * Failures after onStart mostly go to the listener's onError rather than being thrown.
 */
package pro.sytelor.andromeda;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pro.sytelor.andromeda.collector.AppsCollector;
import pro.sytelor.andromeda.collector.Collector;
import pro.sytelor.andromeda.collector.ContactsCollector;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.archive.ArchiveSource.ArchiveReadException;
import pro.sytelor.archive.ArchiveSource.ArchiveWriteException;
import pro.sytelor.archive.format.ZipFormat;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.archive.ArchiveException;
import pro.sytelor.util.transfer.TransferException;

/**
 * Backs up the data of one app into a zip archive and restores it. The app's data folder is copied
 * through the root shell into a work folder and archived under "data/"; the collectors of the
 * task's types add their files (the APK, contacts) beside it. Restoring unpacks the archive and
 * copies the data back as root.
 */
public class Task extends Collector {

	/** The collectors that serve the task types, each named by its getTypes(). */
	private static final Collector[] COLLECTORS = {new AppsCollector(), new ContactsCollector()};

	/**
	 * Events of a task. Each user overrides the ones it needs.
	 */
	public abstract static class Listener {
		/**
		 * Every event has an empty body, so a listener that overrides nothing stays silent; this
		 * class itself only calls onStart, onSuccess and onError.
		 */
		public void onStart() {}

		public void onProgress(String file, int percent) {}

		public void onProgress(String file, long length, long remaining) {}

		public void onTransfer(String message, long progress, long total) {}

		public void onEntry(String file, long size, long uncompressed) {}

		public void onFile(String file, int index) {}

		public void onSuccess() {}

		public void onFailure(String error) {}

		public void onError(String error) {}

		public void onWarning(String error) {}
	}

	public static class TaskException extends Exception {
		/**
		 * Takes the cause's message as its own, so getMessage shows the wrapped failure's text.
		 */
		public TaskException(Exception cause) {
			super(cause.getMessage(), cause);
		}

		public TaskException(String message) {
			super(message);
		}
	}

	/** Shell and permission work of the collectors. */
	public class Utils {
		/** The app lacks the permission. */
		public boolean isMissing(String permission) {
			// checkCallingOrSelfPermission counts a grant held either by the calling process or by
			// this app.
			return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
		}

		/** Copies the file at path into out as root; returns out. */
		public File archive(String path, File out, ArrayList<?> results) throws ArchiveException {
			// Any line the root shell returns is taken as an error and joined into the exception
			// message; only an empty list means the copy worked.
			List<String> lines = AppsService.runAsRoot("cat " + AppsService.quote(path) + " > "
					+ AppsService.quote(out.getAbsolutePath()));
			if (!lines.isEmpty())
				throw new ArchiveException(ListUtils.join(lines));
			return out;
		}
	}

	/** What the collectors produced. */
	public static class Storage {
		/**
		 * Bound collector tasks get this same list through the copy constructor, so their items
		 * land here; prepare clears it.
		 */
		public final List<Object> items = new ArrayList<>();

		public void store(Object item) {
			items.add(item);
		}
	}

	/** Files to delete when the archive is done. */
	public static class Cleaner {
		private final List<File> files = new ArrayList<>();

		public void delete(File file) {
			files.add(file);
		}

		/**
		 * Deletes each queued file whatever delete returns, then empties the queue so a later
		 * backup does not delete the same files again; backup calls this in its finally block.
		 */
		void run() {
			for (File file : files)
				file.delete();
			files.clear();
		}
	}

	protected Context context;
	protected ContentResolver resolver;
	protected Utils utils;
	/**
	 * Set by collectors() on each bound copy to the task type that copy matched.
	 */
	protected String type;
	/** The work folder of the extra entries: the collectors write here. */
	protected File dataDir;
	/**
	 * prepare points this at the same folder as dataDir.
	 */
	protected File backupDir;
	protected Cleaner cleaner;
	protected AppInfo pkg;
	protected Storage storage;
	protected List<String> types;
	/**
	 * Holds the root copy of the app's data folder, archived under the "data/" prefix.
	 */
	private File appDir;
	private File workDir;
	private File file;
	private String name;
	private Listener listener;
	/**
	 * The empty string means no encryption; backup and restore test it with equals("").
	 */
	private String password = "";
	private String algorithm = "AES";

	/**
	 * Leaves context and resolver null, so prepare and Utils.isMissing need the Context
	 * constructor or a copy of such a task.
	 */
	public Task() {
		this.cleaner = new Cleaner();
		this.storage = new Storage();
		this.types = new ArrayList<>();
		this.utils = new Utils();
	}

	/** A task of the app, with the types of extra data to back up besides the app's data. */
	public Task(Context context, String... types) {
		this();
		this.context = context;
		this.resolver = context.getContentResolver();
		this.types.addAll(Arrays.asList(types));
	}

	/** A task with the state of the old one. */
	public Task(Task old) {
		// Copies references, not contents: the copy shares storage, cleaner, types and utils with
		// the old task, so what a bound collector stores or queues for deletion shows up in the
		// original.
		this.context = old.context;
		this.resolver = old.resolver;
		this.utils = old.utils;
		this.type = old.type;
		this.dataDir = old.dataDir;
		this.backupDir = old.backupDir;
		this.cleaner = old.cleaner;
		this.pkg = old.pkg;
		this.storage = old.storage;
		this.types = old.types;
		this.appDir = old.appDir;
		this.workDir = old.workDir;
		this.file = old.file;
		this.name = old.name;
		this.listener = old.listener;
		this.password = old.password;
		this.algorithm = old.algorithm;
	}

	/** Archives are encrypted with the password in the named cipher; an empty password leaves them plain. */
	public void setPassword(String password, String algorithm) {
		this.password = password;
		this.algorithm = algorithm;
	}

	/** Encrypts or decrypts the file into the other: the key is the password's SHA-256, a random IV leads the encrypted file. */
	private void crypt(File from, File to, int mode) throws GeneralSecurityException, IOException {
		// SHA-256 gives 32 bytes; DESede keeps the first 24 and every other cipher the first 16,
		// so AES and Blowfish get 128-bit keys.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), algorithm.equals("DESede") ? 24 : 16);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		// The whole input is read before anything is written, which lets backup pass the same file
		// as both from and to.
		byte[] data = Files.readAllBytes(from.toPath());
		// One cipher block long: 16 bytes for AES, 8 for DESede and Blowfish.
		byte[] iv = new byte[cipher.getBlockSize()];
		if (mode == Cipher.ENCRYPT_MODE) {
			new SecureRandom().nextBytes(iv);
			cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(data);
			// The output is the IV followed by the ciphertext. For example, a 100-byte zip under
			// AES pads to 112 sealed bytes, and with the 16-byte IV the file becomes 128 bytes.
			data = Arrays.copyOf(iv, iv.length + sealed.length);
			System.arraycopy(sealed, 0, data, iv.length, sealed.length);
		} else {
			// Takes the IV from the first block of the file and decrypts only the bytes after it;
			// a wrong password usually fails the padding check with a GeneralSecurityException,
			// which restore reports through onError.
			cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(data, 0, iv.length));
			data = cipher.doFinal(data, iv.length, data.length - iv.length);
		}
		Files.write(to.toPath(), data);
	}

	public void setApp(AppInfo app) {
		this.pkg = app;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getOutputPath() {
		return file.getPath();
	}

	/** The package whose data the task backs up, when no app was set. */
	public void setName(String name) {
		// Clears pkg so that prepare looks the package up again by this name.
		this.name = name;
		this.pkg = null;
	}

	/** The archive path. */
	public void setArgs(String path) {
		setFile(new File(path));
	}

	/** The folder the work folders go into. */
	public void setWorkDir(String path) {
		this.workDir = new File(path);
	}

	public void setOutputDir(String path) {
		// Only creates the folder and its parents; the archive path comes from setArgs, setTarget
		// or setFile.
		new File(path).mkdirs();
	}

	public void setTarget(String path) {
		setFile(new File(path));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Makes the work folders of the task's app. */
	public void prepare() throws TaskException {
		try {
			// The lookup runs only when no AppInfo was set, with flags 0.
			if (pkg == null && name != null)
				pkg = new AppInfo(context.getPackageManager().getPackageInfo(name, 0), context.getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
			throw new TaskException(e);
		}
		if (pkg == null || file == null)
			throw new TaskException("No app or archive file is set");
		// For package com.x with no work folder set, this gives cache/com.x.data and
		// cache/com.x.extra.
		File parent = workDir != null ? workDir : context.getCacheDir();
		appDir = new File(parent, pkg.packageName + ".data");
		dataDir = backupDir = new File(parent, pkg.packageName + ".extra");
		// Clearing first keeps leftovers of an earlier run out of the new archive.
		FileUtils.deleteRecursive(appDir);
		FileUtils.deleteRecursive(dataDir);
		appDir.mkdirs();
		dataDir.mkdirs();
		// getAbsoluteFile gives a relative archive path such as "a.zip" a real parent folder to
		// create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		storage.items.clear();
	}

	/**
	 * Writes the archive: the app's data and what the collectors of the types add. A failed copy
	 * of the data throws; a failed archive goes to the listener.
	 */
	public void backup() throws TaskException, ArchiveException {
		prepare();
		listener().onStart();
		try {
			// The chmod runs only after a successful copy and lets this app's process read the
			// root-made copies while zipping them and delete them later.
			copyAsRoot(pkg.applicationInfo.dataDir, appDir.getAbsolutePath(), "chmod -R a+rwX " + AppsService.quote(appDir.getAbsolutePath()));
			// Collectors run after the data copy and write their files into dataDir.
			for (Collector collector : collectors())
				collector.collect();
			// A LinkedHashMap keeps the insertion order, so the data entries come before the
			// extras in the zip.
			Map<String, File> entries = new LinkedHashMap<>();
			addEntries(entries, "data/", appDir);
			addEntries(entries, "", dataDir);
			new ZipFormat().create(new ArchiveSource(file)).pack(file, entries);
			// Encrypts in place, replacing the plain zip.
			if (!password.equals(""))
				crypt(file, file, Cipher.ENCRYPT_MODE);
			listener().onSuccess();
		} catch (ArchiveWriteException e) {
			listener().onError(e.getMessage());
		} catch (GeneralSecurityException | IOException e) {
			listener().onError(e.toString());
		} finally {
			cleaner.run();
		}
	}

	/** The backup, with every failure going to the listener. */
	public void run() throws TaskException {
		// A TaskException from prepare is still thrown; archive failures become onError.
		try {
			backup();
		} catch (ArchiveException e) {
			listener().onError(e.getMessage());
		}
	}

	public void execute() throws TaskException {
		run();
	}

	/** Unpacks the archive, copies the data back into the app's folder as root, then lets the collectors restore. */
	public Task restore() throws TaskException {
		prepare();
		listener().onStart();
		try {
			// Lies inside dataDir, so close removes the unpacked files with the work folder.
			File unpacked = new File(dataDir, "archive");
			// Without a password, plain is the very same object as file, which the reference test
			// on the next line relies on.
			File plain = password.equals("") ? file : new File(dataDir, "archive.zip");
			if (plain != file)
				crypt(file, plain, Cipher.DECRYPT_MODE);
			new ZipFormat().create(new ArchiveSource(plain)).unpack(unpacked);
			File data = new File(unpacked, "data");
			// Only runs when the archive has a data folder; chown gives the restored files the
			// app's uid as both owner and group.
			if (data.isDirectory())
				copyAsRoot(data.getAbsolutePath(), pkg.applicationInfo.dataDir, "chown -R "
						+ pkg.applicationInfo.uid + ":" + pkg.applicationInfo.uid + " "
						+ AppsService.quote(pkg.applicationInfo.dataDir));
			// Top-level files move into dataDir, where the collectors wrote them during backup and
			// look for them on restore.
			File[] extras = unpacked.listFiles();
			for (File extra : extras == null ? new File[0] : extras)
				if (extra.isFile())
					extra.renameTo(new File(dataDir, extra.getName()));
			for (Collector collector : collectors())
				collector.restore();
			listener().onSuccess();
		} catch (ArchiveException | ArchiveReadException e) {
			listener().onError(e.getMessage());
		} catch (GeneralSecurityException | IOException e) {
			listener().onError(e.toString());
		}
		// Returns this so calls can be chained.
		return this;
	}

	/** Removes the work folders. */
	public void close() {
		if (appDir != null)
			FileUtils.deleteRecursive(appDir);
		if (dataDir != null)
			FileUtils.deleteRecursive(dataDir);
	}

	public void finish() throws TaskException, TransferException {
		close();
	}

	private List<Collector> collectors() {
		List<Collector> bound = new ArrayList<>();
		// Each type is checked against every collector: a type two collectors serve binds both,
		// and an unknown type binds none; the order follows types, then COLLECTORS.
		for (String taskType : types)
			for (Collector collector : COLLECTORS)
				if (Arrays.asList(collector.getTypes()).contains(taskType)) {
					// The bound collector must be a Task; type is set on that copy only, leaving
					// this task's type untouched.
					Task task = (Task) collector.bind(this);
					task.type = taskType;
					bound.add(task);
				}
		return bound;
	}

	private void copyAsRoot(String from, String to, String after) throws ArchiveException {
		// The "/." suffix copies the contents of from, hidden files included, straight into to
		// instead of nesting a folder; && runs the after command only when cp succeeds.
		List<String> lines = AppsService.runAsRoot("cp -R " + AppsService.quote(from) + "/. "
				+ AppsService.quote(to) + " && " + after);
		if (!lines.isEmpty())
			throw new ArchiveException(ListUtils.join(lines));
	}

	private static void addEntries(Map<String, File> entries, String prefix, File dir) {
		// listFiles returns null for a path that is not a readable folder, which ends the
		// recursion.
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				addEntries(entries, prefix + child.getName() + "/", child);
			else
				entries.put(prefix + child.getName(), child);
		}
	}

	private Listener listener() {
		// A fresh no-op listener stands in when none is set, so callers never test for null.
		return listener != null ? listener : new Listener() {};
	}

	@Override
	public Collector bind(Task task) {
		// Binding copies this task's state, so the result shares its folders, storage and
		// listener.
		return new Task(task);
	}

	@Override
	public String[] getTypes() {
		// No types, so a Task never matches a task type in collectors().
		return new String[0];
	}

	@Override
	public Task collect() throws TaskException {
		// Collects nothing; the backup itself is done by backup().
		return this;
	}
}
