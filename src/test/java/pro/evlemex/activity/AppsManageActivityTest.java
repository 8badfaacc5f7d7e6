/*
 * Drives AppsManageActivity through Robolectric for each of its entry actions (apps_manage,
 * apps_data_backup, apps_data_restore, hidden_apps). Each test follows the InstallActivity intent
 * that the screen starts, runs that console and checks its last line, the files written under the
 * temporary sdcard and the command log. setUp points external storage and AppManager.systemAppDir
 * into a fresh TemporaryFolder, so every test starts with no apps, backups or logged commands.
 * Most tests chain the helpers in one order: open, then check, menu or fab, then the dialog
 * buttons, then console. The storage tests first start a local SFTP or FTP server and type its
 * port into the storage settings.
 */
package pro.evlemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.evlemex.Screens.button;
import static pro.evlemex.Screens.dialog;
import static pro.evlemex.Screens.dialogText;
import static pro.evlemex.Screens.idle;
import static pro.evlemex.Screens.pick;
import static pro.evlemex.Screens.popup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pro.evlemex.PhonePackages;
import pro.evlemex.R;
import pro.evlemex.Screens;
import pro.evlemex.core.AppSections;
import pro.evlemex.stubs.Purchases;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.CachedPreferences;

/** The installed-apps screen and the work console it opens, on the phone's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhonePackages.class)
public class AppsManageActivityTest {
    /**
     * JUnit creates a new root before each test and deletes it afterwards. The installed apps, the
     * sdcard and the system-app folder all live inside it, so no file carries over into the next
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder made external storage in setUp. Extracted APKs, saved selections and exported
     * lists are looked for here, and the file pickers are walked down to it.
     */
    private File sdcard;

    @Before
    public void setUp() throws Exception {
        Screens.phone();
        sdcard = tmp.newFolder("sdcard");
        // External storage is redirected before any screen opens, so every path the screen builds
        // from it lands inside the temporary root.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // systemAppDir is a static field, so it is set again for every test. Otherwise it would
        // still point at the deleted folder of the previous test. "Move to system apps" copies
        // into it as <package>.apk.
        AppManager.systemAppDir = tmp.newFolder("system-app").getPath();
    }

    @After
    public void tearDown() {
        // Runs after every test, so feature grants made with grantForTest in one test are dropped
        // before the next test starts.
        Purchases.resetForTest();
    }

    /**
     * The system flag decides the tab: apps installed as system show on page 1, the others on page
     * 0. The app's data goes under tmp/<package>, as the restore tests read back.
     */
    private void install(String pkg, String label, boolean system) throws Exception {
        Screens.install(tmp.getRoot(), pkg, label, system);
    }

    /** The screen as a main row opens it; the scan message of a first opening is closed. */
    private static AppsManageActivity open(String action) {
        // The "action" extra selects the mode the screen opens in. InstallActivity reads the same
        // key when it is started directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsManageActivity.class).putExtra("action", action);
        // setup() takes the activity through create, start and resume, and idle() then drains the
        // work the screen posted.
        AppsManageActivity activity = Robolectric.buildActivity(AppsManageActivity.class, intent).setup().get();
        idle();
        // The scan message only appears on a first opening, so later calls within the same test
        // find no dialog and skip the button.
        if (dialog() != null)
            button(DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    private static List<View> rows() {
        // currentView is static and belongs to the screen opened last. After a new open() call,
        // the rows come from the new screen, not from an older one the test still holds.
        return Screens.rows(AppsManageActivity.currentView, R.id.recycler_view);
    }

    private static String titles() {
        // In the assertions a checked row shows a trailing "+", for example "[Notes+, Clock+]"
        // after select-all.
        return Screens.titles(rows());
    }

    private static void check(String title) {
        // Clicking the checkbox toggles it. Calling this on a row that is already checked clears
        // it, which is how the hidden-apps test empties its list.
        Screens.row(rows(), title).findViewById(R.id.checkbox).performClick();
        idle();
    }

    private static void menu(AppsManageActivity activity, int id) {
        // Only the item id matters to onOptionsItemSelected, so a bare RoboMenuItem is enough here
        // and no menu is inflated. The search test inflates a real menu because it needs the
        // SearchView action view.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private static void fab() {
        // The floating button acts on the current selection. With nothing checked it only shows
        // the "Nothing is selected" toast and starts no console.
        AppsManageActivity.currentView.findViewById(R.id.fab).performClick();
        idle();
    }

    /** Runs the work console the screen asked for and returns what it shows. */
    private static String console(AppsManageActivity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. The class check fails if the screen started anything other than the console.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), next.getComponent().getClassName());
        return run(next);
    }

    /** The console's text once its task is done; the console is then closed. */
    private static String run(Intent intent) {
        // setup() runs the console's task, and idle() lets the posted steps finish before the text
        // is read.
        org.robolectric.android.controller.ActivityController<InstallActivity> console =
                Robolectric.buildActivity(InstallActivity.class, intent).setup();
        idle();
        String text = ((TextView) console.get().findViewById(R.id.content)).getText().toString();
        // The console is taken through pause, stop and destroy so it does not stay alive while the
        // test goes on to open further screens and consoles.
        console.pause().stop().destroy();
        return text;
    }

    private static void endsWith(String tail, String log) {
        // The whole log is passed as the failure message, so a wrong ending shows everything the
        // console printed.
        assertTrue(log, log.endsWith(tail));
    }

    /** Notes backed up from the backup screen, without a title; the screen is returned. */
    private static AppsManageActivity backUpNotes() {
        // The screen is returned so callers can reach core.designHelper and find the local backup
        // folder.
        AppsManageActivity backup = open("apps_data_backup");
        check("Notes");
        fab();
        // Accepts the title dialog with its field left empty. In the test where a title is typed,
        // the same dialog is filled first.
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Backed up 1 of 1", console(backup));
        return backup;
    }

    private static String commands() throws Exception {
        File file = new File(System.getenv("PM_STATE"), "commands");
        // A test in which no command was issued compares against an empty string, because the file
        // is only read if it exists.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void tabsListTheInstalledAppsAndARescanFindsNewOnes() throws Exception {
        install("org.example.notes", "Notes", false);
        install("org.example.radio", "Radio", true);
        AppsManageActivity activity = open("apps_manage");
        // The app under test is installed as a user app, so it is listed beside Notes on the first
        // page.
        assertEquals("[Evlemex, Notes]", titles());
        // Page 1 holds the system apps, so only Radio, which was installed with the system flag,
        // is shown there.
        activity.viewPager.setCurrentItem(1);
        idle();
        assertEquals("[Radio]", titles());

        install("org.example.clock", "Clock", false);
        activity.viewPager.setCurrentItem(0);
        // Clock was installed after the screen's first scan, so the rescan reports only that
        // package as new.
        menu(activity, R.id.action_update_apps_list);
        assertEquals("Attention|New apps found: org.example.clock|OK|", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        // A second rescan on the same screen, made so the reflection below can count the scroll
        // listeners after repeated refreshes.
        menu(activity, R.id.action_update_apps_list);
        // mScrollListeners is private in RecyclerView, so it is read by reflection. Exactly one
        // listener must remain after two rescans, not one more for each refresh.
        java.lang.reflect.Field listeners = android.support.v7.widget.RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) listeners.get(AppsManageActivity.recyclerView)).size());
    }

    @Test
    public void searchSortAndSelectAllNoneInvert() throws Exception {
        install("org.example.notes", "Notes", false);
        install("org.example.clock", "Clock", false);
        AppsManageActivity activity = open("apps_manage");
        // A real MenuBuilder is passed to onCreateOptionsMenu so the search item gets its
        // SearchView.
        android.support.v7.view.menu.MenuBuilder bar = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(bar);
        ((android.support.v7.widget.SearchView) bar.findItem(R.id.search).getActionView()).setQuery("example", false);
        idle();
        assertEquals("[Notes, Clock]", titles());

        menu(activity, R.id.action_sort);
        popup("Title");
        assertEquals("[Notes, Clock]", titles());
        // The chosen order is stored under installed_apps_order_by in the "settings" preferences
        // as "title_en", and the check reads it from there.
        assertEquals("title_en", new CachedPreferences(activity, "settings").getString("installed_apps_order_by", ""));

        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(AppManager.playLink("org.example.clock")));
        android.content.pm.ResolveInfo market = new android.content.pm.ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "org.example.market";
        market.activityInfo.name = "Market";
        // Registers an activity that resolves the store link of Clock. Without it the link intent
        // would have no handler to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, market);
        // Row 1 is Clock in the filtered order, and clicking a row opens its store link through
        // the application context.
        rows().get(1).performClick();
        assertEquals(store.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        menu(activity, R.id.action_select_all);
        assertEquals("[Notes+, Clock+]", titles());
        // selectedApps holds package names in row order, the order the titles show.
        assertEquals(Arrays.asList("org.example.notes", "org.example.clock"), AppsManageActivity.selectedApps);
        menu(activity, R.id.action_select_none);
        assertEquals("[Notes, Clock]", titles());
        check("Notes");
        // Invert flips each row: after only Notes was checked, Notes clears and Clock becomes
        // checked.
        menu(activity, R.id.action_select_invert);
        assertEquals("[Notes, Clock+]", titles());
    }

    @Test
    public void aSelectionIsSavedToAFileAndLoadedBack() throws Exception {
        install("org.example.notes", "Notes", false);
        AppsManageActivity activity = open("apps_manage");
        check("Notes");
        // Saving asks twice: the first positive button goes on to the name dialog, and ".slist" is
        // appended to the name typed there.
        menu(activity, R.id.save_sel);
        button(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.text1)).setText("picked");
        button(DialogInterface.BUTTON_POSITIVE);
        File saved = new File(sdcard, "picked.slist");
        assertEquals("Selection saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.action_select_none);
        // Clearing the selection also clears the search state of a fresh screen, so the app's own
        // row is listed again.
        assertEquals("[Evlemex, Notes]", titles());
        menu(activity, R.id.load_sel);
        // substring(1) drops the leading slash so that split yields no empty first segment. For
        // example, "/tmp/junit1/sdcard" gives tmp, junit1 and sdcard, picked in turn from the
        // root.
        for (String part : sdcard.getPath().substring(1).split("/"))
            pick(part);
        pick("picked.slist");
        assertEquals("[Evlemex, Notes+]", titles());
    }

    @Test
    public void theListIsExportedAsHtml() throws Exception {
        install("org.example.notes", "Notes", false);
        AppsManageActivity activity = open("apps_manage");
        menu(activity, R.id.action_save_apps_list);
        for (String part : sdcard.getPath().substring(1).split("/"))
            pick(part);
        // The first positive button accepts the folder reached by the picks, and the second dialog
        // asks for the name, to which ".html" is appended.
        button(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.text1)).setText("apps");
        button(DialogInterface.BUTTON_POSITIVE);
        String html = new String(Files.readAllBytes(new File(sdcard, "apps.html").toPath()), StandardCharsets.UTF_8);
        // The export must hold both the label and the store link built from the package name.
        assertTrue(html, html.contains("Notes") && html.contains("details?id=org.example.notes"));
    }

    @Test
    public void theActionMenuExtractsSharesDisablesMovesAndDeletes() throws Exception {
        install("org.example.notes", "Notes", false);
        AppsManageActivity activity = open("apps_manage");
        fab();
        assertEquals("Nothing is selected", ShadowToast.getTextOfLatestToast());
        check("Notes");
        fab();
        // dialogText joins the title, the items and the buttons with "|", ending with a trailing
        // "|".
        assertEquals("Actions|Extract APK|Share APK|Delete|Disable|Move to system apps|", dialogText());

        pick("Extract APK");
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Extracted 1 of 1", console(activity));
        // The extracted file is named after the label, and its content is the installed APK's
        // bytes.
        assertEquals("apk of org.example.notes", new String(Files.readAllBytes(new File(sdcard, "Notes.apk").toPath()), StandardCharsets.UTF_8));

        fab();
        pick("Share APK");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Attention|Shared: Notes|OK|", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        // After the share notice is closed, no dialog remains and the temporary copy in the "apps"
        // folder has been removed.
        assertTrue(dialog() == null && !new File(activity.core.designHelper.buildPath("apps"), "Notes.apk").exists());

        fab();
        pick("Move to system apps");
        assertEquals("Moving Notes... done", console(activity));
        // The copy in the system folder is named after the package, not after the label as an
        // extracted file is.
        assertTrue(new File(AppManager.systemAppDir, "org.example.notes.apk").exists());

        fab();
        pick("Delete");
        assertEquals("Attention|Delete these apps? Notes|Cancel|OK|", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Deleted 1 of 1", console(activity));
        // The command log accumulates over the test: the remount pair comes from the earlier move,
        // and the uninstall from this delete.
        assertEquals("mount -o rw,remount /system\nmount -o ro,remount /system\npm uninstall org.example.notes\n", commands());
    }

    @Test
    public void appsAreDisabledAndEnabledThroughPm() throws Exception {
        install("org.example.notes", "Notes", false);
        install("org.example.radio", "Radio", false);
        // Radio is installed again with enabled set to false, so it starts out on the disabled
        // page.
        PackageInfo off = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("org.example.radio", 0);
        off.applicationInfo.enabled = false;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(off);
        AppsManageActivity activity = open("apps_manage");
        check("Notes");
        fab();
        pick("Disable");
        // Disabling is done with "pm uninstall --user 0", as the last check shows.
        endsWith("Disabled 1 of 1", console(activity));

        activity.viewPager.setCurrentItem(2);
        idle();
        // Page 2 lists the disabled apps. Notes, now disabled, is still checked, because the
        // selection outlives the page change.
        assertEquals("[Notes+, Radio]", titles());
        menu(activity, R.id.action_select_none);
        check("Radio");
        fab();
        pick("Enable");
        endsWith("Enabled 1 of 1", console(activity));
        // Exactly these two commands were logged, in the order the actions ran.
        assertEquals("pm uninstall --user 0 org.example.notes\npm enable org.example.radio\n", commands());
    }

    @Test
    public void withoutRootTheRootActionsAreRefused() throws Exception {
        // With root turned off in the settings, the root actions stop at a toast and log no
        // command.
        new CachedPreferences(RuntimeEnvironment.getApplication(), "settings").save("root", false);
        install("org.example.notes", "Notes", false);
        open("apps_manage");
        check("Notes");
        fab();
        pick("Disable");
        assertEquals("Root access is needed", ShadowToast.getTextOfLatestToast());
        assertEquals("", commands());
    }

    @Test
    public void appDataIsBackedUpAndRestored() throws Exception {
        install("org.example.notes", "Notes", false);
        AppsManageActivity backup = open("apps_data_backup");
        check("Notes");
        fab();
        ((EditText) dialog().findViewById(R.id.text1)).setText("Before the trip");
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Backed up 1 of 1", console(backup));
        AppsManageActivity filtered = open("apps_data_backup");
        assertEquals("[Evlemex, Notes]", titles());
        // The filter splits the list by backup state: "Backed up" shows only Notes, and "Not
        // backed up" shows only the app itself.
        menu(filtered, R.id.action_filter);
        popup("Backed up");
        assertEquals("[Notes]", titles());
        menu(filtered, R.id.action_filter);
        popup("Not backed up");
        assertEquals("[Evlemex]", titles());

        File data = new File(tmp.getRoot(), "org.example.notes/notes.txt");
        // The data file is changed so that a successful restore can be seen by its original
        // content coming back.
        Files.write(data.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        AppsManageActivity restore = open("apps_data_restore");
        // The restore screen lists only apps that have a backup.
        assertEquals("[Notes]", titles());
        rows().get(0).performClick();
        idle();
        // Backups are listed as the title followed by a parenthesised part, so the pick matches on
        // the title and the opening bracket.
        pick("Before the trip (");
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Restored 1 of 1", console(restore));
        assertEquals("data of org.example.notes", new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    /** An SFTP server on this machine as the backups' storage, typed into the storage settings. */
    private org.apache.sshd.server.SshServer sftpBackups(File remote) throws Exception {
        org.apache.sshd.server.SshServer server = org.apache.sshd.server.SshServer.setUpDefaultServer();
        // The server is bound to the loopback address, and its host key is generated into a file
        // inside the temporary root.
        server.setHost("127.0.0.1");
        server.setKeyPairProvider(new org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider(tmp.newFile("host.ser").toPath()));
        server.setPasswordAuthenticator((user, password, session) -> user.equals("ann") && password.equals("secret"));
        server.setSubsystemFactories(java.util.Collections.singletonList(new org.apache.sshd.sftp.server.SftpSubsystemFactory()));
        // Every session is rooted at the remote folder, so uploaded backups show up under
        // remote/backups and the test can list them.
        server.setFileSystemFactory(new org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory(remote.toPath()));
        server.start();
        // The cloud feature is granted and external backups are turned on before the storage
        // settings are filled, so the backups go to this server. The caller must stop the server.
        Purchases.grantForTest(AppSections.Section.BACKUPS_CLOUDS);
        new CachedPreferences(RuntimeEnvironment.getApplication(), "settings").save("backups_external", true);
        Screens.storage("SFTP", server.getPort());
        return server;
    }

    @Test
    public void backupsGoToSftpStorageAndComeBack() throws Exception {
        File remote = tmp.newFolder("sftp-root");
        org.apache.sshd.server.SshServer server = sftpBackups(remote);
        install("org.example.notes", "Notes", false);

        AppsManageActivity backup = backUpNotes();
        String[] stored = new File(remote, "backups").list();
        // After sorting, the index file "backups.json" comes before the archive, whose name starts
        // with the package.
        Arrays.sort(stored);
        assertEquals("backups.json", stored[0]);
        assertTrue(stored[1], stored[1].startsWith("org.example.notes-"));

        File data = new File(tmp.getRoot(), "org.example.notes/notes.txt");
        // The data file is deleted so that the restore has to fetch the archive back from the
        // server.
        data.delete();
        AppsManageActivity restore = open("apps_data_restore");
        check("Notes");
        // With a single backup the floating button restores directly, and no backup has to be
        // picked.
        fab();
        endsWith("Restored 1 of 1", console(restore));
        assertEquals("data of org.example.notes", new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        server.stop();
    }

    @Test
    public void backupsGoToAnFtpAccountTypedIntoTheSettings() throws Exception {
        File remote = tmp.newFolder("ftp-root");
        Screens.Ftp ftp = new Screens.Ftp(remote);
        Purchases.grantForTest(AppSections.Section.BACKUPS_CLOUDS);
        new CachedPreferences(RuntimeEnvironment.getApplication(), "settings").save("backups_external", true);
        Screens.storage("FTP", ftp.port);
        install("org.example.notes", "Notes", false);
        backUpNotes();
        // The index written to the FTP root shows that the backup went to the FTP account.
        assertTrue(new File(remote, "backups/backups.json").exists());
        ftp.server.stop();
    }

    @Test
    public void withoutTheCloudFeatureExternalStorageKeepsTheBackupLocal() throws Exception {
        // External storage is turned on but the cloud feature is not granted, so the backup stays
        // local and can still be restored.
        new CachedPreferences(RuntimeEnvironment.getApplication(), "settings").save("backups_external", true);
        install("org.example.notes", "Notes", false);
        backUpNotes();
        AppsManageActivity restore = open("apps_data_restore");
        check("Notes");
        fab();
        endsWith("Restored 1 of 1", console(restore));
    }

    @Test
    public void anArchiveThatFailsToReadIsReported() throws Exception {
        install("org.example.notes", "Notes", false);
        AppsManageActivity backup = backUpNotes();
        // Every local archive is overwritten with bytes that are not a zip, so the restore cannot
        // read them.
        for (File archive : backup.core.designHelper.buildFile("backups").listFiles((dir, name) -> name.endsWith(".zip")))
            Files.write(archive.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));

        AppsManageActivity restore = open("apps_data_restore");
        check("Notes");
        fab();
        // The unreadable archive is counted as a failure, not skipped, giving "0 of 1".
        endsWith("Restored 0 of 1", console(restore));
    }

    @Test
    public void anEncryptedBackupNeedsItsPassword() throws Exception {
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        new CachedPreferences(RuntimeEnvironment.getApplication(), "settings").save("backups_encrypt", true);
        install("org.example.notes", "Notes", false);
        AppsManageActivity backup = open("apps_data_backup");
        check("Notes");
        fab();
        // Confirms the title dialog and goes on to the password dialog.
        button(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.password)).setText("secret");
        button(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.password)).setText("secreT");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.password)).setText("secret");
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Backed up 1 of 1", console(backup));

        AppsManageActivity restore = open("apps_data_restore");
        check("Notes");
        fab();
        ((EditText) dialog().findViewById(R.id.password)).setText("wrong!");
        button(DialogInterface.BUTTON_POSITIVE);
        String log = console(restore);
        // A wrong password makes decryption fail with BadPaddingException. The console prints it
        // and counts the restore as failed.
        assertTrue(log, log.contains("BadPaddingException") && log.endsWith("Restored 0 of 1"));
    }

    @Test
    public void theHiddenAppsListIsSavedAndCanBeEmptied() throws Exception {
        install("org.example.notes", "Notes", false);
        open("hidden_apps");
        check("Notes");
        fab();
        // The dialog text is compared exactly as the screen shows it.
        assertEquals("Error|The list of hidden apps is saved|OK|", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);

        open("hidden_apps");
        // On reopening, the saved hidden list comes back as checked rows.
        assertEquals("[Evlemex, Notes+]", titles());
        check("Notes");
        fab();
        // Unchecking the only entry and saving again leaves noplay.list empty.
        assertEquals("[]", new pro.evlemex.core.AppRepository(RuntimeEnvironment.getApplication()).readList("noplay.list").toString());
    }

    @Test
    public void apkFilesOfAFolderAreInstalled() throws Exception {
        File folder = new File(sdcard, "Download");
        folder.mkdirs();
        Files.copy(Paths.get("examples/phone/maps.apk"), new File(folder, "maps.apk").toPath());
        // The console is started directly with the folder in "apps_dir", without going through the
        // apps screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class)
                .putExtra("action", "apps_install_folder").putExtra("apps_dir", folder.getPath());
        assertEquals("Installing Maps... done\n\nInstalled 1 of 1", run(intent));
        // Each APK is installed with "pm install -r" and its full path inside the folder.
        assertEquals("pm install -r " + folder.getPath() + "/maps.apk\n", commands());
    }

    @Test
    public void theConsoleReportsAnEmptySelectionAGoneAppAndAnUnknownAction() throws Exception {
        // Each pair is an action and a package list: an empty selection, a package that was never
        // installed, and an action the console does not know.
        String[][] runs = {{"enable", ""}, {"extract", "org.example.gone"}, {"data", "org.example.gone"}};
        List<String> shown = new ArrayList<>();
        for (String[] run : runs) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class).putExtra("action", run[0])
                    .putStringArrayListExtra("selections", new ArrayList<>(run[1].isEmpty() ? new ArrayList<String>() : Arrays.asList(run[1])));
            shown.add(run(intent));
        }
        assertEquals("Nothing is selected", shown.get(0));
        // Extracting a package that does not exist names it in the log and counts "0 of 1".
        assertTrue(shown.get(1), shown.get(1).contains("org.example.gone") && shown.get(1).endsWith("Extracted 0 of 1"));
        assertEquals("Unknown action", shown.get(2));
    }

    @Test
    public void theBackupServiceBacksUpTheListedAppsAgain() throws Exception {
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        install("org.example.notes", "Notes", false);
        AppsManageActivity backup = backUpNotes();
        File folder = backup.core.designHelper.buildFile("backups");
        assertEquals(1, folder.listFiles((dir, name) -> name.endsWith(".zip")).length);

        // A short pause keeps the service's archive apart in time from the first one, and the
        // count below expects two zip files.
        Thread.sleep(5);
        // startCommand with flags 0 and start id 1 runs one pass of the service over the apps
        // already backed up.
        Robolectric.buildService(pro.evlemex.services.BackupsService.class).create().startCommand(0, 1);
        idle();
        assertEquals(2, folder.listFiles((dir, name) -> name.endsWith(".zip")).length);
        // The restore list shows the automatic backup too, and it is restored.
        AppsManageActivity restore = open("apps_data_restore");
        rows().get(0).performClick();
        idle();
        android.widget.ListView backups = ((android.app.AlertDialog) dialog()).getListView();
        assertEquals(2, backups.getAdapter().getCount());
        // Item 1 is the second of the two backups. It is clicked through the list view and then
        // confirmed.
        backups.performItemClick(backups.getAdapter().getView(1, null, backups), 1, 1);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        endsWith("Restored 1 of 1", console(restore));
    }

    @Test
    public void theBootReceiverArmsTheJobsAndWaitsOnceForTheNetwork() throws Exception {
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        Purchases.grantForTest(AppSections.Section.AUTOUPDATE_REPOS_APPS);
        CachedPreferences settings = new CachedPreferences(RuntimeEnvironment.getApplication(), "settings");
        settings.save("backups_auto", true);
        settings.save("update_repos_interval", 1);
        // A backup that waits for the network, on the local folder.
        File backups = new pro.evlemex.core.AppRepository(RuntimeEnvironment.getApplication()).designHelper.buildFile("backups");
        backups.mkdirs();
        // A one-entry index whose pair has false as its second value, the backup that waits for
        // the network.
        Files.write(new File(backups, "backups.json").toPath(), "{\"org.example.notes\":[[1,false]]}".getBytes(StandardCharsets.UTF_8));
        new pro.evlemex.core.BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        List<String> armed = new ArrayList<>();
        // Collects the short class name of each scheduled alarm's target. The names are sorted so
        // the check does not depend on the order the alarms were set.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        java.util.Collections.sort(armed);
        assertEquals("[.services.BackupsService, .services.RepoAppsUpdateService]", armed.toString());

        // Once connectivity is back, the receiver must have unregistered itself, which gives zero
        // matching receivers, and the waiting flag in the index must have turned true.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)).count());
        assertEquals("{\"org.example.notes\":[[1,true]]}", new String(Files.readAllBytes(new File(backups, "backups.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withApkBackupsTheArchiveHoldsTheApkToo() throws Exception {
        // With APK backups turned on, the archive holds the package's APK beside the data folder's
        // files.
        new CachedPreferences(RuntimeEnvironment.getApplication(), "settings").save("backups_apps", true);
        install("org.example.notes", "Notes", false);
        AppsManageActivity backup = backUpNotes();
        File archive = backup.core.designHelper.buildFile("backups").listFiles((dir, name) -> name.endsWith(".zip"))[0];
        List<String> entries = new ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        java.util.Collections.sort(entries);
        assertEquals("[data/notes.txt, org.example.notes.apk]", entries.toString());
    }

    @Test
    public void theBackupServiceUploadsToTheSftpStorage() throws Exception {
        File remote = tmp.newFolder("sftp-root");
        org.apache.sshd.server.SshServer server = sftpBackups(remote);
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        install("org.example.notes", "Notes", false);
        backUpNotes();
        Thread.sleep(5);
        Robolectric.buildService(pro.evlemex.services.BackupsService.class).create().startCommand(0, 1);
        idle();
        // After the manual backup and one service pass, the remote folder holds two archives.
        assertEquals(2, new File(remote, "backups").list((dir, name) -> name.endsWith(".zip")).length);
        String index = new String(Files.readAllBytes(new File(remote, "backups/backups.json").toPath()), StandardCharsets.UTF_8);
        // The index on the server lists both backups under the package's key.
        assertEquals(2, new org.json.JSONObject(index).getJSONArray("org.example.notes").length());
        server.stop();
    }
}
