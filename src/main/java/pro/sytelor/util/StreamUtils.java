/*
 * File stream openers that wrap streams in buffers, a string-to-stream converter, and a
 * fixed-buffer copy loop. The copy helpers neither flush nor close anything, so the caller owns
 * both streams.
 */
package pro.sytelor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static InputStream openInput(File file)
			throws FileNotFoundException {
		return openBuffered(file, FileUtils.BUFFER_SIZE);
	}

	public static InputStream openBuffered(File file, int bufferSize)
			throws FileNotFoundException {
		FileInputStream is = new FileInputStream(file);
		return new BufferedInputStream(is, bufferSize);
	}
	
	public static InputStream stringToStream(Object o) {
		// getBytes() without a charset uses the platform default encoding.
		return new ByteArrayInputStream(o.toString().getBytes());
	}
	
	public static void copy(InputStream in, OutputStream out) throws IOException {
		copy(in, out, FileUtils.BUFFER_SIZE);
	}
	public static void copy(InputStream in, OutputStream out, int size) throws IOException {
		byte[] buffer = new byte[size];
		int read;
		// The loop stops at end of stream (-1); each pass writes only the bytes actually read.
		while ((read = in.read(buffer, 0, size)) > 0) {
			out.write(buffer, 0, read);
		}
	}
	public static OutputStream openOutput(File output)
			throws FileNotFoundException {
		FileOutputStream fos = new FileOutputStream(output);
		return new BufferedOutputStream(fos);
	}
}
