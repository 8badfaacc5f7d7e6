/*
 * Wraps java.io.File for deleting, copying, making folders, listing files and taking path names
 * apart, and formats byte counts for display. The write methods turn text into UTF-8 bytes through
 * ListUtils and overwrite the target file. The copy and read methods open their streams through
 * StreamUtils, and readLines reads a whole file as text through StringUtils. Each method stands
 * alone, and the class keeps no state.
 */
package pro.sytelor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pro.sytelor.errors.OutOfMemoryWrapper;

/**
 * File and path helpers.
 */
public class FileUtils {
	/**
	 * Chunk size in bytes of the copy buffer; HttpConnector.copyStream uses it too.
	 */
	public static final int BUFFER_SIZE = 8192;

	public static void delete(File file) throws IOException {
		// A missing file is no error; only a file that exists but can't be removed throws.
		if (file.exists() && !file.delete())
			throw new IOException("Can't delete " + file);
	}

	public static void delete(String path) throws IOException {
		delete(new File(path));
	}

	public static void deleteRecursive(File file) {
		// listFiles is null for a plain file or a folder that can't be read, so the recursion ends
		// there.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteRecursive(child);
		// The children go first because a folder that still holds entries can't be removed; a
		// failed delete is ignored here.
		file.delete();
	}

	/** Copies the file at source to target and returns target. */
	public static File copyFile(String source, File target) throws IOException {
		// Both streams close when the block ends, also when the copy throws.
		try (InputStream in = StreamUtils.openInput(new File(source));
				OutputStream out = StreamUtils.openOutput(target)) {
			StreamUtils.copy(in, out);
		}
		return target;
	}

	public static void makeDirs(String path) throws IOException {
		File dir = new File(path);
		// A folder that is already there counts as success; mkdirs also makes the missing parents.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Can't create dir " + path);
	}

	/** Makes the folder and its parents: 1 when it is there, 0 when it cannot be made. */
	public static int makeDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs() ? 1 : 0;
	}

	public static String parent(File file) {
		// The absolute form gives a relative name such as "a.txt" its folder, where getParent
		// alone would give null.
		return file.getAbsoluteFile().getParent();
	}

	public static String getParent(String path) {
		String parent = new File(path).getParent();
		// A name with no folder part, such as "a.txt", has a null parent and yields "/".
		return parent == null ? "/" : parent;
	}

	/** The regular files in the folder, and with recursive those of its sub-folders. */
	public static List<File> listFiles(String dir, boolean recursive) {
		List<File> files = new ArrayList<>();
		File[] children = new File(dir).listFiles();
		if (children != null)
			for (File child : children) {
				// Entries that are neither files nor folders, and folders when recursive is false,
				// are skipped.
				if (child.isFile())
					files.add(child);
				else if (recursive && child.isDirectory())
					files.addAll(listFiles(child.getPath(), true));
			}
		return files;
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/** The last segment of the path; without extension when withExtension is false. */
	public static String getFileName(String path, boolean withExtension) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// A dot at index 0, as in ".profile", is not taken as an extension, so that name comes
		// back whole.
		return withExtension || dot <= 0 ? name : name.substring(0, dot);
	}

	/** The name without its last extension: "data.json.gz" gives "data.json". */
	public static String getBaseName(File file) {
		return getFileName(file.getName(), false);
	}

	/** The extension without the dot, or "". */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// A name without a dot gives "", and "a.tar.gz" gives "gz".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getType(String path) {
		String type = URLConnection.guessContentTypeFromName(path);
		// The type is guessed from the name's extension only; an unknown one falls back to the
		// generic binary type.
		return type == null ? "application/octet-stream" : type;
	}

	/** Keeps letters, digits, '-', '_' and '.' of a value that goes into a file name or URL. */
	public static String normalize(String value) {
		// Every other character is dropped rather than replaced: "my file!.txt" gives
		// "myfile.txt".
		return value.replaceAll("[^A-Za-z0-9._-]", "");
	}

	/** The path without its last -count segments, empty ones included: ("/a/b//", -1) gives "/a/b/". */
	public static String trimPath(String path, int count) {
		List<String> parts = ListUtils.split("/", path);
		// The -1 limit in ListUtils.split keeps trailing empty parts: "/a/b//" splits into "",
		// "a", "b", "", "", and five parts plus -1 keeps four. A count larger than the number of
		// parts gives "".
		return ListUtils.join("/", parts.subList(0, Math.max(0, parts.size() + count)));
	}

	public static String formatSize(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = bytes;
		int unit = -1;
		// Each pass divides by 1024 and moves one unit up: 1536 bytes gives 1.5 and "KB". The loop
		// stops at TB, so larger sizes stay in TB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return NumberUtils.formatDecimal(value, 1, ".") + " " + units[unit];
	}

	/** The number of the size in the given unit ("kb", "mb"), rounded down. */
	public static String formatSize(long bytes, String unit) {
		// "mb" shifts by 20 bits and any other unit by 10: 3145728 bytes in "mb" gives "3".
		int power = unit.toLowerCase(Locale.US).equals("mb") ? 2 : 1;
		return String.valueOf(bytes >> (10 * power));
	}

	/**
	 * Reads a saved selection: the names written as "[a, b]" or one a line. Adds the names not in
	 * current yet, and returns the list.
	 */
	public static List<String> readLines(String path, List<String> current) throws IOException {
		String text;
		try (InputStream in = StreamUtils.openInput(new File(path))) {
			// readText closes the stream itself; the try block also closes it.
			text = StringUtils.readText(in).trim();
		} catch (OutOfMemoryWrapper e) {
			// Running out of memory on a huge file reaches the caller as an ordinary IOException.
			throw new IOException(e.getMessage());
		}
		if (text.startsWith("[") && text.endsWith("]"))
			text = text.substring(1, text.length() - 1).replace(", ", "\n");
		for (String name : text.split("\n")) {
			name = name.trim();
			// Blank lines and names already in current are skipped; current is changed in place
			// and also returned.
			if (!name.equals("") && !current.contains(name))
				current.add(name);
		}
		return current;
	}

	public static void writeJson(Object json, File file) throws IOException {
		writeText(json.toString(), file.getPath());
	}

	public static void writeJson(Object json, String path) throws IOException {
		writeText(json.toString(), path);
	}

	public static void writeText(String text, String path) throws IOException {
		// The file is created or truncated; the text is written as UTF-8.
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(ListUtils.toBytes(text));
		}
	}

	public static void writeLines(List<String> lines, String path) throws IOException {
		writeText(ListUtils.join(lines), path);
	}
}
