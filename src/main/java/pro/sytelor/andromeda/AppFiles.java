/*
 * Reads and writes text files by name inside the app's private files folder, so whatever write
 * stores under a name, read returns for it.
 */
package pro.sytelor.andromeda;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;

/**
 * JSON files in the app's private folder.
 */
public class AppFiles {
	public static String read(Context context, String name) throws IOException, OutOfMemoryWrapper {
		// A missing file throws FileNotFoundException from the stream constructor.
		return StringUtils.readText(new FileInputStream(new File(context.getFilesDir(), name)));
	}

	/** Writes a JSONObject or JSONArray. */
	public static void write(Context context, Object json, String name) throws IOException {
		FileUtils.writeJson(json, new File(context.getFilesDir(), name));
	}
}
