/*
 * Robolectric tests drive the settings screen through its three lists and check what ends up in
 * the "settings" preferences, the scheduled alarms, the started activities and the toasts. Each
 * test opens the screen with open(), taps rows, answers dialogs through the Screens helpers, and
 * then presses the floating button. Assertions about stored values and alarms always come after
 * that save. Later tests cover the default uncaught-exception handler leading to ErrorActivity,
 * and the what's-new check against a local HTTP server that serves the examples folder.
 */
package pro.evlemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.evlemex.Screens.button;
import static pro.evlemex.Screens.dialog;
import static pro.evlemex.Screens.dialogText;
import static pro.evlemex.Screens.idle;
import static pro.evlemex.Screens.pick;
import static pro.evlemex.Screens.row;
import static pro.evlemex.Screens.rows;
import static pro.evlemex.Screens.text;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import pro.evlemex.PhonePackages;
import pro.evlemex.R;
import pro.evlemex.core.AppSections;
import pro.evlemex.services.BackupsService;
import pro.evlemex.services.RepoAppsUpdateService;
import pro.evlemex.stubs.Purchases;
import pro.sytelor.andromeda.CachedPreferences;

/** The settings screen, the jobs it schedules, the boot receiver, the services, what's new and the error screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhonePackages.class)
public class SettingsTest {
    /**
     * Opens the same "settings" preferences file the screen writes, so the tests can read back
     * what a save stored and can seed values before the screen opens.
     */
    private final CachedPreferences settings = new CachedPreferences(RuntimeEnvironment.getApplication(), "settings");

    @Before
    public void setUp() {
        pro.evlemex.Screens.phone();
    }

    @After
    public void tearDown() {
        // Clears the sections granted with grantForTest, so a grant made in one test does not
        // carry into the next.
        Purchases.resetForTest();
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start and resume. idle() then runs the posted
        // work, so the lists are filled before any row is looked up by title.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return screen;
    }

    /** The rows of the three lists of the screen. */
    private static List<View> rowsOf(SettingsActivity screen, int list) {
        // The list's id is passed along with its view so rows can look the rows up within that one
        // list.
        return rows(screen.findViewById(list), list);
    }

    private static void tapRow(SettingsActivity screen, int list, String title) {
        // Finds the row whose title matches and clicks it. idle() lets any dialog the click opens
        // appear before dialog(), pick() or button() is used.
        row(rowsOf(screen, list), title).performClick();
        idle();
    }

    /**
     * Types into the text1 field of the dialog that is showing, then confirms it with the positive
     * button.
     */
    private static void input(String text) {
        ((EditText) dialog().findViewById(R.id.text1)).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private static void save(SettingsActivity screen) {
        // Saving happens only through the floating button; preferences, alarms and the toast are
        // checked only after this.
        screen.findViewById(R.id.fab).performClick();
        idle();
    }

    /**
     * Looks through every alarm Robolectric recorded, reads the intent saved in its pending
     * intent, and returns the first alarm that targets the given service class. It returns null
     * when none matches, which is how the tests check that an alarm was cancelled.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> service) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName()))
                return alarm;
        return null;
    }

    @Test
    public void theRowsAreShownAndASwitchAndTheThemeAreSaved() {
        SettingsActivity screen = open();
        // text() joins the view texts with a "|" after each one, so contains(title + "|") requires
        // the title to end where a text ends.
        String shown = text(screen.getWindow().getDecorView());
        for (String title : new String[] {"Theme", "Root", "Data folder", "Wi-Fi only", "Cards", "Delete APK after install",
                "Unique apps", "Update own repositories", "Hidden apps", "Automatic backups", "Backup interval", "Backups to keep",
                "External storage", "Back up APK files", "Encrypt backups", "Backup password", "Encryption algorithm",
                "Symbolic links", "Storage", "About"})
            assertTrue(title, shown.contains(title + "|"));
        // Toggling the checkbox is expected to store only_wifi as true once the screen is saved.
        row(rowsOf(screen, R.id.general_recycler_view), "Wi-Fi only").findViewById(R.id.checkbox).performClick();
        tapRow(screen, R.id.general_recycler_view, "Theme");
        pick("Dark");
        save(screen);
        assertEquals("The settings are saved", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.readBoolean("only_wifi", false));
        assertEquals("Dark", settings.readString("theme", ""));
        // After a save the screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void automaticBackupsAndUpdatesScheduleAndCancelTheirAlarms() {
        // Both sections are granted so their rows accept changes.
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        Purchases.grantForTest(AppSections.Section.AUTOUPDATE_REPOS_APPS);
        SettingsActivity screen = open();
        row(rowsOf(screen, R.id.backups_recycler_view), "Automatic backups").findViewById(R.id.checkbox).performClick();
        tapRow(screen, R.id.backups_recycler_view, "Backup interval");
        // An interval of 3 days is expected as 3 × 86,400,000 = 259,200,000 ms.
        input("3");
        tapRow(screen, R.id.repos_recycler_view, "Update own repositories");
        // The repositories interval is asked in weeks, so the 2 entered below becomes 2 × 7 ×
        // 86,400,000 = 1,209,600,000 ms.
        assertTrue(dialogText(), dialogText().contains("Interval in weeks|"));
        input("2");
        save(screen);
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm(BackupsService.class).getIntervalMs());
        assertEquals(2 * 7 * AlarmManager.INTERVAL_DAY, alarm(RepoAppsUpdateService.class).getIntervalMs());

        // A fresh screen shows the intervals read back from preferences in their row text.
        screen = open();
        assertEquals("Backup interval|Every 3 days|", text(row(rowsOf(screen, R.id.backups_recycler_view), "Backup interval")));
        assertTrue(text(screen.getWindow().getDecorView()).contains("Update own repositories|Every 2 weeks|"));
        // A second click turns automatic backups off.
        row(rowsOf(screen, R.id.backups_recycler_view), "Automatic backups").findViewById(R.id.checkbox).performClick();
        tapRow(screen, R.id.repos_recycler_view, "Update own repositories");
        // The test expects a repository interval that is not a number to leave no repository alarm
        // after the save.
        input("two");
        save(screen);
        assertNull(alarm(BackupsService.class));
        assertNull(alarm(RepoAppsUpdateService.class));
    }

    @Test
    public void aBackupPasswordShorterThanTheMinimumIsRefused() {
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        SettingsActivity screen = open();
        tapRow(screen, R.id.backups_recycler_view, "Backup password");
        ((EditText) dialog().findViewById(R.id.password)).setText("abc");
        button(DialogInterface.BUTTON_POSITIVE);
        // "abc" has only 3 characters, so the positive button shows this toast instead of
        // accepting the password.
        assertEquals("The password must have more than 5 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.password)).setText("long enough");
        button(DialogInterface.BUTTON_POSITIVE);
        save(screen);
        // The stored password must be non-empty and must not equal the text that was typed.
        assertTrue(settings.readString("backups_password", "").length() > 0);
        assertTrue(!settings.readString("backups_password", "").equals("long enough"));
    }

    @Test
    public void theFolderIsTakenAsItIsAndACloudAccountIsSignedIn() {
        Purchases.grantForTest(AppSections.Section.BACKUPS_CLOUDS);
        // Stored before the screen opens, so the screen starts with this value on.
        settings.save("backups_external", true);
        SettingsActivity screen = open();
        tapRow(screen, R.id.backups_recycler_view, "Storage");
        pick("Folder");
        // Choosing Folder starts no activity for a result.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        tapRow(screen, R.id.backups_recycler_view, "Storage");
        pick("Cloud");
        // Choosing Cloud starts a sign-in activity for a result. The test runs that page itself,
        // makes it finish on a URL that carries domain and ref parameters, and hands the page's
        // result code and intent back to the settings screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        pro.sytelor.storage.StorageActivity page = Robolectric.buildActivity(pro.sytelor.storage.StorageActivity.class, signIn.intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) shadowOf(page).getContentView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://cloud.example/done?domain=cloud&ref=%7B%22account%22%3A%22ann%22%7D");
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        assertTrue(text(screen.getWindow().getDecorView()), text(row(rowsOf(screen, R.id.backups_recycler_view), "Storage")).contains("Cloud"));
        save(screen);
        // The cloud choice is only written to storage_type on save.
        assertEquals("cloud", settings.readString("storage_type", ""));
    }

    @Test
    public void aboutShowsTheVersionAndRateOpensTheStorePage() {
        SettingsActivity screen = open();
        tapRow(screen, R.id.backups_recycler_view, "About");
        assertTrue(dialogText(), dialogText().startsWith("About|"));
        // The positive button of the About dialog opens the app's store page with a view intent.
        button(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=pro.evlemex"));
    }

    @Test
    public void anErrorNothingCaughtOpensTheErrorScreen() {
        // Calls the handler that is installed as the default directly, as an exception nothing
        // caught would reach it. The application is then expected to have started the error
        // screen.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("disk gone"));
        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // The title shows the exception's class name and message in toString() form.
        assertEquals("java.lang.IllegalStateException: disk gone", ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatsNewOffersTheNewVersionAndCancelRemembersIt() throws Exception {
        com.sun.net.httpserver.HttpServer server = pro.evlemex.Screens.serve(java.nio.file.Paths.get("examples").toAbsolutePath());
        pro.sytelor.andromeda.ErrorMessages.debug = true;
        try {
            // Points the what's-new check at the local server, so MainActivity fetches
            // examples/whatsnew.json.
            pro.evlemex.core.Constants.whatsNewUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/whatsnew.json";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            assertEquals("Attention|A new version of the app is available. Open its page?|Cancel|Cancel|Yes|", dialogText());
            button(DialogInterface.BUTTON_POSITIVE);
            assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("details?id=pro.evlemex"));

            // A second launch offers the version again. Cancelling it stores 2 as skip_version.
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            button(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(2, settings.getInt("skip_version", 0));
            // A missing file makes the server answer 404, which the dialog shows. skip_version
            // stays at 2 after this dialog is cancelled.
            pro.evlemex.core.Constants.whatsNewUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/none.json";
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            assertTrue(dialogText(), dialogText().contains("404"));
            button(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(2, settings.getInt("skip_version", 0));
        } finally {
            // These statics outlive the test, so the finally block restores the debug flag and
            // stops the server even when an assertion fails.
            pro.sytelor.andromeda.ErrorMessages.debug = false;
            server.stop(0);
        }
    }
}
