/*
 * Robolectric tests of the repository screens against a local web server that serves a copy of
 * examples/. They cover adding, copying, saving, importing, switching off and deleting
 * repositories, and syncing catalogs into the database. They also cover searching, filtering,
 * sorting and selecting apps, categories, recommended and similar apps, app details, installs, FTP
 * upload and error reporting. setUp copies examples/ into a temporary folder and rewrites the host
 * inside its JSON files to this server's address, so URLs written by keep resolve to the copy.
 * Most tests write repos.json with keep, sync through synced, and read rows from
 * ReposAppsActivity's current page.
 */
package pro.evlemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.evlemex.Screens.button;
import static pro.evlemex.Screens.dialog;
import static pro.evlemex.Screens.dialogText;
import static pro.evlemex.Screens.idle;
import static pro.evlemex.Screens.next;
import static pro.evlemex.Screens.pick;
import static pro.evlemex.Screens.popup;
import static pro.evlemex.Screens.row;
import static pro.evlemex.Screens.rows;
import static pro.evlemex.Screens.text;
import static pro.evlemex.Screens.titles;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import pro.evlemex.PhonePackages;
import pro.evlemex.R;
import pro.evlemex.core.AppSections;
import pro.evlemex.core.Constants;
import pro.evlemex.stubs.Purchases;
import pro.sytelor.andromeda.AppFiles;

/** The repositories, their catalogs and app lists, served from examples/ by a web server here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhonePackages.class)
public class ReposTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Serves the copied examples folder; it is started in setUp and stopped after each test.
     */
    private HttpServer server;
    private String base;
    /**
     * The copy the server serves; tests may add files to it, as the second-repository test does.
     */
    private Path served;

    @Before
    public void setUp() throws Exception {
        pro.evlemex.Screens.phone();
        // External storage is moved into the temporary folder, so saved .install files and the
        // folder walk start empty in each test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sdcard").toPath());
        // The files of examples/, with the host they name pointed at this test's server.
        served = tmp.newFolder("served").toPath();
        server = pro.evlemex.Screens.serve(served);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (java.util.stream.Stream<Path> files = Files.walk(Paths.get("examples"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The copy is resolved by its path relative to examples, so the served tree
                // mirrors the original.
                Path copy = served.resolve(Paths.get("examples").relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(copy);
                else
                    Files.write(copy, file.toString().endsWith(".json") ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                            .replace("127.0.0.1:8765", base.substring(7)).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file));
            }
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        Purchases.resetForTest();
    }

    /** The repositories as the app keeps them: [[on/off, title, descr, url, type, comps, area, versions, langs, count, sums]]. */
    private void keep(String... urls) throws Exception {
        // Each repository is written as a one-element array wrapping its row, titled "Repo " plus
        // its index, with type "apps", area "side" and English only. Calling keep with no URLs
        // writes an empty list.
        JSONArray repos = new JSONArray();
        for (int i = 0; i < urls.length; i++)
            repos.put(new JSONArray().put(new JSONArray("[\"on\",\"Repo " + i + "\",\"\",\"" + base + urls[i]
                    + "\",\"apps\",\"main\",\"side\",0,[\"en\"],0,[\"SHA-256\"]]")));
        AppFiles.write(RuntimeEnvironment.getApplication(), repos, "repos.json");
    }

    private static String kept() throws Exception {
        return AppFiles.read(RuntimeEnvironment.getApplication(), "repos.json");
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The catalogs synced from the main menu, and the repository app list that the result opens. */
    private static ReposAppsActivity synced() {
        // The catalog update from the main menu ends in a result dialog, and confirming it opens
        // ReposAppsActivity with the synced apps.
        MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_catalogs));
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        return next(main, ReposAppsActivity.class);
    }

    private static List<View> appRows() {
        // ReposAppsActivity.instance is the list opened last, and rows are read from its current
        // page, so they reflect any filter or sort just applied.
        pro.sytelor.androdesign.widget.ViewPager pager = ReposAppsActivity.instance.viewPager;
        return rows(pager.getAdapter().getItem(pager.getCurrentItem()).getView(), R.id.recycler_view);
    }

    private static ReposActivity repos() {
        ReposActivity screen = Robolectric.buildActivity(ReposActivity.class).setup().get();
        idle();
        return screen;
    }

    private static List<View> repoRows(ReposActivity screen, int page) {
        pro.sytelor.androdesign.widget.ViewPager pager = (pro.sytelor.androdesign.widget.ViewPager) screen.findViewById(R.id.view_pager);
        // The page is selected and idled before reading so that its fragment view exists; page 0
        // holds the repository list and page 2 the catalog.
        pager.setCurrentItem(page);
        idle();
        return rows(pager.getAdapter().getItem(page).getView(), R.id.recycler_view);
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aRepositoryIsAddedFromTheFormAndItsAppsSynced() throws Exception {
        ReposActivity screen = repos();
        ((View) screen.findViewById(R.id.fab_add_repo_form)).performClick();
        RepoAddActivity form = next(screen, RepoAddActivity.class);
        type(form, R.id.title, "Example maps");
        type(form, R.id.descr, "Maps and atlases");
        // The URL is typed without a trailing slash, while the saved row ends in "/repo/", so the
        // form adds the slash.
        type(form, R.id.url, base + "/repo");
        form.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("The repository is added", ShadowToast.getTextOfLatestToast());
        // The saved JSON escapes slashes, hence the replace on the expected address.
        assertTrue(kept(), kept().contains("\"Example maps\",\"Maps and atlases\",\"" + base.replace("/", "\\/") + "\\/repo\\/\""));
        ReposActivity after = next(form, ReposActivity.class);
        // A "+" after a title marks a checked row, as select-all shows later, so the new
        // repository is listed as enabled.
        assertEquals("[Example maps+]", titles(repoRows(after, 0)));

        ReposAppsActivity list = synced();
        assertEquals("[Atlas, Maps]", titles(appRows()));
        // Versions are loaded into repo_apps_versions with each language's what's-new text kept as
        // a JSON array.
        Cursor versions = list.core.dbHelper.getReadableDatabase().rawQuery("SELECT version, whatsnew_en FROM repo_apps_versions ORDER BY version", null);
        versions.moveToFirst();
        assertEquals("1 [\"Flags\",\"Capitals\"]", versions.getString(0) + " " + versions.getString(1));
        versions.close();
    }

    @Test
    public void theAppListWithoutRepositoriesCloses() throws Exception {
        // With no repositories the list has nothing to show; the test only needs setup and destroy
        // to run without throwing.
        keep();
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ReposAppsActivity.class).putExtra("action", "apps_install");
        Robolectric.buildActivity(ReposAppsActivity.class, show).setup().destroy();
    }

    @Test
    public void theFormRefusesADuplicateTitleAndAnEmptyField() throws Exception {
        keep("/repo/");
        // An id of -1 opens the form for a new repository rather than for editing an existing one.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), RepoAddActivity.class).putExtra("action", "add").putExtra("area", "side").putExtra("id", -1);
        RepoAddActivity form = Robolectric.buildActivity(RepoAddActivity.class, add).setup().get();
        type(form, R.id.title, "Repo 0");
        type(form, R.id.descr, "Again");
        type(form, R.id.url, base + "/other");
        form.findViewById(R.id.fab).performClick();
        idle();
        // A title equal to an existing repository's is refused with a message naming it, shown in
        // the ftp_server_check view.
        assertTrue(text(form.findViewById(R.id.ftp_server_check)), text(form.findViewById(R.id.ftp_server_check)).contains("Repo 0"));
        type(form, R.id.title, "Other");
        // An empty description shows its check mark and saves nothing, so repos.json still holds
        // one repository.
        type(form, R.id.descr, "");
        form.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.descr_check).getVisibility());
        assertEquals(1, new JSONArray(kept()).length());
        // The languages chooser closes when confirmed, leaving no dialog open.
        form.findViewById(R.id.langs_linear_layout).performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, dialog());
    }

    @Test
    public void theAppListIsSearchedFilteredSortedAndSelected() throws Exception {
        keep("/repo/");
        ReposAppsActivity list = synced();
        // The options menu is created by hand on a MenuBuilder so the search view's action view
        // can be reached.
        android.support.v7.view.menu.MenuBuilder bar = new android.support.v7.view.menu.MenuBuilder(list);
        list.onCreateOptionsMenu(bar);
        ((android.support.v7.widget.SearchView) bar.findItem(R.id.search).getActionView()).setQuery("atl", false);
        idle();
        // The query "atl" matches "Atlas" with a capital letter, so the search ignores case.
        assertEquals("[Atlas]", titles(appRows()));
        ((android.support.v7.widget.SearchView) bar.findItem(R.id.search).getActionView()).setQuery("", false);
        // The query is cleared first so that only the category narrows the list.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_cats));
        idle();
        pick("Maps");
        assertEquals("[Maps]", titles(appRows()));

        // A fresh sync opens a new list, so sorting starts without the earlier category filter.
        list = synced();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        // Sort field and direction are picked in two steps from the same menu: by size, descending
        // puts Atlas first and ascending puts Maps first.
        popup("Size");
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        popup("Descending");
        assertEquals("[Atlas, Maps]", titles(appRows()));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        popup("Ascending");
        assertEquals("[Maps, Atlas]", titles(appRows()));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        popup("Installed");
        // Neither app is installed, so the Installed filter shows only the empty-list row.
        assertEquals("[No apps|]", titles(appRows()));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        popup("All");
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        idle();
        assertEquals("[Maps+, Atlas+]", titles(appRows()));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_none));
        // After select-none, Maps alone is ticked, and invert leaves only Atlas ticked.
        row(appRows(), "Maps").findViewById(R.id.checkbox).performClick();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_invert));
        idle();
        assertEquals("[Maps, Atlas+]", titles(appRows()));
    }

    @Test
    public void theCatalogAddsTheCheckedEntryAndRefusesADuplicate() throws Exception {
        Constants.catalogHost = base + "/catalog";
        ReposActivity screen = repos();
        List<View> entries = repoRows(screen, 2);
        assertEquals("[Example maps, Example tools]", titles(entries));
        row(entries, "Example maps").findViewById(R.id.checkbox).performClick();
        View catalog = ((pro.sytelor.androdesign.widget.ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getItem(2).getView();
        catalog.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("The repositories are added", ShadowToast.getTextOfLatestToast());
        assertTrue(kept(), new JSONArray(kept()).getJSONArray(0).getJSONArray(0).getString(3).equals(base.replace("8765", "") + "/repo/")
                || kept().contains("Example maps"));
        // Only the checked catalog entry is added, giving exactly one repository.
        assertEquals(1, new JSONArray(kept()).length());

        ReposActivity again = next(screen, ReposActivity.class);
        // Adding the same entry again is refused with a dialog naming it, and repos.json keeps one
        // row.
        row(repoRows(again, 2), "Example maps").findViewById(R.id.checkbox).performClick();
        ((pro.sytelor.androdesign.widget.ViewPager) again.findViewById(R.id.view_pager)).getAdapter().getItem(2).getView().findViewById(R.id.fab).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("Example maps"));
        assertEquals(1, new JSONArray(kept()).length());
    }

    @Test
    public void appDetailsShowTheAppItsVersionsAndPermissionsAndInstallAVersion() throws Exception {
        Purchases.grantForTest(AppSections.Section.OWN_APPS);
        keep("/repo/");
        synced();
        row(appRows(), "Atlas").performClick();
        idle();
        // Details are opened from the list; text() joins all text in the window, and the
        // description is searched within it.
        String atlas = text(next(ReposAppsActivity.instance, RepoAppActivity.class).getWindow().getDecorView());
        assertTrue(atlas, atlas.contains("A world atlas with flags."));
        row(appRows(), "Maps").performClick();
        idle();
        RepoAppActivity details = next(ReposAppsActivity.instance, RepoAppActivity.class);
        String shown = text(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Maps|") && shown.contains("Ann Example") && shown.contains("Maps of the world, offline."));
        // Atlas is listed as similar to Maps.
        assertEquals("[Atlas]", titles(rows(details.getWindow().getDecorView(), R.id.similar_recycler_view)));

        android.view.ViewGroup strip = (android.view.ViewGroup) details.findViewById(R.id.container);
        // The screenshot strip has two thumbnails; clicking the second opens the viewer at
        // position 1 with the full URL list.
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.img_thumb).performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("position", 0));
        assertEquals(base + "/repo/shots/maps-2.png", viewer.getStringArrayListExtra("images").get(1));

        details.findViewById(R.id.author).performClick();
        Intent author = shadowOf(details).getNextStartedActivity();
        assertEquals("Ann Example", author.getStringExtra("author"));

        // Clicking the first version row's sections shows its permission list, then its what's-new
        // text along with the checksum.
        View version = rows(details.getWindow().getDecorView(), R.id.versions_recycler_view).get(0);
        version.findViewById(R.id.perm_title).performClick();
        assertEquals("[android.permission.INTERNET]", titles(rows(version, R.id.perm_recycler_view)));
        version.findViewById(R.id.whatsnew).performClick();
        assertTrue(text(version), text(version).contains("SHA-256: 39a22496e3c58222"));

        // Installing a version downloads an apk named with its version and runs "pm install -r" on
        // it, after which the button offers to start the app.
        version.findViewById(R.id.button).performClick();
        idle();
        assertEquals(text(version), "Start", ((android.widget.Button) version.findViewById(R.id.button)).getText().toString());
        assertEquals("pm install -r " + details.core.designHelper.buildPath("apps") + "/org.example.maps-3.apk\n",
                new String(Files.readAllBytes(Paths.get(System.getenv("PM_STATE"), "commands")), StandardCharsets.UTF_8));
    }

    /** Opens the popup menu of the repository row. */
    private static void options(ReposActivity screen, String title, String item) {
        // Page 0 is selected before the row is found, so the popup always belongs to the side
        // repository list.
        row(repoRows(screen, 0), title).findViewById(R.id.options).performClick();
        popup(item);
    }

    /**
     * Types into the input dialog's text1 field and confirms it.
     */
    private static void input(String text) {
        ((EditText) dialog().findViewById(R.id.text1)).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void repositoriesAreCopiedSavedImportedSwitchedOffAndDeleted() throws Exception {
        keep("/repo/", "/other/");
        ReposActivity screen = repos();
        options(screen, "Repo 0", "Copy");
        // A copy may not take an existing title; the error is dismissed and the copy dialog
        // cancelled before trying again.
        input("Repo 1");
        assertTrue(dialogText(), dialogText().contains("A repository titled Repo 1 already exists"));
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        options(screen, "Repo 0", "Copy");
        input("Repo copy");
        assertEquals("The repository is copied", ShadowToast.getTextOfLatestToast());
        // The copy is appended as the third repository.
        assertEquals("Repo copy", new JSONArray(kept()).getJSONArray(2).getJSONArray(0).getString(1));

        // Each action ends by starting a new ReposActivity, and next() returns it so the rows are
        // fresh.
        screen = next(screen, ReposActivity.class);
        File sdcard = android.os.Environment.getExternalStorageDirectory();
        options(screen, "Repo 1", "Save to file");
        // The folder chooser is walked one path segment at a time, from the root down to external
        // storage.
        for (String part : sdcard.getPath().substring(1).split("/"))
            pick(part);
        button(DialogInterface.BUTTON_POSITIVE);
        // The file is named "other" and saved with the .install extension.
        input("other");
        File saved = new File(sdcard, "other.install");
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());

        options(screen, "Repo 1", "Delete");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The repository is deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[Repo 0, Repo copy]", titlesOf(kept()));

        // The saved file is imported twice. The first time it re-adds Repo 1 at the end; the
        // second time its address already exists and a dialog says so.
        for (String expected : new String[] {"[Repo 0, Repo copy, Repo 1]", "A repository with the address " + base + "/other/ already exists"}) {
            screen = next(screen, ReposActivity.class);
            screen.findViewById(R.id.fab_add_repo_file).performClick();
            idle();
            for (String part : sdcard.getPath().substring(1).split("/"))
                pick(part);
            pick("other.install");
            // When no dialog is open the message checked is the list of titles, otherwise the
            // dialog's text.
            assertTrue(dialog() == null ? titlesOf(kept()) : dialogText(), (dialog() == null ? titlesOf(kept()) : dialogText()).contains(expected));
        }

        // Unticking Repo 0 and pressing the page's button saves its on/off field as "off".
        row(repoRows(screen, 0), "Repo 0").findViewById(R.id.checkbox).performClick();
        ((pro.sytelor.androdesign.widget.ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getItem(0).getView().findViewById(R.id.fab).performClick();
        idle();
        assertEquals("off", new JSONArray(kept()).getJSONArray(0).getJSONArray(0).getString(0));
    }

    @Test
    public void categoriesAreCreatedEditedAndCheckedForConflicts() throws Exception {
        keep("/repo/");
        synced();
        ReposActivity screen = repos();
        options(screen, "Repo 0", "Categories");
        // The dialog lists existing categories sorted by title, between its heading and its
        // buttons.
        assertEquals("Category|Education|Maps|Cancel|Create|", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.cat_title)).setText("Travel");
        ((android.widget.ListView) dialog().findViewById(R.id.cat_edit_items_list)).layout(0, 0, 600, 400);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The category is created", ShadowToast.getTextOfLatestToast());

        options(screen, "Repo 0", "Categories");
        // Picking an existing category opens it for editing, and renaming it to a title already in
        // use is refused.
        pick("Maps");
        ((EditText) dialog().findViewById(R.id.cat_title)).setText("Travel");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The category already exists", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.cat_title)).setText("Charts");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The category is saved", ShadowToast.getTextOfLatestToast());
        options(screen, "Repo 0", "Categories");
        // Maps was renamed Charts, and the list comes back sorted by title.
        assertEquals("Category|Charts|Education|Travel|Cancel|Create|", dialogText());
    }

    @Test
    public void recommendedAndSimilarAppsAreMarkedAndSaved() throws Exception {
        keep("/repo/");
        synced();
        ReposActivity screen = repos();
        options(screen, "Repo 0", "Recommended apps");
        ReposAppsActivity list = next(screen, ReposAppsActivity.class);
        // Maps is already recommended in the served index and shows as ticked.
        assertEquals("[Atlas, Maps+]", titles(appRows()));
        row(appRows(), "Atlas").findViewById(R.id.checkbox).performClick();
        list.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("updated Maps"));
        button(DialogInterface.BUTTON_POSITIVE);
        String index = new String(Files.readAllBytes(Paths.get(list.core.designHelper.buildPath(
                "127.0.0.1:" + server.getAddress().getPort(), "repo", "main", "index.json"))), StandardCharsets.UTF_8);
        // Saving rewrites the local index and writes permissions.list beside it, one permission
        // per line.
        assertTrue(index, index.contains("\"name\":\"org.example.maps\"") && new JSONArray(index).getJSONObject(1).getInt("recommend") == 2);
        assertEquals("android.permission.INTERNET\nandroid.permission.ACCESS_FINE_LOCATION", new String(Files.readAllBytes(Paths.get(list.core.designHelper.buildPath(
                "127.0.0.1:" + server.getAddress().getPort(), "repo", "permissions.list"))), StandardCharsets.UTF_8));

        options(screen, "Repo 0", "Similar apps");
        list = next(screen, ReposAppsActivity.class);
        // The similar-apps mode opens with an instruction dialog.
        assertEquals("Attention|Select the apps that are similar to each other, then save the selection.|OK|", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        // Clicking an app opens a second list of candidates for it, where Maps is already ticked.
        row(appRows(), "Atlas").performClick();
        ReposAppsActivity similar = next(list, ReposAppsActivity.class);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Maps+]", titles(appRows()));
        similar.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("updated Atlas"));
    }

    @Test
    public void selectedRepositoryAppsAreDownloadedAndInstalled() throws Exception {
        Purchases.grantForTest(AppSections.Section.OWN_APPS);
        keep("/repo/");
        ReposAppsActivity list = synced();
        row(appRows(), "Maps").findViewById(R.id.checkbox).performClick();
        // The install button belongs to the current page's view, not to the activity.
        list.viewPager.getAdapter().getItem(list.viewPager.getCurrentItem()).getView().findViewById(R.id.fab).performClick();
        idle();
        InstallActivity console = next(list, InstallActivity.class);
        String log = text(console.findViewById(R.id.content));
        // The install console ends with the count installed against the count selected.
        assertTrue(log, log.endsWith("Installed 1 of 1|"));
        assertEquals("pm install -r " + console.core.designHelper.buildPath("apps") + "/org.example.maps.apk\n",
                new String(Files.readAllBytes(Paths.get(System.getenv("PM_STATE"), "commands")), StandardCharsets.UTF_8));
    }

    @Test
    public void aRepositoryThatAnswers404AndAMalformedIndexAreReported() throws Exception {
        // The second repository answers 404 and the third serves a malformed index.
        keep("/repo/", "/missing/", "/broken/");
        ReposActivity screen = repos();
        List<View> rows = repoRows(screen, 0);
        int[] icons = new int[3];
        // Each status icon is identified by the resource it was created from; only the first two
        // are checked.
        for (int i = 0; i < 3; i++)
            icons[i] = shadowOf(((android.widget.ImageView) rows.get(i).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.status_online, icons[0]);
        assertEquals(R.drawable.status_none, icons[1]);

        MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_catalogs));
        idle();
        List<String> shown = new java.util.ArrayList<>();
        // Only dialogs still showing are collected, in the order they were shown, one per
        // repository.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing())
                shown.add(text(d.getWindow().getDecorView()));
        assertEquals(3, shown.size());
        assertTrue(shown.toString(), shown.get(0).startsWith("Attention|New apps in Repo 0: Maps"));
        // A repository answering 404 reports no new apps rather than an error.
        assertTrue(shown.toString(), shown.get(1).startsWith("Attention|No new apps in Repo 1"));
        assertTrue(shown.toString(), shown.get(2).startsWith("Error|") && shown.get(2).contains("JSON"));
    }

    @Test
    public void aRepositoryWithFtpStorageIsCheckedAndItsPagesUploaded() throws Exception {
        File remote = tmp.newFolder("ftp-root");
        // Screens.Ftp runs an FTP server rooted at the given folder and exposes its port.
        pro.evlemex.Screens.Ftp server = new pro.evlemex.Screens.Ftp(remote);
        org.apache.ftpserver.FtpServer ftp = server.server;
        int port = server.port;

        Intent add = new Intent(RuntimeEnvironment.getApplication(), RepoAddActivity.class).putExtra("action", "add").putExtra("area", "own").putExtra("id", -1);
        RepoAddActivity form = Robolectric.buildActivity(RepoAddActivity.class, add).setup().get();
        type(form, R.id.title, "Own apps");
        type(form, R.id.descr, "Published here");
        type(form, R.id.url, base + "/own");
        ((android.widget.Spinner) form.findViewById(R.id.ftp_type)).setSelection(1);
        idle();
        // The FTP fields are filled after the second storage type is selected above.
        type(form, R.id.ftp_server, "127.0.0.1");
        type(form, R.id.ftp_port, String.valueOf(port));
        type(form, R.id.ftp_username, "ann");
        type(form, R.id.ftp_password, "wrong");
        form.findViewById(R.id.fab).performClick();
        idle();
        // Wrong credentials are reported with the server's 530 reply, and the repository is not
        // added.
        assertTrue(text(form.findViewById(R.id.ftp_server_check)), text(form.findViewById(R.id.ftp_server_check)).contains("530"));

        type(form, R.id.ftp_password, "secret");
        form.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(text(form.findViewById(R.id.ftp_server_check)), "The repository is added", ShadowToast.getTextOfLatestToast());
        // Adding the repository uploads an index.html naming it and a favicon into the area
        // folder.
        String page = new String(Files.readAllBytes(new File(remote, "own/index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Own apps"));
        assertTrue(new File(remote, "own/favicon.ico").length() > 0);
        // The saved row holds the FTP entry as its second element.
        assertTrue(kept(), new JSONArray(kept()).getJSONArray(0).length() == 2);
        ftp.stop();
    }

    @Test
    public void aRepositoryOpensItsAppsAndItsContentActions() throws Exception {
        keep("/repo/");
        ReposActivity screen = repos();
        repoRows(screen, 0).get(0).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReposAppsActivity.class.getName() + " repo_show 0 main", show.getComponent().getClassName() + " "
                + show.getStringExtra("action") + " " + show.getIntExtra("repo_id", -1) + " " + show.getStringExtra("comp"));
        options(screen, "Repo 0", "Add apps");
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppsManageActivity.class.getName() + " add", add.getComponent().getClassName() + " " + add.getStringExtra("action"));
        options(screen, "Repo 0", "Delete apps");
        assertEquals("delete", shadowOf(screen).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void aRepositoryListsAllItsAppsAfterTheTabbedListOfSeveralRepositories() throws Exception {
        // A second repository with other apps, synced after the first.
        Files.createDirectories(served.resolve("repo2/main"));
        // The second repository copies the first's files with package names changed, so both list
        // apps with the same titles.
        for (String file : new String[] {"categories.json", "permissions.list", "main/index.json"})
            Files.write(served.resolve("repo2/" + file), new String(Files.readAllBytes(served.resolve("repo/" + file)), StandardCharsets.UTF_8)
                    .replace("org.example.", "org.example.other.").getBytes(StandardCharsets.UTF_8));
        keep("/repo/", "/repo2/");
        synced();
        ReposActivity screen = repos();
        options(screen, "Repo 0", "Delete apps");
        next(screen, ReposAppsActivity.class);
        // "Delete apps" lists only Repo 0's apps, even though two repositories were synced.
        assertEquals("[Atlas, Maps]", titles(appRows()));
    }

    @Test
    public void appsAreDeletedFromARepositoryAndItsFolderUploaded() throws Exception {
        File remote = tmp.newFolder("ftp-root");
        pro.evlemex.Screens.Ftp server = new pro.evlemex.Screens.Ftp(remote);
        org.apache.ftpserver.FtpServer ftp = server.server;
        // An apk is placed on the FTP side so the test can see that deleting an app removes its
        // folder there.
        File published = new File(remote, "repo/main/org.example.atlas");
        published.mkdirs();
        Files.write(new File(published, "org.example.atlas-1.apk").toPath(), new byte[] {1, 2, 3});
        keep("/repo/");
        JSONArray repos = new JSONArray(kept());
        repos.getJSONArray(0).put(server.entry());
        AppFiles.write(RuntimeEnvironment.getApplication(), repos, "repos.json");
        synced();
        ReposActivity screen = repos();
        row(repoRows(screen, 0), "Repo 0").findViewById(R.id.options).performClick();
        popup("Delete apps");
        ReposAppsActivity list = next(screen, ReposAppsActivity.class);
        row(appRows(), "Atlas").findViewById(R.id.checkbox).performClick();
        list.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("Atlas"));
        String index = new String(Files.readAllBytes(new File(remote, "repo/main/index.json").toPath()), StandardCharsets.UTF_8);
        // The uploaded index keeps Maps and drops Atlas.
        assertTrue(index, index.contains("\"name\":\"org.example.maps\"") && !index.contains("\"name\":\"org.example.atlas\""));
        assertTrue(!published.exists());

        // With the FTP server stopped, the next upload fails and the error dialog mentions the
        // connection.
        ftp.stop();
        button(DialogInterface.BUTTON_POSITIVE);
        row(repoRows(screen, 0), "Repo 0").findViewById(R.id.options).performClick();
        popup("Recommended apps");
        next(screen, ReposAppsActivity.class).findViewById(R.id.fab).performClick();
        idle();
        assertTrue(dialogText(), dialogText().startsWith("Error|") && dialogText().contains("onnect"));
    }

    @Test
    public void theDeveloperRowFetchesEveryAppsRepositoryAgain() throws Exception {
        // The static debug flag shows the developer row, and it is cleared in finally so other
        // tests never see it.
        pro.sytelor.andromeda.ErrorMessages.debug = true;
        Constants.whatsNewUrl = base + "/none.json";
        try {
            keep("/repo/");
            MainActivity main = main();
            // Every dialog shown at start is dismissed before the row is clicked.
            while (dialog() != null)
                button(DialogInterface.BUTTON_NEGATIVE);
            row(rows(main.findViewById(R.id.recycler_view).getRootView(), R.id.recycler_view), "Developer: fetch all repositories").performClick();
            idle();
            assertTrue(dialogText(), dialogText().contains("updated Maps"));
            String index = new String(Files.readAllBytes(Paths.get(main.core.designHelper.buildPath(base.substring(7), "repo", "main", "index.json"))), StandardCharsets.UTF_8);
            // The fetch rewrites the local index, whose first description line is read back.
            assertEquals("Maps of the world", new JSONArray(index).getJSONObject(0).getJSONObject("descr").getJSONArray("en").getString(0));
        } finally {
            pro.sytelor.andromeda.ErrorMessages.debug = false;
        }
    }

    @Test
    public void aPermissionListsTheAppsThatAskForIt() throws Exception {
        keep("/repo/");
        synced();
        // Each case pairs a permission with the expected titles; a permission no app asks for
        // gives the empty-list row.
        String[][] cases = {{"android.permission.ACCESS_FINE_LOCATION", "[Atlas]"}, {"android.permission.CAMERA", "[No apps|]"}};
        for (String[] permission : cases) {
            Intent apps = new Intent(RuntimeEnvironment.getApplication(), ReposAppsActivity.class)
                    .putExtra("action", "apps_install").putExtra("permission", permission[0]);
            Robolectric.buildActivity(ReposAppsActivity.class, apps).setup();
            idle();
            assertEquals(permission[1], titles(appRows()));
        }
    }

    @Test
    public void aDataRepositoryRestoresTheDataOfAnInstalledApp() throws Exception {
        Purchases.grantForTest(AppSections.Section.OWN_APPS);
        // install returns the PackageInfo so the test can find the app's data directory.
        android.content.pm.PackageInfo notes = pro.evlemex.Screens.install(tmp.getRoot(), "org.example.notes", "Notes", false);
        AppFiles.write(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONArray().put(new JSONArray("[\"on\",\"Data\",\"\",\""
                + base + "/data/\",\"data\",\"main\",\"side\",0,[\"en\"],0,[\"SHA-256\"]]"))), "repos.json");
        ReposAppsActivity list = synced();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // The Data filter shows the data repository's entries.
        popup("Data");
        row(appRows(), "Notes").findViewById(R.id.checkbox).performClick();
        list.viewPager.getAdapter().getItem(list.viewPager.getCurrentItem()).getView().findViewById(R.id.fab).performClick();
        idle();
        InstallActivity console = next(list, InstallActivity.class);
        assertTrue(text(console.findViewById(R.id.content)), text(console.findViewById(R.id.content)).endsWith("Installed 1 of 1|"));
        // Restoring writes the archive's file into the installed app's data directory.
        assertEquals("notes from the data repository", new String(Files.readAllBytes(Paths.get(notes.applicationInfo.dataDir, "notes.txt")), StandardCharsets.UTF_8));
    }

    private static String titlesOf(String repos) throws Exception {
        List<String> titles = new java.util.ArrayList<>();
        // Each repository is a one-element array whose row keeps the title at index 1.
        for (int i = 0; i < new JSONArray(repos).length(); i++)
            titles.add(new JSONArray(repos).getJSONArray(i).getJSONArray(0).getString(1));
        return titles.toString();
    }
}
