/*
 * Fetches the image at a URL, scaled to 96 by 96, and returns it as Base64 PNG text for storing in
 * the lists.
 */
package pro.sytelor.androdesign;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.andromeda.BitmapBase64;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.HttpConnector;

/**
 * Icons as the lists store them: Base64 PNG text.
 */
public class IconLoader {
    /** The icon at the URL as Base64 PNG text; "" when it cannot be had. */
    public static String load(String url) throws FileNotFoundException {
        try {
            Bitmap icon = BitmapUtils.fetchBitmap(new URL(url), HttpConnector.defaultUserAgent(), 96, 96);
            return BitmapBase64.encodeBase64Png(icon);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so this clause must come first or the one
            // below would turn a missing resource into "".
            throw e;
        } catch (IOException | WrappedException e) {
            return "";
        }
    }
}
