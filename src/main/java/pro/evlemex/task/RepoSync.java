/*
 * Mirrors one repository's app feed into the local SQLite tables. Callers set the public repoInfo
 * array and repoId, then call loadState, which adds language and checksum columns, loads
 * permission names and categories, and records the app names this repository already has. Each app
 * from the feed then goes through insertAppVersions or insertAppDetails, which insert or update
 * rows in repo_apps and its version, category, similar-app and permission tables, and add the name
 * to processedApps. removeStaleApps runs last and deletes this repository's stored apps that this
 * run did not process.
 */
package pro.evlemex.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.core.AppRepository;
import pro.evlemex.core.DatabaseHelper;

/**
 * Holds the state of one repository's sync, so one instance serves one run; the lists filled by
 * loadState are read by the insert methods and by removeStaleApps.
 */
public class RepoSync {

    private AppRepository core;
    private SQLiteDatabase db;
    /**
     * Read by position: index 3 is the base path for categories.json, 4 the app type, 7 the
     * version limit, 8 the language codes and 10 the optional checksum names.
     */
    public JSONArray repoInfo;
    /**
     * Scopes the existing-app, category, app lookup and delete queries to this repository.
     */
    public int repoId;
    /**
     * Names from the permissions table, null until loadState loads them; insertAppDetails appends
     * names it inserts.
     */
    private List<String> permissions;
    /**
     * Indexed by the integers in each version's permission list at index 6.
     */
    private List<String> permissionNames = new ArrayList<>();
    /**
     * Names seen this run; removeStaleApps keeps only these.
     */
    private List<String> processedApps = new ArrayList<>();
    /**
     * One display title per newly inserted app, taken from the first key of its title object.
     */
    public List<String> appTitles = new ArrayList<>();
    /**
     * This repository's app names as stored before the run, filled by loadState.
     */
    private List<String> existingApps = new ArrayList<>();
    /**
     * Each element is a pair of category name and an object of titles by language; stays empty if
     * loading fails.
     */
    private JSONArray categories = new JSONArray();

    public RepoSync(AppRepository core, SQLiteDatabase db) {
        this.core = core;
        this.db = db;
    }

    /**
     * Copies the long fields of the object at index 1 of a version array; keys are used as column
     * names unchanged, and a non-numeric value makes getLong throw JSONException.
     */
    private ContentValues putLongs(JSONArray versionInfo, ContentValues fileValues) throws JSONException {
        JSONObject fileDetails = versionInfo.getJSONObject(1);
        JSONArray detailNames = fileDetails.names();
        for (int i = 0; i < NumberUtils.length(detailNames); i++) {
            String detailName = detailNames.getString(i);
            if (isColumnName(detailName)) {
                fileValues.put(detailName, fileDetails.getLong(detailName));
            }
        }
        return fileValues;
    }

    /**
     * Accepts only identifier-shaped names, so "size_code" passes while "size-code", "1x" or null
     * are rejected before they become column names.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    /**
     * Unlike putLongs, keys first pass through DbUtils.toColumnName, the same mapping loadState
     * uses for checksum columns, and only then are checked and stored as strings.
     */
    private ContentValues putStrings(JSONObject versionInfo, ContentValues details) throws JSONException {
        JSONArray detailNames = versionInfo.names();
        for (int i = 0; i < NumberUtils.length(detailNames); i++) {
            String detailName = detailNames.getString(i);
            String columnName = DbUtils.toColumnName(detailName);
            if (isColumnName(columnName)) {
                details.put(columnName, versionInfo.getString(detailName));
            }
        }
        return details;
    }


    /**
     * repoInfo and repoId must be set before this runs, and it must run before any insert method,
     * which rely on the lists it fills.
     */
    public void loadState() throws JSONException, ArchiveSource.ArchiveReadException {
        // A repository added after the database opened gets its language columns here.
        for (int i = 0; i < NumberUtils.length(repoInfo.getJSONArray(8)); i++) {
            core.dbHelper.addLanguage(db, repoInfo.getJSONArray(8).getString(i));
        }
        // Each checksum type of the repository has its own column in the versions.
        JSONArray sums = repoInfo.optJSONArray(10) == null ? new JSONArray() : repoInfo.getJSONArray(10);
        for (int i = 0; i < NumberUtils.length(sums); i++) {
            String column = DbUtils.toColumnName(sums.getString(i));
            // The column list is read again on every pass, so a name that maps to a column added
            // earlier in this loop is not added twice.
            if (!core.dbHelper.columns(db, "repo_apps_versions").contains(column)) {
                db.execSQL(DbUtils.buildAddColumn("repo_apps_versions", column + " TEXT NOT NULL DEFAULT ''"));
            }
        }
        // The steps share one try, so a failure skips the rest: if readText fails, categories
        // stays empty and any category index later makes insertAppDetails throw. A JSONException
        // from parsing the text is not caught and leaves the method.
        try {
            permissions = core.loadTable(db, "permissions");
            permissionNames = core.loadPermissions(repoInfo);
            String categoryInfo = core.designHelper.readText(repoInfo.getString(3) + "/categories.json", null);
            categories = new JSONArray(categoryInfo);
        } catch (WrappedException | IOException | OutOfMemoryWrapper e) {
            // continue
        }

        // repoId is an int, so building the clause by concatenation yields a plain number in
        // quotes.
        Cursor c = DbUtils.query(db, "repo_apps", "name", "repo_id = '" + repoId + "'");
        if (c.getCount()>0 && c.moveToFirst()) {
            do {
                existingApps.add(DbUtils.getString("name", c));
            } while (c.moveToNext());
        }
        c.close();
    }

    public void insertAppVersions(JSONArray versionInfo, String appName, String compId) throws JSONException {
        // Recorded before any check, so an app that already exists and gets no writes here still
        // counts as processed and survives removeStaleApps.
        processedApps.add(appName);
        JSONArray dates = core.designHelper.loadDates();
        String dbType = repoInfo.getString(4);

        // Matches on name and type only, so a row with that name and type from any repository
        // prevents the insert.
        Cursor c = DbUtils.query(db, "repo_apps", "", "name = " + DatabaseUtils.sqlEscapeString(appName) + " AND type = " +
                DatabaseUtils.sqlEscapeString(dbType));

        if (c.getCount() == 0) {

            long currentRepoAppId;
            // The last element of the version list is taken as the newest.
            JSONArray versionLatest = versionInfo.getJSONArray(ListUtils.lastIndex(versionInfo));

            // update the app titles list
            JSONObject appAllTitles = versionLatest.getJSONObject(2);
            appTitles.add(appAllTitles.getString(core.designHelper.firstKey(appAllTitles.names())));

            // prepare app
            ContentValues appValues = new ContentValues();
            appValues.put("name", appName);
            appValues.put("type", dbType);
            appValues.put("installed", core.designHelper.appManager.isInstalled(appName) ? 1 : 0);
            appValues.put("add_date", dates.getLong(1));
            appValues.put("edit_date", versionLatest.getLong(0));
            appValues.put("update_date", versionLatest.getLong(0));
            // size_total and size_code both come from index 3 of the newest entry.
            appValues.put("size_total", versionLatest.getLong(3));
            appValues.put("size_code", versionLatest.getLong(3));
            appValues.put("repo_id", repoId);
            appValues.put("comp", compId);
            appValues.put("approve", 1);

            // add app title
            JSONArray langs = repoInfo.getJSONArray(8);
            JSONObject appTitlesNew = versionLatest.getJSONObject(2);
            // Every repository language must be a key of the title object; a missing one makes
            // getString throw before the app row is inserted.
            for (int i = 0; i < NumberUtils.length(langs); i++) {
                String lang = langs.getString(i);
                String title = appTitlesNew.getString(lang);
                appValues.put("title_" + lang, title);
            }

            currentRepoAppId = DbUtils.insert(db, "repo_apps", appValues);

            // insert new versions
            for (int i = 0; i < NumberUtils.length(versionInfo); i++) {
                JSONArray entry = versionInfo.getJSONArray(i);

                Cursor e = DbUtils.query(db, "repo_apps_versions", "", "app_id = '" +
                        currentRepoAppId + "' AND version = '" + entry.getLong(0) + "'");

                if (e.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("app_id", currentRepoAppId);
                    // Index 0 of an entry serves both as the version number and as its
                    // update_date.
                    values.put("version", entry.getLong(0));
                    values.put("size_total", entry.getLong(3));
                    values.put("size_code", entry.getLong(3));
                    values.put("add_date", dates.getLong(1));
                    values.put("update_date", entry.getLong(0));
                    values.put("approve", 1);

                    // The object at index 4 is copied as string columns through putStrings.
                    JSONObject whatsNew = entry.getJSONObject(4);
                    values = putStrings(whatsNew, values);

                    DbUtils.insert(db, "repo_apps_versions", values);
                }
            }
        }
    }

    /**
     * i is the app's position in the caller's batch; only i == 0 stores the new row id in the
     * new_app_id preference. Unlike insertAppVersions, an existing app row is updated here rather
     * than skipped.
     */
    public void insertAppDetails(JSONObject versionInfo, int i, String compId) throws JSONException {
        JSONArray dates = core.designHelper.loadDates();
        String dbType = repoInfo.getString(4);
        // The first language is the fallback for texts missing in other languages.
        List<String> langs = ListUtils.toStringList(repoInfo.getJSONArray(8));
        String appName = versionInfo.getString("name");
        long currentRepoAppId = 0;
        ContentValues values = new ContentValues();

        values.put("type", dbType);

        JSONArray appKeys = versionInfo.names();
        // Stays 0 when the feed has no category key, and that 0 is still written into the category
        // link of a new app.
        long categoryId = 0;

        // Keys not named in the switch are ignored, so unknown feed fields never reach the
        // ContentValues.
        for (int k = 0; k < NumberUtils.length(appKeys); k++) {
            String entrySection = appKeys.getString(k);

            switch (entrySection) {
                case "edit_date":
                case "update_date":
                    values.put(entrySection, versionInfo.getLong(entrySection));
                    break;

                case "recommend":
                case "play":
                    values.put(entrySection, versionInfo.getInt(entrySection));
                    break;

                case "icon_url":
                case "icon":
                case "cr":
                case "name":
                    values.put(entrySection, versionInfo.getString(entrySection));
                    break;

                case "rating":
                    JSONArray ratings = versionInfo.getJSONArray(entrySection);
                    values.put(entrySection, ratings.toString());
                    break;

                case "info":
                    JSONObject info = versionInfo.getJSONObject(entrySection);
                    values.put(entrySection, info.toString());
                    break;

                case "developer":
                    JSONObject developer = versionInfo.getJSONObject(entrySection);
                    // The developer object must contain author, which also fills its own column.
                    values.put("author", developer.getString("author"));
                    values.put(entrySection, developer.toString());
                    break;

                case "descr":
                    JSONObject desc = versionInfo.getJSONObject(entrySection);

                    // Each language's value is a two-element array of short and full text. With
                    // langs [en, de] and only en present, the de columns receive the en texts.
                    for (String lang : langs) {
                        JSONArray currentLang;
                        if (desc.has(lang)) {
                            currentLang = desc.getJSONArray(lang);
                        } else {
                            currentLang = desc.getJSONArray(langs.get(0));
                        }

                        values.put(entrySection + "_short_" + lang, currentLang.getString(0));
                        values.put(entrySection + "_full_" + lang, currentLang.getString(1));
                    }
                    break;

                case "title":
                case "play_title":
                case "images":
                case "videos":
                    JSONObject curObject = versionInfo.getJSONObject(entrySection);

                    for (String lang : langs) {
                        if (curObject.has(lang)) {
                            values.put(entrySection + "_" + lang, curObject.getString(lang));
                        } else {
                            values.put(entrySection + "_" + lang, curObject.getString(langs.get(0)));
                        }

                    }
                    break;

                case "versions":
                    JSONArray versions = versionInfo.getJSONArray(entrySection);
                    JSONArray lastVersion = versions.getJSONArray(ListUtils.lastIndex(versions));
                    // Only the newest version's long fields, from its index 1, go into the app
                    // row.
                    values = putLongs(lastVersion, values);
                    break;

                case "category":
                    JSONArray categoryList = versionInfo.getJSONArray(entrySection);
                    // Each integer indexes the categories list from loadState. Every listed
                    // category is found or inserted, but only the last id is kept, so [2, 5]
                    // stores a one-element array with the id of category 5.
                    for (int j = 0; j < NumberUtils.length(categoryList); j++) {
                        JSONArray category = categories.getJSONArray(categoryList.getInt(j));
                        String categoryName = category.getString(0);

                        Cursor catCursor = DbUtils.query(db, "categories", "",
                                "name = " + DatabaseUtils.sqlEscapeString(categoryName) + " AND repo_id = '" + repoId + "'");

                        if (catCursor.getCount() == 0) {
                            ContentValues catValues = new ContentValues();
                            JSONObject cat = category.getJSONObject(1);

                            for (String lang : langs) {
                                if (cat.has(lang)) {
                                    catValues.put("title_" + lang, cat.getString(lang));
                                } else {
                                    catValues.put("title_" + lang, cat.getString(langs.get(0)));
                                }

                            }
                            catValues.put("name", categoryName);
                            catValues.put("repo_id", repoId);

                            categoryId = DbUtils.insert(db, "categories", catValues);
                        } else if (catCursor.moveToNext()) {
                            categoryId = DbUtils.getLong("id", catCursor);
                        }
                    }
                    categoryList = new JSONArray().put(categoryId);
                    values.put(entrySection, categoryList.toString());
                    break;
            }
        }

        values.put("installed", core.designHelper.appManager.isInstalled(appName) ? 1 : 0);
        // This lookup fixes type to 'apps' and adds repo_id, unlike insertAppVersions, which uses
        // the repository's type and no repository filter.
        Cursor c = db.query("repo_apps", null, "name = ? AND type = 'apps' AND repo_id = ?", new String[] {appName, String.valueOf(repoId)}, null, null, null);

        if (c.getCount() == 0) {
            JSONObject appTitlesNew = versionInfo.getJSONObject("title");
            appTitles.add(appTitlesNew.getString(core.designHelper.firstKey(appTitlesNew.names())));
            values.put("add_date", dates.getLong(1));
            values.put("repo_id", repoId);
            values.put("comp", compId);
            currentRepoAppId = DbUtils.insert(db, "repo_apps", values);

            if (i==0) {
                core.designHelper.prefs.put("new_app_id", currentRepoAppId);
            }

            // A new app gets exactly one category link, to the last category id found above.
            ContentValues categoriesRef = new ContentValues();
            categoriesRef.put("app_id", currentRepoAppId);
            categoriesRef.put("cat_id", categoryId);
            categoriesRef.put("approve", 1);
            DbUtils.insert(db, "repo_apps_categories", categoriesRef);
        } else if (c.moveToFirst()) {
            currentRepoAppId = DbUtils.getLong("id", c);
            // The update runs only when cursorToValues returns something. It then sets edit_date
            // to this run's date, on this repository's row of the name.
            ContentValues appValues = DbUtils.cursorToValues(c, values);
            if (NumberUtils.size(appValues)>0) {
                appValues.put("edit_date", dates.getLong(1));
                db.update("repo_apps", appValues, "id = ?", new String[] {String.valueOf(currentRepoAppId)});
            }
        }

        // Similar apps are rebuilt on every call: old rows for the app id go, and each name is
        // stored with its position in the list as level. The feed must have a similar key or
        // getJSONArray throws.
        DbUtils.delete(db, "repo_apps_similar", "app_id = '" + currentRepoAppId + "'");
        JSONArray similar =  versionInfo.getJSONArray("similar");

        for (int k = 0; k < NumberUtils.length(similar); k++) {
            String name = similar.getString(k);
            ContentValues sValues = new ContentValues();
            sValues.put("app_id", currentRepoAppId);
            sValues.put("name", name);
            sValues.put("level", k);
            sValues.put("approve", 1);
            DbUtils.insert(db, "repo_apps_similar", sValues);
        }

        c.close();

        JSONArray vers = versionInfo.getJSONArray("versions");

        for (int k = 0; k < NumberUtils.length(vers); k++) {
            JSONArray ver = vers.getJSONArray(k);

            Cursor v = DbUtils.query(db, "repo_apps_versions", "", "app_id = '" +
                    currentRepoAppId + "' AND version = " + DatabaseUtils.sqlEscapeString(ver.getString(0)));

            ContentValues wValues = new ContentValues();
            JSONObject whatsNew = ver.getJSONObject(2);

            // With langs [en, de] and whatsNew {"en":"Fixes"}, both columns get "Fixes"; an empty
            // object gives "" for all. A non-empty object lacking both the language and the first
            // language makes getString throw.
            for (String lang : langs) {
                String whatsNewText = "";
                if (whatsNew.has(lang)) {
                    if (NumberUtils.length(whatsNew)>0) {
                        whatsNewText = whatsNew.getString(lang);
                    }
                    wValues.put("whatsnew_" + lang, whatsNewText);
                } else {
                    if (NumberUtils.length(whatsNew)>0) {
                        whatsNewText = whatsNew.getString(langs.get(0));
                    }
                    wValues.put("whatsnew_" + lang, whatsNewText);
                }
            }

            // A new version also takes update_date from index 3, string columns from index 5 and
            // long columns from index 1.
            if (v.getCount()==0) {
                wValues.put("app_id", currentRepoAppId);
                wValues.put("version", ver.getString(0));
                wValues.put("update_date", ver.getLong(3));
                wValues = putStrings(ver.getJSONObject(5), wValues);
                wValues.put("add_date", dates.getLong(1));
                wValues.put("approve", 1);
                wValues = putLongs(ver, wValues);

                long ver_id = DbUtils.insert(db, "repo_apps_versions", wValues);
                JSONArray permissionsList = ver.getJSONArray(6);

                // When no permission names were loaded, permission links are skipped for every
                // version.
                if (NumberUtils.length(permissionNames) > 0) {
                    for (int l = 0; l < NumberUtils.length(permissionsList); l++) {
                        // An index past the end of permissionNames throws
                        // IndexOutOfBoundsException.
                        String perm = permissionNames.get(permissionsList.getInt(l));
                        if (perm != null) {

                            int id = ListUtils.findId(perm, permissions);

                            // An id of 0 from findId is treated as not found, and the name gets a
                            // new permissions row.
                            if (id == 0) {

                                // Appended so later lookups in this run search the new name too.
                                permissions.add(perm);

                                ContentValues eValues = new ContentValues();
                                eValues.put("name", perm);
                                List<String> t = ListUtils.split(".", perm);
                                // The title is the last part after splitting on dots, so "a.b.c"
                                // gives "c".
                                String cleanName = t.get(ListUtils.lastIndex(t));
                                eValues.put("title", cleanName);
                                eValues.put("approve", 1);
                                id = (int) DbUtils.insert(db, "permissions", eValues);
                            }

                            ContentValues pValues = new ContentValues();
                            pValues.put("app_id", currentRepoAppId);
                            pValues.put("version_id", ver_id);
                            pValues.put("perm_id", id);
                            pValues.put("approve", 1);
                            DbUtils.insert(db, "repo_apps_permissions", pValues);
                        }
                    }
                }
            } else if (v.moveToFirst()) {
                long versionId = DbUtils.getLong("id", v);
                DbUtils.update(db, "repo_apps_versions", wValues, "id = '" + versionId + "'");
            }

            v.close();

            // Counted after each version, so the limit check below follows every insert.
            long totalCount = DatabaseUtils.queryNumEntries(db, "repo_apps_versions",
                    "app_id = '" + currentRepoAppId + "'");

            // keep no more versions than the repository allows, dropping the oldest
            if (repoInfo.getInt(7) > 0 && totalCount > repoInfo.getInt(7)) {

                // The lowest id counts as the oldest; one row goes per pass, so with a limit of 3
                // and a count of 4 one version is deleted.
                Cursor d = DbUtils.query(db, "repo_apps_versions", "id", "app_id = '" +
                                currentRepoAppId + "'", "id", "ASC", "1");

                if (d.getCount() > 0 && d.moveToFirst()) {
                    long delId = DbUtils.getInt("id", d);
                    DbUtils.delete(db, "repo_apps_versions", "id = '" + delId + "'");
                }
                d.close();
            }
        }

        // Recorded only after all writes succeed; if an exception leaves the method earlier, the
        // name is missing here and removeStaleApps would treat a stored app of that name as stale.
        processedApps.add(appName);
    }

    /**
     * Does nothing when no app was processed, so an empty run cannot wipe the repository.
     * Dependent rows are deleted by app id before the app row itself is deleted by name, within
     * this repository.
     */
    public void removeStaleApps() {
        if (NumberUtils.length(processedApps)>0) {
            // Names stored before the run that were not processed; existing [a, b, c] and
            // processed [a, c] leave [b].
            List<String> staleApps = ListUtils.difference(existingApps, processedApps);

            for (Object appName : staleApps) {

                Cursor appCursor = db.query("repo_apps", new String[] {"id"}, "name = ? AND repo_id = ?", new String[] {String.valueOf(appName), String.valueOf(repoId)}, null, null, null);

                if (appCursor.getCount()>0 && appCursor.moveToFirst()) {
                    int id = DbUtils.getInt("id", appCursor);
                    // Each table in translatedTables is cleared of rows that reference the app id.
                    for (String table : DatabaseHelper.translatedTables) {
                        DbUtils.delete(db, table, "app_id = '" + id + "'");
                    }
                }

                appCursor.close();
                // Runs even when no id was found, in which case it matches no row.
                db.delete("repo_apps", "name = ? AND repo_id = ?", new String[] {String.valueOf(appName), String.valueOf(repoId)});
            }
        }
    }

}
