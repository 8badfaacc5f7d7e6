package pro.sytelor.andromeda;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Class providing methods to compress a Bitmap to another streams.
 * 
 * @see Bitmap
 * 
 */
public class BitmapStreams {

	/**
	 * Compresses the given bitmap (in the requested format and quality) and returns a ByteArrayOutputStream with the
	 * data.
	 * 
	 * @param bitmap
	 *            The bitmap to compress
	 * @param format
	 *            The format to use
	 * @param quality
	 *            The quality of the compressed image (0-100)
	 * @return The ByteArrayOutputStream with the compressed image data
	 */
	public static ByteArrayOutputStream compressToStream(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		// The stream lives in memory and needs no closing.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The boolean result is ignored, so on failure the stream may be empty or partial. PNG
		// ignores quality.
		bitmap.compress(format, quality, stream);
		return stream;
	}
}
