package pro.evlemex.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.util.Archive;
import pro.evlemex.R;
import pro.evlemex.task.InstallTask;

/**
 * Console screen that runs InstallTask for the "selections" extra and writes output to
 * contentView.
 */
public class InstallActivity extends MainActivity {

    public static SQLiteDatabase database;

    public int attempts = 0;

    public Archive archive;

    public TextView contentView;

    public static String appsDir;

    public static String errorText = "";

    public static int position;

    public static Bundle extras;

    public static String action;

    public static ArrayList<String> selections = new ArrayList<>();

    public static final List<String> pendingNames = new ArrayList<>();

    public static final List<String> doneNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);
        CustomToolbar actionBar = appGlobals.manager.createToolbar();
        actionBar.setTitle(R.string.title_apps_work);
        actionBar.setDisplayHomeUp(true);
        contentView = (TextView) findViewById(R.id.content);
        contentView.setMovementMethod(new ScrollingMovementMethod());
        extras = getIntent().getExtras();
        appsDir = extras.getString("apps_dir", "");
        // A missing or empty "apps_dir" falls back to the "apps" path resolved by the manager.
        if (appsDir.equals("")) {
            appsDir = appGlobals.manager.resolvePath(new String[] { "apps" });
        }
        if (extras != null) {
            action = extras.getString("action");
        }
        position = extras.getInt("position", 0);
        selections = IntentExtras.readList(extras, "selections");
        database = appGlobals.dbHelper.getWritableDatabase();
        archive = new Archive();
        // The task starts on every onCreate, including when the activity is created again.
        new InstallTask(this).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The console is cleared before the archive closes, so an error added to errorText
        // afterwards is not shown in it.
        errorText = "";
        contentView.setText(errorText);
        database.close();
        try {
            if (archive != null) {
                archive.close();
            }
        } catch (Archive.ArchiveException e) {
            errorText += ErrorMessages.format(this, e) + "\n";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            // Home drops the selections. The method always returns true.
            selections = new ArrayList<>();
        }
        return true;
    }

}
