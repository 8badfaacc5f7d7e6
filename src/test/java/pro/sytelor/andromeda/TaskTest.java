/*
 * Runs Task backup and restore against an app whose data directory and APK live in a temporary
 * folder. Backup writes a zip holding the app's data under data/, the APK as the package name plus
 * .apk, and the contacts as contacts.json. Restore writes the data back and issues a package
 * install. Failures reach the Listener's onError instead of being thrown. App, file and listener
 * are set before backup or restore, and the first test reuses one Task for both.
 */
package pro.sytelor.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * TemporaryFolder gives each test fresh directories and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The contacts of the phone: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries on the phone URI get a data1 column holding the number; any other URI gets
            // display_name, so the contact and its number come from two separate queries.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", phones ? "data1" : "display_name"});
            cursor.addRow(new Object[] {1, phones ? "+100" : "Ann"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes to the provider are never made by these tests, so the changing methods do
         * nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads a whole file as UTF-8 text for comparison.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void backupArchivesDataApkAndContactsAndRestorePutsThemBack() throws Exception {
        // Registers the provider under the contacts authority and grants READ_CONTACTS, so the
        // backup can query it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        File dataDir = tmp.newFolder("data", "com.example.notes");
        new File(dataDir, "files").mkdirs();
        Files.write(new File(dataDir, "files/notes.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        File apk = tmp.newFile("base.apk");
        Files.write(apk.toPath(), "APK".getBytes(StandardCharsets.UTF_8));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.dataDir = dataDir.getPath();
        info.applicationInfo.sourceDir = apk.getPath();
        // The app's uid is set to that of the process running the test, the same user that owns
        // the files just created.
        info.applicationInfo.uid = (int) new com.sun.security.auth.module.UnixSystem().getUid();
        AppInfo app = new AppInfo(info, RuntimeEnvironment.getApplication().getPackageManager());

        final List<String> errors = new ArrayList<>();
        Task task = new Task(RuntimeEnvironment.getApplication(), "apps", "contacts");
        task.setApp(app);
        task.setFile(new File(tmp.getRoot(), "notes.zip"));
        task.setListener(new Task.Listener() {
            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
        // backup finishes before returning, since the zip is opened right after.
        task.backup();

        assertEquals(Collections.emptyList(), errors);
        try (ZipFile zip = new ZipFile(task.getFile())) {
            // Data paths stay relative to dataDir under data/, and the APK entry is named after
            // the package.
            assertEquals("first", new String(zip.getInputStream(zip.getEntry("data/files/notes.txt")).readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("APK", new String(zip.getInputStream(zip.getEntry("com.example.notes.apk")).readAllBytes(), StandardCharsets.UTF_8));
            // contacts.json holds two arrays: index 0 the contact rows with display_name, index 1
            // the phone rows with data1.
            JSONArray contacts = new JSONArray(new String(zip.getInputStream(zip.getEntry("contacts.json")).readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("Ann", contacts.getJSONArray(0).getJSONObject(0).getString("display_name"));
            assertEquals("+100", contacts.getJSONArray(1).getJSONObject(0).getString("data1"));
        }

        // Changing the file after backup shows that restore really rewrites it with the archived
        // "first".
        Files.write(new File(dataDir, "files/notes.txt").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        // Deleting the commands file in the PM_STATE directory means the check below sees only
        // what restore wrote.
        new File(System.getenv("PM_STATE"), "commands").delete();
        task.restore();
        task.close();

        assertEquals(Collections.emptyList(), errors);
        assertEquals("first", read(new File(dataDir, "files/notes.txt")));
        // Restore must have issued a pm install -r command, recorded in that file.
        assertTrue(read(new File(System.getenv("PM_STATE"), "commands")).contains("pm install -r "));
    }

    @Test
    public void anArchiveThatDoesNotReadIsReportedAsAnError() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.dataDir = tmp.newFolder("data").getPath();
        // A zip cut off inside its first entry.
        java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(whole)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("data/files/notes.txt"));
            // 4096 zero bytes make the entry's data long enough to be cut well before its end.
            zip.write(new byte[4096]);
        }
        File broken = tmp.newFile("notes.zip");
        // Keeping only the first 60 bytes leaves the entry's header and a fragment of its data,
        // with no central directory.
        Files.write(broken.toPath(), java.util.Arrays.copyOf(whole.toByteArray(), 60));

        final List<String> errors = new ArrayList<>();
        // This Task gets only the context and is used for restore alone.
        Task task = new Task(RuntimeEnvironment.getApplication());
        task.setApp(new AppInfo(info, RuntimeEnvironment.getApplication().getPackageManager()));
        task.setFile(broken);
        task.setListener(new Task.Listener() {
            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
        task.restore();
        // Exactly one error is reported, and restore returns instead of throwing.
        assertEquals(1, errors.size());
    }
}
