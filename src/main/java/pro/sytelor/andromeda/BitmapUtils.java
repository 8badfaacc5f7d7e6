/*
 * Turns images from several sources into bitmaps and drawables: Base64 icon text, app resources,
 * raw streams, and bytes read over HTTP or any URL connection. prepare and decodeScaled keep the
 * aspect ratio, and they guard every divisor and size with a floor of 1, so zero-sized images
 * neither divide by zero nor ask for empty bitmaps. fetchBitmap instead stretches the image to the
 * exact size given. Builder is reached through of and fits one bitmap to the screen width.
 */
package pro.sytelor.andromeda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.StreamUtils;

/**
 * Bitmaps and drawables: icons stored as Base64 text, resources, and downloaded images.
 */
public class BitmapUtils {

	/** A bitmap fitted to the screen, and the top padding in dp that centres it. */
	public static class BitmapResult {
		public Bitmap bitmap;
		public int topPadding;
	}

	public static class Builder {
		private final Bitmap bitmap;

		Builder(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public BitmapResult prepare(Context context) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			BitmapResult result = new BitmapResult();
			// Height follows the width ratio: a 200×100 bitmap on a 1080 px wide screen becomes
			// 1080×540.
			int height = Math.max(1, bitmap.getHeight() * metrics.widthPixels / Math.max(1, bitmap.getWidth()));
			result.bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, metrics.widthPixels), height, true);
			// The leftover height is halved and turned into dp. On a 1920 px tall screen at
			// density 3 that is (1920 - 540) / 2 / 3 = 230 dp, and it is 0 when the image is
			// taller than the screen.
			result.topPadding = (int) (Math.max(0, metrics.heightPixels - height) / 2 / metrics.density);
			return result;
		}
	}

	public static Builder of(Bitmap bitmap) {
		return new Builder(bitmap);
	}

	public static int dpToPx(Context context, int dp) {
		// 16 dp at density 2.625 gives 42 px after rounding.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** The icon stored as Base64 PNG text. */
	public static Drawable loadIcon(Context context, String iconData) {
		byte[] bytes = Base64.decode(iconData, Base64.DEFAULT);
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}

	@SuppressWarnings("deprecation")
	public static Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static Bitmap decodeResource(Context context, int drawableRes) {
		return BitmapFactory.decodeResource(context.getResources(), drawableRes);
	}

	public static Bitmap toBitmap(InputStream in) throws IOException {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding fails; a stream that holds no image yields
			// null, not an exception.
			in.close();
		}
	}

	public static byte[] download(Context context, URL url) throws WrappedException, IOException {
		try (InputStream in = HttpConnector.request(url.toString(), HttpConnector.defaultUserAgent()).getStream()) {
			if (in == null)
				throw new IOException("No image at " + url);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copy(in, out);
			return out.toByteArray();
		}
	}

	/** Decodes the image scaled to the width, or with a width of 0 to the height. */
	public static Bitmap decodeScaled(byte[] data, int width, int height) throws OutOfMemoryWrapper {
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Data that cannot be decoded gives null rather than an exception.
			if (bitmap == null)
				return null;
			// A width of 0 means fit to the height: a 200×100 image with height 50 becomes 100×50.
			// When a width is given, the height argument is ignored and derived the same way.
			int w = width > 0 ? width : Math.max(1, bitmap.getWidth() * height / Math.max(1, bitmap.getHeight()));
			int h = width > 0 ? Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth())) : height;
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding or scaling is rethrown as the checked
			// OutOfMemoryWrapper, which ErrorMessages.format steps past.
			throw new OutOfMemoryWrapper(e);
		}
	}

	/** Fetches the image at the URL (web or file) scaled to the size. */
	public static Bitmap fetchBitmap(URL url, String userAgent, int width, int height)
			throws IOException, WrappedException {
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		Bitmap bitmap = toBitmap(connection.getInputStream());
		// toBitmap has already closed the connection's stream by this check.
		if (bitmap == null)
			throw new IOException("No image at " + url);
		// Unlike decodeScaled, the size is taken as given, so the aspect ratio may change.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
