/*
 * Tests that AppRepository loads the repository config written with AppFiles and starts with every
 * AppSections section off. It also checks that DatabaseHelper builds the schema, that
 * createCategoryManager lists a repository's approved categories sorted by title, and that list
 * files saved through ListFiles are read back. Every test works on the Robolectric application's
 * own files and database, so what one step writes is what the next step reads.
 */
package pro.evlemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.evlemex.activity.MainActivity;
import pro.sytelor.androdesign.AppCore;
import pro.sytelor.andromeda.AppFiles;
import pro.sytelor.andromeda.ListFiles;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    @Test
    public void theUnpaidVariantHasEverySectionOffAndLoadsTheSavedRepositories() throws Exception {
        // The config nests three levels: an outer array of groups, each an array of repositories,
        // each a six-element array. getRepo(0, 0) reaches the single row, with its title at index
        // 1 and its component string at index 5.
        JSONArray repos = new JSONArray().put(new JSONArray().put(new JSONArray("[\"on\",\"Tools\",\"\",\"http://127.0.0.1/r\",\"apps\",\"main\"]")));
        AppFiles.write(RuntimeEnvironment.getApplication(), repos, AppCore.configFile);
        // The repository is built only after the config file is written, since the assertions
        // expect the saved repositories to be loaded by the constructor.
        AppRepository core = new AppRepository(RuntimeEnvironment.getApplication());
        for (AppSections.Section section : AppSections.Section.values())
            assertFalse(section.name(), core.features.get(section));
        assertFalse(core.extended);
        assertEquals("Tools", core.getRepo(0, 0).getString(1));
        // splitComponents on "main" yields one element, so the list's JSON form is ["main"].
        assertEquals("[\"main\"]", new JSONArray(Arrays.asList(core.designHelper.splitComponents(core.getRepo(0, 0).getString(5)))).toString());
    }

    @Test
    public void schemaHasEveryTableAndLocalizedColumnsAreAdded() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Adding the "de" column lets the row carry title_de; insert returns the new row id, which
        // is 1 for the first row of a fresh table.
        helper.addLocalizedColumn(db, "categories", "de");
        ContentValues row = new ContentValues();
        row.put("name", "games");
        row.put("title_de", "Spiele");
        row.put("repo_id", 0);
        assertEquals(1, db.insert("categories", null, row));
        for (String table : new String[] {"repo_apps", "repo_apps_categories", "repo_apps_permissions",
                "repo_apps_versions", "repo_apps_similar", "installed_apps", "categories", "permissions"}) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
            // Every table must have "id" as its first column, index 0.
            assertEquals(table, 0, cursor.getColumnIndexOrThrow("id"));
            cursor.close();
        }
    }

    @Test
    public void categoriesOfARepositoryAreListedByTitle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.core = new AppRepository(activity);
        SQLiteDatabase db = activity.core.dbHelper.getWritableDatabase();
        // Each row is name, English title, repo id and approve flag. Only tools and games are in
        // repo 0 with approve 1, so hidden (unapproved) and other (repo 1) must be left out.
        String[][] rows = {{"tools", "Tools", "0", "1"}, {"games", "Games", "0", "1"}, {"hidden", "Hidden", "0", "0"}, {"other", "Other", "1", "1"}};
        for (String[] r : rows) {
            ContentValues values = new ContentValues();
            values.put("name", r[0]);
            values.put("title_en", r[1]);
            values.put("repo_id", Integer.parseInt(r[2]));
            values.put("approve", Integer.parseInt(r[3]));
            db.insert("categories", null, values);
        }
        // The repository array carries the language list ["en"] at index 8, matching the title_en
        // column filled above.
        CategoryManager categories = activity.core.createCategoryManager(activity, db, 0, new JSONArray("[\"on\",\"T\",\"\",\"\",\"apps\",\"main\",\"own\",0,[\"en\"]]"));
        // Titles come back sorted, Games before Tools, and names follow the same order, so ids[1]
        // is the Tools row.
        assertEquals("[Games, Tools]", Arrays.toString(categories.titles));
        assertEquals("[games, tools]", Arrays.toString(categories.names));
        assertEquals("Tools", categories.titlesById.get(categories.ids[1]));
    }

    @Test
    public void listsKeptForOtherPartsAreReadBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ListFiles.save(activity, Arrays.asList("a.b", "c.d"), "noplay.list");
        // Passing true appends e.f after the two saved entries instead of replacing them.
        ListFiles.save(activity, Arrays.asList("e.f"), "noplay.list", true);
        AppRepository core = new AppRepository(activity);
        assertEquals(Arrays.asList("a.b", "c.d", "e.f"), core.readList("noplay.list"));
        // A missing list reads as empty, and reading it does not create the file.
        assertEquals(0, core.readList("missing.list").size());
        assertFalse(new File(activity.getFilesDir(), "missing.list").exists());
    }
}
