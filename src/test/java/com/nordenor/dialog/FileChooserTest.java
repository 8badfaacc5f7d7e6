/*
 * Robolectric tests that drive a FileChooser dialog in a blank Activity. Each test shows the
 * chooser, lets the main looper run so the dialogs appear, presses their buttons and types names
 * into the prompts. The SelectionCallback records each event as a string in a shared list, and the
 * assertions compare that list and the files on disk in a temporary folder. The tests cover
 * browsing, making a folder, saving a named file and refusing an empty folder name.
 */
package com.nordenor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.sytelor.storage.StorageItem;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    /**
     * Filled by the callback from recorder(), in the order the chooser calls it; JUnit gives each
     * test a new instance, so the list starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Background tasks run at once on the calling thread, so folder listings are done before
        // the looper goes idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AlertDialog shown() {
        // Runs the posted main-thread work first, so the dialog asked for is the latest one shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void typeAndConfirm(String name) {
        AlertDialog prompt = shown();
        ((EditText) prompt.findViewById(Resources.Ids.text1)).setText(name);
        // The looper is idled again after the click, so the dialog's reaction has run before the
        // test checks the result.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FileChooser.SelectionCallback recorder() {
        return new FileChooser.SelectionCallback() {
            public void onError(Exception e) { events.add("error " + e.getMessage()); }
            public void onSelected(StorageItem item) { events.add("folder " + item.getPath()); }
            public void onSelectedWithName(StorageItem item, String name) { events.add("saved " + item.getPath()); }
            public void onSelectedWithDialog(StorageItem item, DialogInterface dialog) { events.add("opened " + item.getPath()); }
        };
    }

    @Test
    public void browsesMakesAFolderAndSavesAFileWithAName() throws Exception {
        File root = tmp.newFolder("sdcard");
        new File(root, "Download").mkdir();
        // The default name is written into the saved file as its content; the test reads it back
        // below.
        new FileChooser(activity).setRootPath(root.getPath()).setDefaultName("[a.b, c.d]")
                .setCallback(recorder()).show();

        AlertDialog chooser = shown();
        ListView rows = chooser.getListView();
        // The ".." row comes first even at the root, with the folders after it.
        assertEquals("..", ((FileItem) rows.getAdapter().getItem(0)).getDisplayName());
        assertEquals("Download", ((FileItem) rows.getAdapter().getItem(1)).getDisplayName());

        // The neutral button opens the folder-name prompt.
        chooser.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        typeAndConfirm("Backups");
        assertTrue(new File(root, "Backups").isDirectory());

        // The positive button of the chooser opens the file-name prompt.
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        typeAndConfirm("apps.slist");
        assertEquals("[a.b, c.d]", new String(Files.readAllBytes(new File(root, "Backups/apps.slist").toPath()), StandardCharsets.UTF_8));
        // Selecting the new folder is reported before saving the named file.
        assertEquals("[folder " + root.getPath() + "/Backups, saved " + root.getPath() + "/Backups/apps.slist]", events.toString());
    }

    @Test
    public void aFolderUnderTheRootStepsUpToIt() throws Exception {
        new FileChooser(activity).setRootPath("/tmp").setCallback(recorder()).show();
        // "/tmp" has a parent, so the first row is the ".." entry.
        assertEquals("..", ((FileItem) shown().getListView().getAdapter().getItem(0)).getDisplayName());
    }

    @Test
    public void anEmptyFolderNameIsRefused() throws Exception {
        File root = tmp.newFolder("sdcard");
        new FileChooser(activity).setRootPath(root.getPath()).setCallback(recorder()).show();
        shown().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        typeAndConfirm("");
        // The empty name reaches onError, and no other event is recorded.
        assertEquals("[error Enter a folder name]", events.toString());
    }
}
