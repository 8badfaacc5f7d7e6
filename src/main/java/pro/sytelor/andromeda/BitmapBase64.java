package pro.sytelor.andromeda;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Class providing methods to encode Bitmaps as Base64 strings.
 * 
 * @see Bitmap
 * @see Base64
 * 
 */
public class BitmapBase64 {

	/**
	 * Encodes a bitmap as a Base64 PNG image.
	 * 
	 * @param bitmap
	 *            The bitmap to encode
	 * @return The String with the Base64 data
	 */
	public static String encodeBase64Png(Bitmap bitmap) {
		return encodeBase64(bitmap, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Encodes a bitmap as a Base64 image in the given format.
	 * 
	 * @param bitmap
	 *            The bitmap to encode
	 * @param format
	 *            The format to switch to (in which to encode the data)
	 * @return The String with the Base64 data
	 */
	public static String encodeBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
		// Quality is fixed at 100 for every format.
		return encodeBase64(BitmapStreams.compressToStream(bitmap, format, 100));
	}

	/**
	 * Encodes a ByteArrayOutputStream into Base64 data.
	 * 
	 * @param stream
	 *            The ByteArrayOutputStream with the data
	 * @return The String with the Base64 data
	 */
	public static String encodeBase64(ByteArrayOutputStream stream) {
		// Base64.DEFAULT wraps lines and ends with a newline. trim() removes only the surrounding
		// whitespace; inner line breaks stay.
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT).trim();
	}
}
