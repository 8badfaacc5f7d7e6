/*
 * Checks ImageActivity against a local HTTP server. A list of image URLs becomes one ViewPager
 * page per image, opened at the given position, and every URL is fetched. With an empty list, the
 * single "image" extra becomes the only page. Async tasks run inline and the main looper is idled,
 * so all loads finish before the assertions.
 */
package pro.sytelor.androdesign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.sytelor.androdesign.adapter.TabPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void showsEachImageOnItsPageAndFallsBackToTheSingleImage() throws Exception {
        // Running AsyncTask work inline makes the image requests happen during setup and idle, not
        // on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server handles requests on its own threads, so the recorded paths go into a
        // synchronized list.
        final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is recorded and answered with status 200 and the same image bytes, whatever
        // was asked.
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] png = java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                    .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(base + "/1.png", base + "/2.png")))
                    .putExtra("position", 1);
            ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = (ViewPager) activity.findViewById(AppResources.ResourceIds.view_pager);
            // Position 1 opens the second of the two pages.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(2, pager.getAdapter().getCount());
            // Sorting removes any dependence on which page loads first.
            Collections.sort(requested);
            assertEquals(Arrays.asList("/1.png", "/2.png"), requested);

            Intent single = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                    .putStringArrayListExtra("images", new ArrayList<String>()).putExtra("image", base + "/3.png");
            ImageActivity one = Robolectric.buildActivity(ImageActivity.class, single).setup().get();
            TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) one.findViewById(AppResources.ResourceIds.view_pager)).getAdapter();
            // The single page's title is its URL.
            assertEquals(Collections.singletonList(base + "/3.png"), pages.titles);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
