/*
 * Console screen that starts an InstallTask and hands it state through this activity's fields.
 * onCreate reads the apps folder, action, position and selections list from the intent, clears the
 * static failed and reboot-required lists, and opens a writable database and a Shell. Only after
 * that does it start the task with this activity. onDestroy clears the console text and closes the
 * database and the shell.
 */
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
import pro.sytelor.util.Shell;
import pro.evlemex.R;
import pro.evlemex.task.InstallTask;

public class InstallActivity extends MainActivity {

    public static SQLiteDatabase db;

    public int processed = 0;

    public Shell shell;

    public TextView output;

    public static String folder;

    public static String message = "";

    public static int position;

    public static Bundle extras;

    public static String action;

    public static ArrayList<String> selected = new ArrayList<>();

    /**
     * Static, so it outlives the activity; onCreate clears both this list and failed.
     */
    public static final List<String> rebootRequired = new ArrayList<>();

    public static final List<String> failed = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);
        CustomToolbar actionBar = core.designHelper.getToolbar();
        actionBar.setTitle(R.string.title_apps_work);
        actionBar.setDisplayHomeUp(true);
        output = (TextView) findViewById(R.id.content);
        output.setMovementMethod(new ScrollingMovementMethod());
        // A missing extras bundle becomes an empty one, so the reads below fall back to their
        // defaults.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        failed.clear();
        rebootRequired.clear();
        folder = extras.getString("apps_dir", "");
        // A missing or empty apps_dir extra means the apps folder under designHelper.buildPath.
        if (folder.equals("")) {
            folder = core.designHelper.buildPath("apps");
        }
        if (extras != null) {
            action = extras.getString("action");
        }
        position = extras.getInt("position", 0);
        selected = IntentExtras.readList(extras, "selections");
        db = core.dbHelper.getWritableDatabase();
        shell = new Shell();
        // Started last, after the folder, selections, database and shell are set.
        new InstallTask(this).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The console is cleared before the shell closes, so an error added to message
        // afterwards is not shown in it.
        message = "";
        output.setText(message);
        db.close();
        try {
            if (shell != null) {
                shell.close();
            }
        } catch (Shell.ShellException e) {
            message += ErrorMessages.format(this, e) + "\n";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            // Home replaces selected with a new empty list instead of clearing it, so any list
            // already handed out keeps its contents.
            selected = new ArrayList<>();
        }
        return true;
    }

}
