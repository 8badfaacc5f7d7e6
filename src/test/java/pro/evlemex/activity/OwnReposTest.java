/*
 * Robolectric tests of the user's own repositories. They cover scraping a store page from a local
 * HttpServer, adding installed apps with or without store data, filling the per-language draft
 * forms, building a data repository, and updating versions with and without a version limit. They
 * also cover the update service uploading to an FTP folder. Every test writes repos.json itself,
 * choosing the repository's type, version limit and languages. Results are read from the
 * repository's local copy under designHelper.buildPath. setUp starts the store server and points
 * AppManager.storeUrl at it; tearDown stops it and clears purchases.
 */
package pro.evlemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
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

import pro.evlemex.PhonePackages;
import pro.evlemex.R;
import pro.evlemex.core.AppDetailsScraper;
import pro.evlemex.core.AppSections;
import pro.evlemex.core.ScrapeException;
import pro.evlemex.stubs.Purchases;
import pro.evlemex.stubs.store.StorePages;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.andromeda.AppManager;

/** Own repositories: publishing installed apps with and without store data, data repositories, updates and uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhonePackages.class)
public class OwnReposTest {
    /**
     * JUnit makes a fresh folder for each test and removes it afterwards; installed package files
     * and the FTP root are created in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Answers store page requests from examples/store/apps.json.
     */
    private HttpServer store;

    @Before
    public void setUp() throws Exception {
        pro.evlemex.Screens.phone();
        // storeUrl is built from the port the server actually bound, so the scraper's requests
        // reach this server on whatever port each run gets.
        store = StorePages.start(Paths.get("examples/store/apps.json"), 0);
        AppManager.storeUrl = "http://127.0.0.1:" + store.getAddress().getPort() + "/store/apps/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        store.stop(0);
        // Purchases granted in a test are cleared so they cannot unlock sections in the next test.
        Purchases.resetForTest();
    }

    @Test
    public void theStorePageOfAnAppIsScraped() throws Exception {
        // The languages array decides which language keys the title, description and what's-new
        // maps get; only "en" is asked for here.
        JSONObject app = AppDetailsScraper.fetchAppDetails("org.example.notes", new JSONArray("[\"en\"]"));
        assertEquals("Notes - quick notes", app.getJSONObject("title").getString("en"));
        assertEquals("[\"Quick notes on the phone\",\"Quick notes that stay on the phone, with lists and reminders.\"]",
                app.getJSONObject("descr").getJSONArray("en").toString());
        assertEquals("Productivity", app.getJSONObject("category").getJSONObject("productivity").getString("en"));
        // Author, site and email are joined into one string, so a single assertion covers all
        // three developer fields.
        assertEquals("Ann Example https://notes.example.org mailto:ann@example.org", app.getJSONObject("developer").getString("author")
                + " " + app.getJSONObject("developer").getString("site") + " " + app.getJSONObject("developer").getString("email"));
        // installs is compared as a two-number array, the range the page gives.
        assertEquals("Example Labs [1000,5000]", app.getJSONObject("info").getString("offer") + " " + app.getJSONObject("info").getJSONArray("installs"));
        assertEquals("[\"Lists can be sorted.\",\"Faster start.\"]", app.getJSONObject("versions").getJSONObject("whatsnew").getJSONArray("en").toString());
        assertEquals("3+", app.getString("cr"));
        // The unknown package makes the server answer 404, which the scraper reports as a
        // ScrapeException carrying that status instead of returning an object.
        try {
            AppDetailsScraper.fetchAppDetails("org.example.unknown", new JSONArray("[\"en\"]"));
            fail("an app the store lacks was found");
        } catch (ScrapeException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    private void install(String pkg, String label) throws Exception {
        // Installs a package with the given label, its file kept in this test's temporary folder.
        pro.evlemex.Screens.install(tmp.getRoot(), pkg, label, false);
    }

    /** One own repository "Own apps" of the given type, kept locally (no server). */
    private static void keep(String type) throws Exception {
        // The row follows the layout documented on ReposTest.keep. Area is "own", field 7 (the
        // version limit) is 0, while theVersionLimitDropsTheOldestVersion sets it to 1, and
        // English is the only language.
        AppFiles.write(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONArray().put(new JSONArray(
                "[\"on\",\"Own apps\",\"\",\"http://127.0.0.1:9/own/\",\"" + type + "\",\"main\",\"own\",0,[\"en\"],0,[\"SHA-256\"]]"))), "repos.json");
    }

    /** The repository's local copy of a file. */
    private static String local(MainActivity screen, String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(screen.core.designHelper.buildPath("127.0.0.1:9", "own", path))), StandardCharsets.UTF_8);
    }

    private static ReposActivity ownRepos() {
        // The "area" extra "own" opens the own-repository list, and idle() runs before returning
        // so its rows exist when the tests read them.
        ReposActivity screen = Robolectric.buildActivity(ReposActivity.class, new android.content.Intent().putExtra("area", "own")).setup().get();
        idle();
        return screen;
    }

    private static void options(ReposActivity screen, String item) {
        // Page 1 of the pager holds the own repositories. Its first row is the single repository
        // written by the test, and its options button opens the popup where the item is picked.
        pro.sytelor.androdesign.widget.ViewPager pager = (pro.sytelor.androdesign.widget.ViewPager) screen.findViewById(R.id.view_pager);
        rows(pager.getAdapter().getItem(1).getView(), R.id.recycler_view).get(0).findViewById(R.id.options).performClick();
        popup(item);
    }

    private static void checkAndFab(String title) {
        // The app list is reached through the static AppsManageActivity.currentView. The row's
        // checkbox is ticked, then the floating button starts the action on every checked row.
        row(rows(AppsManageActivity.currentView, R.id.recycler_view), title).findViewById(R.id.checkbox).performClick();
        AppsManageActivity.currentView.findViewById(R.id.fab).performClick();
        idle();
    }

    @Test
    public void installedAppsAreAddedWithTheirStoreData() throws Exception {
        // PLAY_SUPPORT is granted so that store data is fetched for the added apps.
        Purchases.grantForTest(AppSections.Section.PLAY_SUPPORT);
        keep("apps");
        install("org.example.notes", "Notes");
        install("org.example.unknown", "Unknown");
        ReposActivity screen = ownRepos();
        options(screen, "Add apps");
        AppsManageActivity apps = next(screen, AppsManageActivity.class);
        // The app list opens with a dialog that must be confirmed before its rows are used.
        button(DialogInterface.BUTTON_POSITIVE);
        // Unknown is ticked here and Notes through checkAndFab, so both are sent in one action.
        row(rows(AppsManageActivity.currentView, R.id.recycler_view), "Unknown").findViewById(R.id.checkbox).performClick();
        checkAndFab("Notes");
        // A store failure is reported per app with its request query and status, and the run still
        // goes on to the other app.
        assertTrue(dialogText(), dialogText().contains("id=org.example.unknown&hl=en 404"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText(), dialogText().contains("updated Notes"));
        // An "apps" repository keeps its index as a JSON array of app objects; version entries are
        // arrays with the version name first.
        JSONObject notes = new JSONArray(local(apps, "main/index.json")).getJSONObject(0);
        assertEquals("Quick notes that stay on the phone, with lists and reminders.", notes.getJSONObject("descr").getJSONArray("en").getString(1));
        assertEquals("1.0", notes.getJSONArray("versions").getJSONArray(0).getString(0));
        // The package that got a 404 from the store is written to noplay.list.
        assertEquals("[org.example.unknown]", apps.core.readList("noplay.list").toString());
    }

    @Test
    public void anInstalledAppIsPublishedFromTheDraftFormsWithScreenshots() throws Exception {
        // Two languages are set, so adding an app opens one draft form per language.
        AppFiles.write(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONArray().put(new JSONArray(
                "[\"on\",\"Own apps\",\"\",\"http://127.0.0.1:9/own/\",\"apps\",\"main\",\"own\",0,[\"en\",\"de\"],0,[\"SHA-256\"]]"))), "repos.json");
        install("org.example.notes", "Notes");
        File pictures = android.os.Environment.getExternalStorageDirectory();
        // Three copies of one picture are put in external storage so the image picker has three
        // items to choose.
        for (String name : new String[] {"1.png", "2.png", "3.png"})
            Files.copy(Paths.get("examples/repo/shots/maps-1.png"), new File(pictures, name).toPath());
        ReposActivity screen = ownRepos();
        // Each Categories pass confirms the dialog's create button and types one title per
        // language, so Notes and Lists become two categories.
        options(screen, "Categories");
        button(DialogInterface.BUTTON_POSITIVE);
        android.widget.ListView fields = (android.widget.ListView) dialog().findViewById(R.id.cat_edit_items_list);
        fields.measure(0, 0);
        // One row fits; the other is typed as if scrolled to.
        fields.layout(0, 0, 600, 50);
        // Row views are taken from the adapter, not from the laid-out children, so both language
        // rows get a title. Index 0 is English and index 1 German, following the ["en","de"]
        // order.
        for (int i = 0; i < fields.getAdapter().getCount(); i++)
            ((EditText) fields.getAdapter().getView(i, null, fields).findViewById(R.id.cat_title)).setText(i == 0 ? "Notes" : "Notizen");
        button(DialogInterface.BUTTON_POSITIVE);
        options(screen, "Categories");
        button(DialogInterface.BUTTON_POSITIVE);
        fields = (android.widget.ListView) dialog().findViewById(R.id.cat_edit_items_list);
        fields.measure(0, 0);
        // A 400-pixel height lays out both rows as children, so this pass can type through
        // getChildAt.
        fields.layout(0, 0, 600, 400);
        for (int i = 0; i < fields.getChildCount(); i++)
            ((EditText) fields.getChildAt(i).findViewById(R.id.cat_title)).setText(i == 0 ? "Lists" : "Listen");
        button(DialogInterface.BUTTON_POSITIVE);
        options(screen, "Add apps");
        AppsManageActivity apps = next(screen, AppsManageActivity.class);
        button(DialogInterface.BUTTON_POSITIVE);
        // Ticking Notes and pressing the button starts one RepoAppAddActivity per language.
        checkAndFab("Notes");
        // The form started last is on top; the one below it is made when the top one closes.
        android.content.Intent first = shadowOf(apps).getNextStartedActivity();
        android.content.Intent second = shadowOf(apps).getNextStartedActivity();
        // The two intents are told apart by their "lang" extra rather than by the order they were
        // started in.
        android.content.Intent englishForm = first.getStringExtra("lang").equals("en") ? first : second;
        // The German form is filled and saved first; the English form, saved last, publishes the
        // app.
        RepoAppAddActivity german = Robolectric.buildActivity(RepoAppAddActivity.class, englishForm == first ? second : first).setup().get();

        ((EditText) german.findViewById(R.id.descr_short)).setText("Schnelle Notizen");
        ((EditText) german.findViewById(R.id.descr_full)).setText("Notizen, die auf dem Telefon bleiben.");
        ((EditText) german.findViewById(R.id.author)).setText("Ann Example");
        // The chooser lists the categories made above, and Notes is the one picked.
        german.findViewById(R.id.cats_linear_layout).performClick();
        pick("Notes");
        // Saving before screenshots are chosen only shows the screenshots warning and keeps the
        // form open.
        german.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, german.findViewById(R.id.screenshots_check).getVisibility());
        german.findViewById(R.id.screenshots_linear_layout).performClick();
        // The picker's intent comes from the form's started-for-result record, and the picker is
        // then run as its own activity.
        android.content.Intent pick = shadowOf(german).getNextStartedActivityForResult().intent;
        com.nordenor.gallery.ImagePickerActivity picker = Robolectric.buildActivity(com.nordenor.gallery.ImagePickerActivity.class, pick).setup().get();
        idle();
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) picker.findViewById(R.id.grid_view);
        // The grid is measured and laid out again on each pass so the holder for that position is
        // bound before its item is clicked.
        for (int position = 0; position < 3; position++) {
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 4000);
            idle();
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_item).performClick();
        }
        picker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.ip_action_done));
        // The picker's result code and intent are handed back to the form as the system would on
        // return.
        shadowOf(german).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        german.findViewById(R.id.fab).performClick();
        // With screenshots chosen, saving stores the German draft and finishes the form.
        idle();
        assertTrue(german.isFinishing());
        // Reopening the German form loads its saved draft. Saving it again keeps exactly one
        // category in the draft stored in apps.json under the package name.
        german = Robolectric.buildActivity(RepoAppAddActivity.class, englishForm == first ? second : first).setup().get();
        german.findViewById(R.id.fab).performClick();
        assertEquals(1, new JSONObject(AppFiles.read(german, "apps.json")).getJSONObject("org.example.notes").getJSONObject("category").length());
        // Saving the English form publishes the app with both languages' drafts merged.
        RepoAppAddActivity english = Robolectric.buildActivity(RepoAppAddActivity.class, englishForm).setup().get();

        ((EditText) english.findViewById(R.id.descr_short)).setText("Quick notes");
        ((EditText) english.findViewById(R.id.descr_full)).setText("Notes that stay on the phone.");
        english.findViewById(R.id.fab).performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText(), dialogText().contains("added Notes"));
        // The published entry takes the author typed only in the German form and the German full
        // description as the second item of "de".
        JSONObject notes = new JSONArray(local(english, "main/index.json")).getJSONObject(0);
        assertEquals("Ann Example", notes.getJSONObject("developer").getString("author"));
        assertEquals("Notizen, die auf dem Telefon bleiben.", notes.getJSONObject("descr").getJSONArray("de").getString(1));
        String shot = notes.getJSONObject("images").getJSONArray("en").getString(2);
        // Screenshot addresses are the repository address without its scheme, then the area,
        // component and package folder. The third picked image becomes screenshot-3.png.
        assertTrue(shot, shot.startsWith("//127.0.0.1:9/own/") && shot.endsWith("/main/org.example.notes/screenshot-3.png"));
        assertTrue(local(english, "main/org.example.notes/screenshot-3.png").length() > 0);
        // Publishing removes the draft, leaving an empty object in apps.json.
        assertEquals("{}", AppFiles.read(english, "apps.json"));

        // apps.json is overwritten with JSON cut off mid-object, so opening the form shows an
        // error dialog.
        java.nio.file.Files.write(new File(english.getFilesDir(), "apps.json").toPath(), "{\"org.example.notes\":".getBytes());
        english = Robolectric.buildActivity(RepoAppAddActivity.class, englishForm).setup().get();
        assertTrue(dialogText(), dialogText().contains("Error"));
        english.findViewById(R.id.fab).performClick();
        // Saving after that error leaves the broken file exactly as it was.
        assertEquals("{\"org.example.notes\":", AppFiles.read(english, "apps.json"));
    }

    @Test
    public void aDataRepositoryIsBuiltFromInstalledAppsAndRefreshed() throws Exception {
        // A "data" repository publishes archives of app data instead of app packages.
        keep("data");
        install("org.example.notes", "Notes");
        ReposActivity screen = ownRepos();
        options(screen, "Add data");
        AppsManageActivity apps = next(screen, AppsManageActivity.class);
        button(DialogInterface.BUTTON_POSITIVE);
        checkAndFab("Notes");
        assertTrue(dialogText(), dialogText().contains("Notes"));
        // A data repository's index is a JSON object keyed by package name, each holding an array
        // of records.
        JSONObject index = new JSONObject(local(apps, "main/index.json"));
        // As read here, record item 0 is the number in the archive's file name, item 2 the title
        // map and item 3 the archive size in bytes.
        JSONArray record = index.getJSONArray("org.example.notes").getJSONArray(0);
        assertEquals("Notes", record.getJSONObject(2).getString("en"));
        File archive = new File(apps.core.designHelper.buildPath("127.0.0.1:9", "own", "main", "org.example.notes",
                "org.example.notes-" + record.getLong(0) + ".zip"));
        // The size kept in the index must equal the length of the archive written to the package
        // folder.
        assertEquals(record.getLong(3), archive.length());

        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming the result dialog loads the record into repo_apps with type 'data'.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(apps.core.dbHelper.getReadableDatabase(), "repo_apps", "type = 'data'"));

        options(screen, "Update apps");
        // Updating adds a second record for the same package instead of replacing the first.
        assertEquals(2, new JSONObject(local(apps, "main/index.json")).getJSONArray("org.example.notes").length());

        // Clock takes Notes' place in the index; the next sync drops the Notes row.
        Files.write(Paths.get(apps.core.designHelper.buildPath("127.0.0.1:9", "own", "main/index.json")), new JSONObject()
                .put("org.example.clock", new JSONObject(local(apps, "main/index.json")).getJSONArray("org.example.notes")).toString().getBytes(StandardCharsets.UTF_8));
        // A direct RepoUpdater run on repository 0 syncs the database with the rewritten index.
        new pro.evlemex.task.RepoUpdater(apps, apps.core.getRepo(0, 0), 0).execute();
        idle();
        Cursor rows = apps.core.dbHelper.getReadableDatabase().rawQuery("SELECT name FROM repo_apps WHERE type = 'data'", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("org.example.clock", rows.getString(0));
        rows.close();
    }

    /** The local copy of the own repository, with Notes 0.9 published in it. */
    private static File published(MainActivity screen) throws Exception {
        File folder = new File(screen.core.designHelper.buildPath("127.0.0.1:9", "own"));
        new File(folder, "main").mkdirs();
        // Notes is published as version 0.9, older than the 1.0 that install() creates, so an
        // update finds a newer version.
        Files.write(new File(folder, "main/index.json").toPath(), ("[{\"name\":\"org.example.notes\",\"play\":0,\"title\":{\"en\":\"Notes\"},"
                + "\"descr\":{\"en\":[\"Quick notes\",\"Quick notes here.\"]},\"developer\":{\"author\":\"Ann\"},\"category\":[0],\"similar\":[],"
                + "\"versions\":[[\"0.9\",{\"size_total\":10},{\"en\":[\"First\"]},1,1,{},[]]]}]").getBytes(StandardCharsets.UTF_8));
        // categories.json is written so the test can check that an update leaves it unchanged.
        Files.write(new File(folder, "categories.json").toPath(), "[[\"notes\",{\"en\":\"Notes\"}]]".getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    @Test
    public void ownRepositoriesAreUpdatedFromTheInstalledVersions() throws Exception {
        keep("apps");
        install("org.example.notes", "Notes");
        ReposActivity screen = ownRepos();
        File folder = published(screen);
        options(screen, "Update apps");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText(), dialogText().contains("updated Notes"));
        // New versions are appended after the published ones, so the list reads 0.9 then 1.0, and
        // the apk is copied into the package folder with its version in the name.
        JSONArray versions = new JSONArray(local(screen, "main/index.json")).getJSONObject(0).getJSONArray("versions");
        assertEquals("[\"0.9\",\"1.0\"]", new JSONArray().put(versions.getJSONArray(0).getString(0)).put(versions.getJSONArray(1).getString(0)).toString());
        assertTrue(new File(folder, "main/org.example.notes/org.example.notes-1.0.apk").length() > 0);
        assertEquals("[[\"notes\",{\"en\":\"Notes\"}]]", local(screen, "categories.json"));

        // A second update with nothing newer ends in the no-new-apps notice, with the dialog's
        // parts joined by "|".
        button(DialogInterface.BUTTON_POSITIVE);
        options(screen, "Update apps");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Attention|No new apps in Own apps|OK|", dialogText());
    }

    @Test
    public void theVersionLimitDropsTheOldestVersion() throws Exception {
        // Field 7 is 1 here, so the repository keeps a single version.
        AppFiles.write(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONArray().put(new JSONArray(
                "[\"on\",\"Own apps\",\"\",\"http://127.0.0.1:9/own/\",\"apps\",\"main\",\"own\",1,[\"en\"],0,[\"SHA-256\"]]"))), "repos.json");
        install("org.example.notes", "Notes");
        ReposActivity screen = ownRepos();
        File folder = published(screen);
        options(screen, "Update apps");
        button(DialogInterface.BUTTON_POSITIVE);
        JSONArray versions = new JSONArray(local(screen, "main/index.json")).getJSONObject(0).getJSONArray("versions");
        // With a limit of 1, adding 1.0 drops 0.9, the oldest version.
        assertEquals(1, versions.length());
        assertEquals("1.0", versions.getJSONArray(0).getString(0));
    }

    @Test
    public void theRepositoryServiceUpdatesUploadsAndLoadsOwnRepositories() throws Exception {
        Purchases.grantForTest(AppSections.Section.BACKUPS);
        File remote = tmp.newFolder("ftp-root");
        pro.evlemex.Screens.Ftp ftp = new pro.evlemex.Screens.Ftp(remote);
        keep("apps");
        JSONArray repos = new JSONArray(AppFiles.read(RuntimeEnvironment.getApplication(), "repos.json"));
        // The FTP entry is appended to the repository row as its second element, which gives the
        // service a place to upload the updated files.
        repos.getJSONArray(0).put(ftp.entry());
        AppFiles.write(RuntimeEnvironment.getApplication(), repos, "repos.json");
        install("org.example.notes", "Notes");
        published(ownRepos());
        // The service is created and sent one start command with flags 0 and start id 1; idle()
        // then lets its work finish.
        Robolectric.buildService(pro.evlemex.services.RepoAppsUpdateService.class).create().startCommand(0, 1);
        idle();
        // The updated index, now listing 1.0, is found on the FTP root under the area folder
        // "own".
        String index = new String(Files.readAllBytes(new File(remote, "own/main/index.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(index, index.contains("\"1.0\""));
        // A new AppRepository reads the same database, showing that the service also loaded the
        // repository's apps.
        pro.evlemex.core.AppRepository core = new pro.evlemex.core.AppRepository(RuntimeEnvironment.getApplication());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(core.dbHelper.getReadableDatabase(), "repo_apps", "name = 'org.example.notes'"));
        ftp.server.stop();
    }
}
