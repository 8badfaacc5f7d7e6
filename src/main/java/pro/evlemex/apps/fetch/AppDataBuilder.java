/*
 * Builds the JSON record for one app in a repository catalog and keeps the shared permission and
 * category lists that these records point into by index. fillAppInfo copies fields from appJson
 * into appInfo, adds the icon and edit date, trims the version list to the limit in settings, and
 * appends a new version built by buildVersion. It then sets titles, categories and an empty
 * similar list. Callers set settings, meta, appSource and appJson before fillAppInfo. When
 * categoryEntries is preloaded, loadCategories must run first so the category indexes line up, and
 * saveLists writes both lists out.
 */
package pro.evlemex.apps.fetch;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.IconLoader;
import pro.sytelor.andromeda.AppInfo;
import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.files.FileSystemException;
import pro.evlemex.core.AppRepository;
import pro.evlemex.core.AppSections;

public class AppDataBuilder {
    public JSONArray settings;
    public Map<String, String> meta;
    public AppInfo appSource;
    public JSONObject appJson = new JSONObject();
    public JSONObject appInfo = new JSONObject();
    private List<String> categoryNames = new ArrayList<>();
    /**
     * Each element is [name, category object], at the same position as its name in categoryNames,
     * so an index from buildCategories selects both.
     */
    public JSONArray categoryEntries = new JSONArray();
    private AppRepository core;
    public JSONArray editData;
    /**
     * Distinct permission strings in first-seen order; version entries store their positions in
     * this list, not the strings.
     */
    public List<String> permissionList = new ArrayList<>();

    public AppDataBuilder(AppRepository core) {
        this.core = core;
        // Slot 1 becomes appInfo's edit_date and, because fillAppInfo passes this array as the
        // redundancy argument, also slot 4 of every new version entry.
        editData = core.designHelper.loadDates();
    }

    /**
     * Result slots: 0 version name, 1 date, 2 json's whatsnew object, 3 json's updated time, 4
     * redundancy[1], 5 checksum of the APK using settings[10], 6 permission indexes; json must
     * hold both whatsnew and updated or getJSONObject/getLong throws.
     */
    private JSONArray buildVersion(JSONObject json, AppInfo appData, File apk, JSONObject date, JSONArray redundancy) throws PackageManager.NameNotFoundException, FileNotFoundException, JSONException, FileSystemException {
        JSONArray version = new JSONArray();
        version.put(0, appData.versionName);
        version.put(1, date);
        version.put(2, json.getJSONObject("whatsnew"));
        version.put(3, json.getLong("updated"));
        version.put(4, redundancy.getLong(1));
        version.put(5, core.designHelper.checksum(apk, settings.getJSONArray(10)));
        JSONArray permIndexes = new JSONArray();
        for (String perm : core.designHelper.permissionsHelper.getPermissions(appData)) {
            // Empty permission strings get no index.
            if (!perm.equals("")) {
                int index = ListUtils.indexOf(perm, permissionList);
                // Unknown permissions are appended and take the last index; e.g. list [A, B] and
                // permissions [B, C] give indexes [1, 2] and the list becomes [A, B, C].
                if (index == -1) {
                    permissionList.add(perm);
                    index = ListUtils.lastIndex(permissionList);
                }
                permIndexes.put(index);
            }
        }
        // put without an index appends, so the indexes land in slot 6.
        version.put(permIndexes);
        return version;
    }

    /**
     * Only the first key of appJson's category object is used, so the result holds one index, or
     * nothing when that object has no keys.
     */
    private JSONArray buildCategories() throws JSONException {
        JSONArray categories = new JSONArray();
        JSONObject category = appJson.getJSONObject("category");
        JSONArray names = category.names();
        if (names != null) {
            String str = names.getString(0);
            int index = ListUtils.indexOf(str, categoryNames);
            if (index < 0) {
                JSONArray object = new JSONArray();
                object.put(str);
                object.put(category.getJSONObject(str));
                // The size is read before the add, so it equals the new name's position; e.g.
                // names [games] and key tools give index 1 and append [tools, {...}] to
                // categoryEntries.
                index = NumberUtils.size(categoryNames);
                categoryNames.add(str);
                categoryEntries.put(object);
            }
            categories.put(index);
        }
        return categories;
    }

    /**
     * Names are appended in entry order, so each name's index matches its entry only while
     * categoryNames starts empty.
     */
    public void loadCategories() throws JSONException {
        for (int i = 0; i < NumberUtils.length(categoryEntries); i++) {
            JSONArray object = categoryEntries.getJSONArray(i);
            categoryNames.add(object.getString(0));
        }
    }

    /**
     * appInfo fields, icon and edit_date are refreshed only when installed_apps has a row for
     * name; with no row whatsnew stays an empty object and buildVersion fails on its missing
     * whatsnew key.
     */
    public void fillAppInfo(String name, File apk, JSONObject date, String location, LoginManager storage, JSONArray repoEntry) throws PackageManager.NameNotFoundException, FileNotFoundException, JSONException, FileSystemException {
        JSONObject whatsnew = new JSONObject();
        // The name is escaped with sqlEscapeString before going into the selection, and only
        // update_date is read.
        Cursor cursor = DbUtils.query(core.dbHelper.getReadableDatabase(), "installed_apps", "update_date", "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Play branch: all appJson keys but versions go into appInfo, with descr merged
                // through buildDescriptions, and appJson's versions object supplies whatsnew and
                // updated.
                if (core.features.get(AppSections.Section.PLAY_SUPPORT) && appInfo.getInt("play") == 1) {
                    JSONArray keys = appJson.names();
                    for (int i = 0; i < NumberUtils.length(keys); i++) {
                        String key = keys.getString(i);
                        JSONObject info;
                        Object value;
                        switch (key) {
                            case "descr":
                                // buildDescriptions runs before appInfo's versions is replaced
                                // below, so it counts the versions stored before this call.
                                value = buildDescriptions();
                                info = appInfo;
                                break;
                            case "versions":
                                continue;
                            default:
                                value = appJson.get(key);
                                info = appInfo;
                                break;
                        }
                        info.put(key, value);
                    }
                    whatsnew = appJson.getJSONObject("versions");
                } else {
                    // Otherwise whatsnew gets an empty array for each locale listed in
                    // settings[8], and updated comes from the installed row's update_date.
                    JSONArray titles = settings.getJSONArray(8);
                    JSONArray keys = appJson.names();
                    for (int i = 0; i < NumberUtils.length(keys); i++) {
                        String key = keys.getString(i);
                        if (!key.equals("versions")) {
                            appInfo.put(key, appJson.get(key));
                        }
                    }
                    JSONObject whatsNew = new JSONObject();
                    for (int i = 0; i < NumberUtils.length(titles); i++) {
                        whatsNew.put(titles.getString(i), new JSONArray());
                    }
                    whatsnew.put("whatsnew", whatsNew);
                    whatsnew.put("updated", DbUtils.getLong("update_date", cursor));
                }
                appInfo.put("icon", IconLoader.load(appSource.iconUrl));
                appInfo.put("edit_date", editData.getLong(1));
            }
        }
        cursor.close();
        // When the version limit in settings[7] is positive and reached, the oldest entry and its
        // APK in storage go before appending. For example, with limit 3 and 3 versions, entry 0
        // goes. Storage errors do not stop the update.
        if (settings.getInt(7) > 0 && NumberUtils.length(repoEntry) >= settings.getInt(7)) {
            try {
                if (NumberUtils.length(repoEntry) > 0) {
                    JSONArray object = repoEntry.getJSONArray(0);
                    // The storage path is built from the oldest entry's slot 0 before that entry
                    // is removed.
                    String loc = meta.get("canonical") + core.getAppPath(settings, location, name) + "/" + core.getVersionFile(name, object.getString(0));
                    // The entry leaves the list even when storage is null and no file is deleted.
                    repoEntry.remove(0);
                    if (storage != null) {
                        storage.remove(loc);
                    }
                }
            } catch (StorageException e) {
                //ignored
            }
        }
        repoEntry.put(buildVersion(whatsnew, appSource, apk, date, editData));
        // The last entry is the version just appended, so update_date copies its slot 3 time.
        JSONArray duplicate = repoEntry.getJSONArray(ListUtils.lastIndex(repoEntry));
        appInfo.put("update_date", duplicate.getLong(3));
        appInfo.put("versions", repoEntry);
        appInfo.put("title", buildTitles());
        appInfo.put("category", buildCategories());
        // similar is reset to an empty array on every fill.
        appInfo.put("similar", new JSONArray());
    }

    /**
     * One title per locale in settings[8], each read from appSource by that locale key.
     */
    public JSONObject buildTitles() throws JSONException {
        JSONObject titles = new JSONObject();
        JSONArray locales = settings.getJSONArray(8);
        for (int i = 0; i < NumberUtils.length(locales); i++) {
            String locale = locales.getString(i);
            titles.put(locale, appSource.get(locale));
        }
        return titles;
    }

    /**
     * Edits appJson's descr object in place; e.g. with two stored versions, stored descr.en[0]
     * "Old" and new descr.en ["New", "x"], the result for en is ["Old", "x"].
     */
    public JSONObject buildDescriptions() throws JSONException {
        JSONObject descrOut = appJson.getJSONObject("descr");
        JSONArray keys = descrOut.names();
        JSONArray versions = appInfo.has("versions") ? appInfo.getJSONArray("versions") : new JSONArray();
        for (int i = 0; i < NumberUtils.length(keys); i++) {
            String key = keys.getString(i);
            JSONArray object = descrOut.getJSONArray(key);
            // With one stored version or none, the new descriptions are kept as they are.
            if (NumberUtils.length(versions) > 1) {
                //keep the first description already stored
                String source = appInfo.getJSONObject("descr").getJSONArray(key).getString(0);
                object.put(0, source);
            }
            descrOut.put(key, object);
        }
        return descrOut;
    }

    /**
     * permissions.list goes under the canonical path after FileUtils.trimPath with -1, while
     * categories.json goes under the untrimmed canonical path.
     */
    public void saveLists() throws IOException {
        String root = core.designHelper.buildPath(meta.get("domain"));
        String repo = root + FileUtils.trimPath(meta.get("canonical"), -1);
        FileUtils.writeLines(permissionList, repo + "/permissions.list");
        FileUtils.writeJson(categoryEntries, root + meta.get("canonical") + "/categories.json");
    }
}
