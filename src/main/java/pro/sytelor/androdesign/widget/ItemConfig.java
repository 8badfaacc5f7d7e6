/*
 * Holds display options for a list of items plus the item data, which can come from a JSON array,
 * a JSON object or a plain string array. size and valueAt check the sources in the same order:
 * JSON array first, then JSON object, then values. A set JSON array therefore hides the other two.
 * Setters return this for chaining, and the public fields can also be written directly.
 */
package pro.sytelor.androdesign.widget;

import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.util.ListUtils;
import pro.sytelor.util.NumberUtils;

public class ItemConfig {
  public boolean showTitle = false;
  public boolean showSubtitle = false;
  public boolean visible = true;
  public int gravity = 0;
  public int columns = 0;
  public int selectedIndex = -1;
  public int offset = 0;
  public int limit = 100;
  public Drawable icon;
  private String[] values;
  private JSONArray jsonArray;
  private JSONObject jsonObject;

  public ItemConfig() {
  }

  /**
   * Shares the values array and icon by reference. Offset, limit and the JSON sources are not
   * carried over, so the copy reads from values.
   */
  public ItemConfig(final ItemConfig config) {
    icon = config.icon;
    values = config.values;
    showTitle = config.showTitle;
    showSubtitle = config.showSubtitle;
    gravity = config.gravity;
    visible = config.visible;
    columns = config.columns;
    selectedIndex = config.selectedIndex;
  }

  /**
   * Uses the same source priority as valueAt, so positions from 0 to size() - 1 line up with it.
   */
  public int size() {
    if (jsonArray != null) {
      return NumberUtils.length(jsonArray);
    }
    if (jsonObject != null) {
      return NumberUtils.length(jsonObject);
    }
    return NumberUtils.length(values);
  }

  public ItemConfig setGravity(final int gravity) {
    this.gravity = gravity;
    return this;
  }

  public ItemConfig setIcon(final Drawable icon) {
    this.icon = icon;
    return this;
  }

  public ItemConfig setJsonArray(final JSONArray jsonArray) {
    this.jsonArray = jsonArray;
    return this;
  }

  public ItemConfig setShowTitle(final boolean showTitle) {
    this.showTitle = showTitle;
    return this;
  }

  public ItemConfig setValues(final String... values) {
    this.values = values;
    return this;
  }

  public ItemConfig setColumns(final int columns) {
    this.columns = columns;
    return this;
  }

  public ItemConfig setShowSubtitle(final boolean showSubtitle) {
    this.showSubtitle = showSubtitle;
    return this;
  }

  /**
   * A JSON object is read by key position through ListUtils.keyAt, so the order depends on that
   * helper. A JSONException gives null. For the string array, a position outside it throws
   * ArrayIndexOutOfBoundsException.
   */
  public String valueAt(final int position) {
    try {
      if (jsonArray != null) {
        return String.valueOf(jsonArray.get(position));
      }
      if (jsonObject != null) {
        // Non-string JSON values are turned into text with String.valueOf; for example, a number 5
        // gives "5".
        return String.valueOf(jsonObject.get(ListUtils.keyAt(position, jsonObject)));
      }
      return values[position];
    } catch (final JSONException e) {
      return null;
    }
  }

  public ItemConfig setVisible(final boolean visible) {
    this.visible = visible;
    return this;
  }

  /**
   * Shows the first item. An empty JSON array gives null here because the JSONException is caught
   * in valueAt.
   */
  @Override
  public String toString() {
    return valueAt(0);
  }
}
