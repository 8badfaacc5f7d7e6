/*
 * Loads the approved categories for one repository, or for all repositories when the id is
 * negative, and lets the user pick, create or rename them through dialogs. The constructor
 * collects the repository languages, picks a locale suffix from them and reads the categories
 * sorted by that locale's title into index-aligned arrays plus one map of titles per language.
 * showCategoryPicker lists those titles and hands the tapped position, or -1 for the create
 * button, to showEditDialog. That dialog shows one title field per language, checks every field
 * and then checks the database for name or title clashes. Only then does it insert or update the
 * row, close both dialogs and start a cache task for the repository. joinCategoryTitles turns a
 * row's JSON list of category ids into the loaded titles.
 */
package pro.evlemex.core;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.andromeda.DbUtils;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.DateUtils;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;

public class CategoryManager {
    /**
     * titles, names and ids are parallel: index i describes the same category in all three, and in
     * items. They stay empty when no category matches.
     */
    public String titles[] = {};
    public String names[] = {};
    public Integer ids[] = {};
    /**
     * Maps a category id to its title in the chosen locale; joinCategoryTitles reads it.
     */
    public SparseArray<String> titlesById = new SparseArray();
    private MainActivity mActivity;
    /**
     * Element 8 supplies the languages when repoId is non-negative. It is also passed to
     * deleteRepoData and to the cache task that runs after a save.
     */
    private JSONArray repoApps;
    private SQLiteDatabase database;
    /**
     * A negative value drops the repo filter in the constructor's query and gathers languages from
     * every repository.
     */
    private int repoId;
    /**
     * Set in onBindView so that onPositive can reach the same adapter and its cached rows.
     */
    private ListView lv;
    /**
     * One map per category, at the same index as ids, from language code to that language's
     * title_<lang> value.
     */
    private List<Map<String, String>> items = new ArrayList();
    /**
     * Language codes; their order fixes the row order of the edit dialog, so row i belongs to
     * languages[i].
     */
    private JSONArray languages = new JSONArray();
    /**
     * The picker dialog, kept so that a successful save can close it along with the edit dialog.
     */
    private AlertDialog dialog;

    CategoryManager(MainActivity mActivity, SQLiteDatabase database, int repoId, JSONArray repoApps)
            throws JSONException {
        this.mActivity = mActivity;
        this.database = database;
        this.repoId = repoId;
        this.repoApps = repoApps;
        // With no single repository, the languages of each repository row, taken from element 0
        // and then element 8, are merged into one array.
        if (repoId < 0) {
            JSONArray reposRows = mActivity.core.getRepos();
            for (int i = 0; i < NumberUtils.length(reposRows); i++) {
                languages = ListUtils.appendArray(reposRows.getJSONArray(i).getJSONArray(0).getJSONArray(8), languages);
            }
        } else languages = repoApps.getJSONArray(8);
        mActivity.core.deleteRepoData(database, repoApps);
        // The suffix selects the title_<suffix> column used both for sorting and for the titles
        // shown in the picker.
        String field_suffix = mActivity.core.designHelper.getLocale(languages);
        List<String> sqlCondition = new ArrayList();
        // For repoId 3 the condition becomes "repo_id = '3' AND approve = '1'". A negative id
        // leaves only the approve test.
        if (repoId >= 0) sqlCondition.add("repo_id = '" + repoId + "'");
        sqlCondition.add("approve = '1'");
        Cursor cRepoCategories = DbUtils.query(database, "categories", "", ListUtils.join(" AND ", sqlCondition),
                "title_" + field_suffix, "ASC");
        int categories_count = cRepoCategories.getCount();
        // With no rows, the arrays keep their empty defaults and the picker shows no entries.
        if (!(categories_count > 0 && cRepoCategories.moveToFirst())) {
            cRepoCategories.close();
            return;
        }
        names = new String[categories_count];
        ids = new Integer[categories_count];
        titles= new String[categories_count];
        int i = 0;
        do {
            ids[i] = DbUtils.getInt("id", cRepoCategories);
            titles[i] = DbUtils.getString("title_" + field_suffix, cRepoCategories);
            names[i] = DbUtils.getString("name", cRepoCategories);
            titlesById.put(ids[i], titles[i]);
            Map<String, String> item = new HashMap();
            // Reads every language's title column from the current row, so an edit can prefill
            // each field.
            for (int j = 0; j < NumberUtils.length(languages); j++) {
                String lang = languages.getString(j);
                item.put(lang, DbUtils.getString("title_" + lang, cRepoCategories));
            }
            // Adds at position i and then increments it, keeping items aligned with ids and
            // titles.
            items.add(i++, item);
        } while (cRepoCategories.moveToNext());
        cRepoCategories.close();
    }

    /**
     * One row per language, each made once and kept, so typed titles stay in rows scrolled out of
     * view. id is a position in ids and items, and -1 leaves the title fields unfilled for a new
     * category.
     */
    private class CategoryAdapter extends ArrayAdapter<String> {
        private List<String> items;
        private int id = -1;
        private SparseArray<View> rows = new SparseArray<>();

        private CategoryAdapter(Context context, int resource, List<String> objects, int id) {
            super(context, resource, objects);
            this.items = objects;
            this.id = id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. onPositive calls getView(i, null, lv) and gets this same
            // cached row, with whatever the user typed in it.
            View view = rows.get(position);
            if (view != null) return view;
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dialog_edit_category_item, null);
            rows.put(position, view);
            String lang = items.get(position);
            Map<String, String> languageInfo = DateUtils.languageInfo(lang);
            TextView titleView = (TextView) view.findViewById(R.id.app_add_title);
            // Puts the language's display name in place of %l in the label.
            titleView.setText(mActivity.getString(R.string.dialog_cat_title).replace("%l", languageInfo.get("lang_display")));
            // When an existing category is being edited, its stored title for this row's language
            // is prefilled.
            if (id >= 0) {
                Map<String, String> categoryItem = CategoryManager.this.items.get(id);
                EditText catTitle = (EditText) view.findViewById(R.id.cat_title);
                catTitle.setText(categoryItem.get(lang));
            }
            return view;
        }
    }

    /**
     * id is a position in ids and items for an edit, or -1 to create a new category.
     */
    private void showEditDialog(final int id) {
        DialogHelper.showDialog(mActivity, mActivity.core.designHelper.getDialogTheme(),
                R.string.title_cat_edit, R.layout.dialog_edit_category, new DialogHelper.ViewDialogListener() {
                    @Override
                    public View onBindView(AlertDialog.Builder builder, View view) {
                        try {
                            lv = (ListView) view.findViewById(R.id.cat_edit_items_list);
                            lv.setAdapter(new CategoryAdapter(mActivity, R.layout.dialog_edit_category_item, ListUtils.toStringList(languages), id));
                        } catch (JSONException e) {
                            IntentExtras.showError(mActivity, ErrorMessages.format(mActivity, e));
                        }
                        return view;
                    }

                    @Override
                    public void onPositive(AlertDialog dialog, View view) {
                        final List<String> existsCategory = new ArrayList();
                        // The category name is built only from the first language row: accents are
                        // stripped from its text and the result is normalized.
                        TextView alertTitle = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cat_title);
                        final String catName = StringUtils.normalizeText(StringUtils.stripAccents(DialogHelper.textOf(alertTitle)));
                        // Row i of the adapter is the row for languages[i].
                        for (int i = 0; i < NumberUtils.length(languages); i++) {
                            try {
                                String lang = languages.getString(i);
                                Map<String, String> languageInfo = DateUtils.languageInfo(lang);
                                View vRow = lv.getAdapter().getView(i, null, lv);
                                TextView catTitle = (TextView) vRow.findViewById(R.id.cat_title);
                                View catAlert = vRow.findViewById(R.id.title_check);
                                String fullTitle = mActivity.getString(R.string.dialog_cat_title).replace("%l", languageInfo.get("lang_display"));
                                String messField = mActivity.getString(R.string.mess_field_error).
                                        replace("%f", fullTitle);
                                // A false return marks this language's field as failing. The list
                                // collects those languages.
                                boolean catCheck = DialogHelper.setErrorMessage(catTitle, catAlert, messField);
                                if (!catCheck) existsCategory.add(lang);
                            } catch (JSONException e) {
                                IntentExtras.showError(mActivity, ErrorMessages.format(mActivity, e));
                            }
                        }
                        // Nothing goes on to the database while any field has failed its check.
                        if (NumberUtils.size(existsCategory) == 0) {
                            existsCategory.clear();
                            final ContentValues cValues = new ContentValues();
                            for (int i = 0; i < NumberUtils.length(languages); i++) {
                                try {
                                    String catTitle = languages.getString(i);
                                    View vRow = lv.getAdapter().getView(i, null, lv);
                                    TextView catView = (TextView) vRow.findViewById(R.id.cat_title);
                                    String catVal = StringUtils.sanitizeText(DialogHelper.textOf(catView));
                                    // For language "en", repo 2 and the name "x", the filter reads
                                    // "repo_id = '2' AND (name = 'x' OR title_en = 'X')".
                                    // sqlEscapeString quotes both values.
                                    Cursor cCategories = DbUtils.query(database, "categories", "",
                                            "repo_id = '" + repoId + "' AND (name = " + DatabaseUtils.sqlEscapeString(catName) + " OR " +
                                                    "title_" + catTitle + " = " + DatabaseUtils.sqlEscapeString(catVal) + ")");
                                    // A matching row is a conflict unless it is the category
                                    // being edited.
                                    if (cCategories.getCount() > 0 && cCategories.moveToFirst()
                                            && (id < 0 || DbUtils.getLong("id", cCategories) != ids[id]))
                                        existsCategory.add(catVal);
                                    cCategories.close();
                                    // Each language's title goes into the values even when a clash
                                    // was found, but the values are written only when the list
                                    // stays empty.
                                    cValues.put("title_" + catTitle, catVal);
                                } catch (JSONException e) {
                                    IntentExtras.showError(mActivity, ErrorMessages.format(mActivity, e));
                                }
                            }
                            // At this point the list holds the conflicting titles, and the row is
                            // written only if there are none.
                            if (NumberUtils.size(existsCategory) == 0) {
                                int toastMessage;
                                if (id < 0) {
                                    // Name and repo_id are set only on insert, so an edit changes
                                    // the per-language titles and keeps the stored name.
                                    cValues.put("name", catName);
                                    cValues.put("repo_id", repoId);
                                    DbUtils.insert(database, "categories", cValues);
                                    toastMessage = R.string.alert_cat_created;
                                } else {
                                    // The position id is turned back into the row id through ids.
                                    DbUtils.update(database, "categories", cValues, "id = '" + ids[id] + "'");
                                    toastMessage = R.string.alert_cat_edited;
                                }
                                IntentExtras.showToast(mActivity, toastMessage);
                                // Closes the edit dialog. The next statement closes the picker,
                                // whose titles no longer match the table.
                                dialog.dismiss();
                                try {
                                    CategoryManager.this.dialog.dismiss();
                                    mActivity.core.newCacheTask(mActivity, database, repoId, repoApps).execute();
                                } catch (JSONException e) {
                                    IntentExtras.showError(mActivity, ErrorMessages.format(mActivity, e));
                                }
                            } else {
                                // On a clash nothing is written and the edit dialog is not
                                // dismissed by this code.
                                IntentExtras.showToast(mActivity, R.string.alert_cat_exists);
                            }
                        }
                    }

                    @Override
                    public void onNegative(AlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                },
                android.R.string.ok, R.string.cancel);
    }

    /**
     * The cursor's "category" column holds a JSON array of category ids. For [3,7] with titles
     * "Games" and "Tools" the result is "Games,Tools". An id missing from titlesById gives null
     * from the SparseArray, and StringBuilder appends it as "null".
     */
    public String joinCategoryTitles(Cursor cursor) throws JSONException {
        StringBuilder categories = new StringBuilder();
        JSONArray categoriesIds = new JSONArray(DbUtils.getString("category", cursor));
        for (int j = 0; j < NumberUtils.length(categoriesIds); j++) {
            if (j > 0) categories.append(",");
            categories.append(titlesById.get(categoriesIds.getInt(j)));
        }
        return categories.toString();
    }

    /**
     * The list shows titles in query order, so the tapped position indexes ids and items directly.
     * The create button opens the editor with -1 instead.
     */
    public void showCategoryPicker() {
        dialog = DialogHelper.showDialog(mActivity, mActivity.core.designHelper.getDialogTheme(), R.string.dialog_title_category,
                R.layout.dialog_list, titles, -1, new DialogHelper.ChoiceListener() {
                    @Override
                    public void onPositive(AlertDialog dialog, int which) {
                        showEditDialog(-1);
                    }

                    @Override
                    public void onItemClick(DialogInterface dialog, int which) {
                        showEditDialog(which);
                    }

                    @Override
                    public void onNegative(AlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.button_create,
                android.R.string.cancel);
    }
}
