/*
 * Writes a list of names to a file in the app's private files folder, either replacing the file or
 * appending to it.
 */
package pro.sytelor.andromeda;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import pro.sytelor.util.ListUtils;

/**
 * Lists of names kept in the app's files, one name a line.
 */
public class ListFiles {
	public static void save(Activity activity, List<String> names, String fileName) throws IOException {
		save(activity, names, fileName, false);
	}

	public static void save(Activity activity, List<String> names, String fileName, boolean append) throws IOException {
		// An empty append leaves the file untouched, while an empty save without append truncates
		// it.
		if (names.isEmpty() && append)
			return;
		File file = new File(activity.getFilesDir(), fileName);
		// The newline goes in only when earlier content exists, so appended names start on their
		// own line and a new file gets no blank first line.
		boolean separate = append && file.length() > 0;
		try (OutputStream out = new FileOutputStream(file, append)) {
			out.write(ListUtils.toBytes((separate ? "\n" : "") + ListUtils.join(names)));
		}
	}
}
