/*
 * Drives StorageActivity under Robolectric, whose shadows stand in for the page load and the
 * network state. One test follows a sign-in through the activity's WebView to its result intent
 * and hands that result to LoginManager. The other starts the activity offline and checks the
 * error text and the retry button.
 */
package pro.sytelor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    @Test
    public void signInPageEndsWithTheAccountInTheResult() throws Exception {
        // The page is expected to load login_url with an added redirect parameter, whose value is
        // a done address carrying the type as domain.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class)
                .putExtra("type", "cloud").putExtra("wifi_only", false)
                .putExtra("login_url", "http://127.0.0.1:8000/login.html");
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class, intent).setup();
        StorageActivity activity = controller.get();

        WebView page = (WebView) shadowOf(activity).getContentView();
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8000/login.html?redirect="
                + URLEncoder.encode("https://cloud.example/done?domain=cloud", "UTF-8"), loaded);

        // Calling onPageFinished by hand simulates the sign-in page going to the done address. Its
        // ref parameter holds URL-encoded JSON with the account, which the activity must copy into
        // the result intent before it finishes.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://cloud.example/done?domain=cloud&ref="
                + URLEncoder.encode("{\"account\":\"ann\"}", "UTF-8"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ann", result.getStringExtra("account"));

        // The same result intent, passed on with request code 200, must leave ann as the only
        // account under the cloud key.
        LoginManager manager = new LoginManager(RuntimeEnvironment.getApplication()).setAccount("cloud");
        manager.handleActivityResult(200, Activity.RESULT_OK, result);
        assertEquals("[\"ann\"]", manager.getAccountsJson().getJSONArray("cloud").toString());
    }

    @Test
    public void signInWithoutNetworkShowsTheRetry() {
        // A null active network makes the device look offline before the activity starts. Setup
        // must then show the no-internet text and a visible button instead of loading the page.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class).putExtra("type", "cloud");
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        assertEquals(activity.getString(Resources.StringRes.alert_error_nointernet),
                ((android.widget.TextView) activity.findViewById(Resources.IdRes.text)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(Resources.IdRes.button).getVisibility());
    }
}
