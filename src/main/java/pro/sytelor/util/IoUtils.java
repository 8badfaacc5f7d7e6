/*
 * Two short helpers that delegate to StringUtils: one reads a stream as text, one makes a path
 * relative.
 */
package pro.sytelor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pro.sytelor.errors.OutOfMemoryWrapper;

/**
 * Stream and path helpers of the storage transfers.
 */
public class IoUtils {
	public static String readString(InputStream in) throws IOException, OutOfMemoryWrapper {
		return StringUtils.readText(in);
	}

	/** The path of child inside the folder tree under root, with "/" separators. */
	public static String resolveChild(String root, File child) {
		// File.separatorChar is replaced so the path has "/" on every platform.
		return StringUtils.relativePath(root, child).replace(File.separatorChar, '/');
	}
}
