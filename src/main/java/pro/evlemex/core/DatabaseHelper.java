/*
 * Creates and extends the SQLite schema for the app and repository tables from one map of base
 * field names per table. onCreate derives each column's type from its field name and leaves out
 * most language-dependent fields. On every open, onOpen adds <field>_<lang> columns for each
 * language in languages that a table still lacks. The database stays at version 1 with an empty
 * onUpgrade, so opening is the only step that adds columns later.
 */
package pro.evlemex.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.sytelor.util.ListUtils;
import pro.sytelor.andromeda.DbUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String translatedTables[] = {"repo_apps_categories", "repo_apps_permissions",
            "repo_apps_versions", "repo_apps_similar"};
    /**
     * The base field names of each table. onCreate types them by name, and localized fields become
     * <field>_<lang> columns.
     */
    public Map<String, String[]> tableColumns = new HashMap();
    /** The languages whose <field>_<lang> columns each opening adds where they are missing. */
    public List<String> languages = new ArrayList<>();
    /**
     * Fields stored per language. Of these, onCreate still creates a plain column for title in
     * installed_apps and permissions, and for images and videos, which an earlier case catches.
     */
    private String localizedColumns[] = {"title", "play_title", "descr", "descr_short", "descr_full", "whatsnew",
            "images", "videos"};

    DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade means the schema never goes through an upgrade path.
        super(context, "evlemex.db", null, 1);
        tableColumns.put("repo_apps", new String[]{"name", "author", "developer", "title",
                "category", "descr_short", "descr_full", "comp", "icon_url", "icon", "images",
                "add_date", "edit_date", "update_date", "info", "repo_id", "installed",
                "videos", "size_total", "size_code", "size_data", "size_cache",
                "recommend", "cr", "rating", "play", "approve", "play_title",
                "type", "position", "partner"});
        tableColumns.put("repo_apps_categories", new String[]{"app_id", "cat_id", "approve"});
        tableColumns.put("repo_apps_permissions", new String[]{"app_id", "version_id", "perm_id", "approve"});
        tableColumns.put("repo_apps_versions", new String[]{"app_id", "version", "size_total",
                "size_code", "size_data", "size_cache", "update_date",
                "whatsnew", "add_date", "approve"});
        tableColumns.put("repo_apps_similar", new String[]{"app_id", "name", "level", "approve"});
        tableColumns.put("installed_apps", new String[]{"name", "title", "icon", "area", "size_total",
                "size_code", "size_data", "size_cache", "size_external", "version", "approve", "enabled",
                "play", "install_date", "update_date", "onsdcard", "clone"});
        tableColumns.put("categories", new String[]{"name", "title", "repo_id", "approve"});
        tableColumns.put("permissions", new String[]{"name", "title", "descr", "approve"});
    }

    /**
     * Adds every localized field of the table for the language, not only the missing ones. For
     * categories and "de" it adds title_de. Only whatsnew columns lack the NOCASE collation.
     */
    public void addLocalizedColumn(SQLiteDatabase db, String tableName, String lang) {
        for (String tableField : tableColumns.get(tableName)) {
            if (!ListUtils.contains(tableField, localizedColumns)) continue;
            switch (tableField) {
                case "whatsnew":
                    db.execSQL(DbUtils.buildAddColumn(tableName, tableField + "_" + lang + " TEXT NOT NULL " +
                            "DEFAULT ''"));
                    break;
                default:
                    db.execSQL(DbUtils.buildAddColumn(tableName, tableField + "_" + lang + " TEXT COLLATE " +
                            "NOCASE NOT NULL DEFAULT ''"));
            }
        }
    }

    /** The names of the table's columns. */
    public List<String> columns(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        // table_info returns one row per column, and its "name" field holds the column name.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }

    /** Adds the <field>_<lang> columns to every table that lacks them. */
    public void addLanguage(SQLiteDatabase db, String lang) {
        for (String tableName : tableColumns.keySet()) {
            List<String> columns = columns(db, tableName);
            boolean missing = false;
            for (String tableField : tableColumns.get(tableName)) {
                // Becomes true if any localized field of the table lacks its column for this
                // language.
                missing |= ListUtils.contains(tableField, localizedColumns) && !columns.contains(tableField + "_" + lang);
            }
            if (missing) addLocalizedColumn(db, tableName, lang);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // languages must be filled before the database is opened. SQLiteOpenHelper calls onOpen
        // after onCreate, so new tables get their language columns during that same open.
        for (String lang : languages) {
            addLanguage(db, lang);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String tableName : tableColumns.keySet()) {
            List<String> columnDefs = new ArrayList<>();
            String[] tableFields = tableColumns.get(tableName);
            for (String tableField : tableFields) {
                switch (tableField) {
                    case "title":
                        // Outside installed_apps and permissions, titles exist only as
                        // title_<lang> columns added when the database is opened.
                        if (!tableName.equals("installed_apps") && !tableName.equals("permissions")) continue;
                        columnDefs.add(tableField + " TEXT COLLATE NOCASE NOT NULL DEFAULT ''");
                        break;
                    case "area":
                    case "author":
                    case "developer":
                    case "category":
                    case "comp":
                    case "icon":
                    case "images":
                    case "info":
                    case "videos":
                    case "size_external":
                    case "cr":
                    case "rating":
                    case "version":
                    case "onsdcard":
                    case "name":
                    case "type":
                    case "icon_url":
                        // Text fields in this list get no collation, unlike the localized text
                        // columns.
                        columnDefs.add(tableField + " TEXT NOT NULL DEFAULT ''");
                        break;
                    default:
                        // Localized fields not caught by an earlier case get no plain column here.
                        if (ListUtils.contains(tableField, localizedColumns)) break;
                        // Every other field becomes an integer: approve defaults to 1 and all
                        // others to 0, for example "repo_id INTEGER NOT NULL DEFAULT '0'".
                        columnDefs.add(tableField + " INTEGER NOT NULL DEFAULT '" +
                                (tableField.equals("approve") ? 1 : 0) + "'");
                }
            }
            db.execSQL(DbUtils.buildCreateTable(tableName, columnDefs));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
