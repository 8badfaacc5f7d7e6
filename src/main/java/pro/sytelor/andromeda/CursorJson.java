/*
 * Converts cursor rows and bundle entries into org.json values for output as JSON text.
 */
package pro.sytelor.andromeda;

import android.database.Cursor;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query results and bundles as JSON.
 */
public class CursorJson {
	/** One object a row, keyed by column name; the cursor is read from its current position on. */
	public static JSONArray toJson(Cursor cursor) throws JSONException {
		JSONArray rows = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
			rows.put(row);
		}
		return rows;
	}

	public static JSONObject toJson(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet())
			json.put(key, JSONObject.wrap(bundle.get(key)));
		return json;
	}
}
