/*
 * Robolectric tests of the main screen: its row list, the intents its rows and options menu start,
 * the root check on the backup row, the licence dialogs, and the ad manager's pause and destroy
 * flags. Each test builds MainActivity through Robolectric. Most tests first save the licence as
 * accepted in the "settings" preferences so that no dialog covers the list. The root flag is read
 * from the same store, and only an activity built after a flag is saved sees it, so flags are
 * written before buildActivity.
 */
package pro.evlemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pro.evlemex.R;
import pro.evlemex.core.MyApplication;
import pro.sytelor.andromeda.CachedPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the same "settings" store the app reads, so a flag saved here changes how the next
     * activity built behaves.
     */
    private static CachedPreferences settings() {
        return new CachedPreferences(RuntimeEnvironment.getApplication(), "settings");
    }

    /**
     * Marks the licence accepted before setup, so the screen starts without the licence dialog and
     * its rows can be clicked at once.
     */
    private static MainActivity start() {
        settings().save("eula_accepted", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the rows of the main recycler view, found under the window's decor view.
     */
    private static List<View> rows(MainActivity activity) {
        return pro.evlemex.Screens.rows(activity.getWindow().getDecorView(), R.id.recycler_view);
    }

    /**
     * Clicks every row whose title equals the label, then returns the next intent the activity
     * started. It returns null when the click started nothing, as the backup row does without
     * root.
     */
    private static Intent tap(MainActivity activity, String label) {
        for (View row : rows(activity))
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(label))
                row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theAppStartsOnTheMainList() {
        // The runner must create the app's own Application class, so the assertion fails if a
        // plain application were used.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        List<String> labels = new ArrayList<>();
        for (View row : rows(start()))
            labels.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        // The order of the rows is part of the check, so a reordered or renamed row fails here.
        assertEquals("[Install apps from repositories, Install apps from a folder, Installed apps, Repositories, "
                + "Back up app data, Restore app data]", labels.toString());
    }

    @Test
    public void rowsOpenTheirScreensAndRootRowsNeedRoot() {
        MainActivity activity = start();
        Intent manage = tap(activity, "Installed apps");
        assertEquals(AppsManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("apps_manage", manage.getStringExtra("action"));
        assertEquals(ReposActivity.class.getName(), tap(activity, "Repositories").getComponent().getClassName());
        assertEquals("apps_install", tap(activity, "Install apps from repositories").getStringExtra("action"));

        // Without the root flag the backup row starts no activity and shows an alert with the
        // no-root message instead.
        assertEquals(null, tap(activity, "Back up app data"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_noroot), shadowOf(alert).getMessage().toString());

        // A fresh activity is built after saving the flag because the one already running was set
        // up without it.
        settings().save("root", true);
        MainActivity rooted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("apps_data_backup", tap(rooted, "Back up app data").getStringExtra("action"));
    }

    @Test
    public void licenceIsAskedOnceAndItsRefusalLeaves() {
        // The licence flag is not saved here, so the first start shows two dialogs: the licence
        // text at index 1, shown on top, and at index 0 the dialog confirmed after it.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        AlertDialog text = (AlertDialog) dialogs.get(1);
        assertTrue(shadowOf(text).getMessage().toString().contains("2018-"));
        // Confirming the text first and then the dialog beneath it leaves the activity running.
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(first.isFinishing());

        // Resetting the shadow's list makes the next count start at zero, so an empty list shows
        // the acceptance was kept.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Clearing the flag brings the licence dialog back, and its negative button finishes the
        // activity.
        settings().save("eula_accepted", false);
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndHomeLeaves() {
        MainActivity activity = start();
        // The handler is called directly with a menu item of the given id, so the action bar menu
        // is never inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The home item finishes the main screen instead of starting another activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsArePausedOnTheMainScreenOnlyAndDestroyedWithIt() {
        // Each activity has its own core and ad manager: the main screen's reports paused and the
        // settings screen's does not, and only destroy() sets destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settings().save("eula_accepted", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(main.get().core.adManager.paused);
        assertFalse(settings.core.adManager.paused);
        main.destroy();
        assertTrue(main.get().core.adManager.destroyed);
    }
}
