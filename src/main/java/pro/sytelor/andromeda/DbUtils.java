/*
 * Wraps SQLiteDatabase queries and writes so callers can pass plain strings. orNull turns "" into
 * the null that SQLiteDatabase reads as "leave this clause out". The query overloads that take
 * columns as text split that text and end in the String[] overload, which builds the sort clause
 * and makes the one db.query call. The other helpers read named columns from cursors, find changed
 * values, and build SQL fragments and schema statements.
 */
package pro.sytelor.andromeda;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pro.sytelor.util.ListUtils;

/**
 * SQLite helpers. Columns are given as one comma-separated text and "" stands for all columns;
 * a where, order or limit of "" is left out.
 */
public class DbUtils {

	private static String orNull(String text) {
		return text == null || text.equals("") ? null : text;
	}

	private static String[] columns(String columns) {
		// "name , size" splits into name and size; "" or null gives null, which selects every
		// column.
		return orNull(columns) == null ? null : columns.split("\\s*,\\s*");
	}

	public static Cursor query(SQLiteDatabase db, String table, String columns, String where) {
		return query(db, table, columns, where, "", "");
	}

	public static Cursor query(SQLiteDatabase db, String table, String columns, String where, String orderBy,
			String order) {
		return query(db, table, columns(columns), where, orderBy, order, "");
	}

	/** With the limit "offset,count". */
	public static Cursor query(SQLiteDatabase db, String table, String columns, String where, String orderBy,
			String order, String limit) {
		return query(db, table, columns(columns), where, orderBy, order, limit);
	}

	public static Cursor query(SQLiteDatabase db, String table, String[] columns, String where, String orderBy,
			String order, String limit) {
		// orderBy "name" with order "DESC" gives "name DESC", and an order of "" is trimmed away;
		// order is ignored when orderBy is empty.
		String sort = orNull(orderBy) == null ? null : (orderBy + " " + order).trim();
		return db.query(table, columns, orNull(where), null, null, null, sort, orNull(limit));
	}

	public static Cursor query(SQLiteDatabase db, String table, String columns, String where, String orderBy,
			String order, int limit) {
		// A limit of 0 is passed on as "0", which returns no rows.
		return query(db, table, columns, where, orderBy, order, String.valueOf(limit));
	}

	/** The rows that meet every condition. */
	public static Cursor queryConditions(SQLiteDatabase db, String table, String columns, List<String> conditions) {
		return query(db, table, columns, ListUtils.join(" AND ", conditions));
	}

	public static String getString(String column, Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the column is missing,
		// instead of reading index -1.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	public static int getInt(String column, Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	public static long getLong(String column, Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	public static Object getValue(String column, Cursor cursor) {
		// Every value is read as a string, whatever the column's type.
		return getString(column, cursor);
	}

	/** The column's values of every row. */
	public static List<String> getColumn(String column, Cursor cursor) {
		List<String> values = new ArrayList<>();
		// Reads from the cursor's current position on and then closes it, so the caller must not
		// use the cursor afterwards.
		while (cursor.moveToNext())
			values.add(getString(column, cursor));
		cursor.close();
		return values;
	}

	public static long insert(SQLiteDatabase db, String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public static int update(SQLiteDatabase db, String table, ContentValues values, String where) {
		return db.update(table, values, orNull(where), null);
	}

	public static int delete(SQLiteDatabase db, String table, String where) {
		return db.delete(table, orNull(where), null);
	}

	/** The values that differ from those of the cursor's current row. */
	public static ContentValues cursorToValues(Cursor cursor, ContentValues values) {
		ContentValues changed = new ContentValues();
		for (String key : values.keySet()) {
			int index = cursor.getColumnIndex(key);
			Object value = values.get(key);
			// A column absent from the cursor counts as null, so any non-null value for it is
			// reported as changed.
			String current = index < 0 ? null : cursor.getString(index);
			// Values are compared as text: Integer 5 matches "5" and is left out, while 5 against
			// "05" is kept. Changed values are stored as strings.
			if (current == null ? value != null : value == null || !current.equals(String.valueOf(value)))
				changed.put(key, value == null ? null : String.valueOf(value));
		}
		return changed;
	}

	/** The values quoted for SQL and joined by commas, for IN(...). */
	public static String toSqlList(List<String> values) {
		List<String> quoted = new ArrayList<>();
		for (String value : values)
			quoted.add(DatabaseUtils.sqlEscapeString(value));
		return ListUtils.join(",", quoted);
	}

	/** Appends the quoted names, comma-separated. */
	public static StringBuilder appendList(List<String> names, StringBuilder sb) {
		return sb.append(toSqlList(names));
	}

	/** A column name for a hash or detail name: "SHA-256" gives "sha_256". */
	public static String toColumnName(String name) {
		return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
	}

	public static String buildAddColumn(String table, String columnDefinition) {
		return "ALTER TABLE " + table + " ADD COLUMN " + columnDefinition;
	}

	public static String buildCreateTable(String table, List<String> columnDefinitions) {
		// Every table gets an auto-increment id as its first column, so the definitions must not
		// declare id again.
		return "CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ListUtils.join(", ", columnDefinitions) + ")";
	}
}
