/*
 * Static helpers shared by the screen tests. phone() resets AsyncTask, the console text, the
 * PM_STATE folder and two settings before a test. install() puts an app's files on disk and
 * registers it, and serve and Ftp start servers on the loopback address. The remaining helpers
 * find the open dialog, popup or list and click it or read it, idling the main looper after each
 * action so the next call sees the settled screen. dialog() is the anchor for button, pick and
 * dialogText, so these act on the newest dialog that is still open.
 */
package pro.evlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the screen tests share: driving lists, dialogs and popups as a finger would, and a web server. */
public final class Screens {
    private Screens() {}

    /**
     * Runs everything posted to the main looper. The helpers below call it after each click, so
     * dialogs and activities opened by the click exist before the next lookup.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone the screens run on: tasks run at once, the pm stand-in starts with nothing recorded,
     * the licence is accepted and root is granted.
     */
    public static void phone() {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process: the console's text, kept in a static field the sandbox keeps between tests, starts empty.
        pro.evlemex.activity.InstallActivity.message = "";
        // listFiles returns null when the folder does not exist yet, so an absent state folder is
        // treated as empty.
        java.io.File[] state = new java.io.File(System.getenv("PM_STATE")).listFiles();
        for (java.io.File file : state == null ? new java.io.File[0] : state)
            file.delete();
        pro.sytelor.andromeda.CachedPreferences settings = new pro.sytelor.andromeda.CachedPreferences(RuntimeEnvironment.getApplication(), "settings");
        settings.save("eula_accepted", true);
        settings.save("root", true);
    }

    /**
     * An app installed on the phone, version 1.0 updated now: its APK and its data folder (with
     * notes.txt) go into the folder, and the pm stand-in lists it.
     */
    public static android.content.pm.PackageInfo install(java.io.File folder, String pkg, String label, boolean system) throws IOException {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        // The clock at install time, so apps installed later in a test have a later update time.
        info.lastUpdateTime = System.currentTimeMillis();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
        // The APK file holds a line of text rather than an archive; its absolute path becomes
        // sourceDir.
        java.io.File apk = new java.io.File(folder, pkg + ".apk");
        Files.write(apk.toPath(), ("apk of " + pkg).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        java.io.File data = new java.io.File(folder, pkg);
        data.mkdirs();
        Files.write(new java.io.File(data, "notes.txt").toPath(), ("data of " + pkg).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        info.applicationInfo.dataDir = data.getAbsolutePath();
        // Registered in the shadow package manager and also appended to the "installed" list in
        // PM_STATE, with the folder created first. Each call adds one line, so a package installed
        // twice is listed twice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Files.createDirectories(java.nio.file.Paths.get(System.getenv("PM_STATE")));
        Files.write(java.nio.file.Paths.get(System.getenv("PM_STATE"), "installed"), (pkg + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        return info;
    }

    /** A web server on this machine that serves the folder's files, and answers 404 for the rest. */
    public static HttpServer serve(Path root) throws IOException {
        // Port 0 lets the system choose a free port; the chosen one can be read from the returned
        // server's address.
        return serve(root, 0);
    }

    /** The same on the given port. */
    public static HttpServer serve(Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped so the path resolves under root: "/docs/a.txt" becomes
            // root/docs/a.txt. After normalizing, a 404 goes to any path that leaves root, such as
            // "/../x", and to any path naming a folder, including "/" itself.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 tells HttpServer there is no body. It is used both for 404 and for
            // HEAD, which still answers 200 when the file exists.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
            if (body != null && !exchange.getRequestMethod().equals("HEAD"))
                exchange.getResponseBody().write(body);
            // Each exchange is closed after writing. The server keeps running until the caller
            // stops it.
            exchange.close();
        });
        server.start();
        return server;
    }

    /** An FTP server on this machine for the user ann (password "secret"), keeping files in the folder. */
    public static final class Ftp {
        public final org.apache.ftpserver.FtpServer server;
        public final int port;

        public Ftp(java.io.File remote) throws Exception {
            org.apache.ftpserver.FtpServerFactory factory = new org.apache.ftpserver.FtpServerFactory();
            org.apache.ftpserver.listener.ListenerFactory listener = new org.apache.ftpserver.listener.ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            // Port 0 again: the listener binds a free port, which is read back into port after the
            // server starts.
            listener.setPort(0);
            factory.addListener("default", listener.createListener());
            org.apache.ftpserver.usermanager.impl.BaseUser user = new org.apache.ftpserver.usermanager.impl.BaseUser();
            user.setName("ann");
            user.setPassword("secret");
            user.setHomeDirectory(remote.getPath());
            // WritePermission lets ann create and change files in the home folder, not only read
            // them.
            user.setAuthorities(java.util.Collections.singletonList(new org.apache.ftpserver.usermanager.impl.WritePermission()));
            factory.getUserManager().save(user);
            server = factory.createServer();
            server.start();
            port = factory.getListeners().get("default").getPort();
        }

        /** The storage entry a repository keeps for this server, encrypted as the form keeps it. */
        public org.json.JSONArray entry() throws Exception {
            // The server's settings are listed in order: type, loopback host, port, user,
            // password, root path "/", and 5, the value storage() types into the timeout field.
            // The list is turned into a JSON string, encrypted with the app's Crypto and wrapped
            // in a one-element array.
            return new org.json.JSONArray().put(pro.sytelor.andromeda.Crypto.encrypt(new org.json.JSONArray().put("ftp")
                    .put("127.0.0.1").put(port).put("ann").put("secret").put("/").put(5).toString()));
        }
    }

    /** A server storage of the kind ("FTP", "SFTP") typed into the settings' Storage form for ann, then saved. */
    public static void storage(String kind, int port) {
        // Each call builds a fresh SettingsActivity. The order of steps matters because each one
        // acts on the dialog the previous step opened: the Storage row opens a list of kinds,
        // picking a kind opens the form, and the positive button closes the form before the
        // floating button saves.
        pro.evlemex.activity.SettingsActivity screen = Robolectric.buildActivity(pro.evlemex.activity.SettingsActivity.class).setup().get();
        idle();
        row(rows(screen.findViewById(R.id.backups_recycler_view), R.id.backups_recycler_view), "Storage").performClick();
        idle();
        pick(kind);
        // Host, port, user, password and timeout are listed in the same order as the fields, so
        // each text is paired with its field by index.
        String[] typed = {"127.0.0.1", String.valueOf(port), "ann", "secret", "5"};
        int[] fields = {R.id.ftp_server_text, R.id.ftp_port_text, R.id.ftp_username_text, R.id.ftp_password_text, R.id.ftp_timeout_text};
        for (int i = 0; i < fields.length; i++)
            ((TextView) dialog().findViewById(fields[i])).setText(typed[i]);
        button(android.content.DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.fab).performClick();
        idle();
    }

    /** Starts the activity that the given one asked for. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Only the most recent start request is taken. A missing request, or one for another
        // class, fails with the intent in the message.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + next);
        T started = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return started;
    }

    /** The dialog shown last that is still open. */
    public static Dialog dialog() {
        // Walks the shown dialogs from newest to oldest, so a newer dialog that was dismissed does
        // not hide an older one that is still open. Returns null when no dialog is open.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing())
                return shown.get(i);
        return null;
    }

    /**
     * Joins the texts of every visible, non-empty TextView under the view, depth first, each
     * followed by '|'. For example, a row showing "Camera" and "3 items" gives "Camera|3 items|".
     */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    public static String dialogText() {
        return text(dialog().getWindow().getDecorView());
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so hidden rows and unused parts of a
        // dialog are left out.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Presses one of the buttons of the newest open AlertDialog, such as
     * DialogInterface.BUTTON_POSITIVE, then lets the result settle.
     */
    public static void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Picks the row of the dialog's list that starts with the text. */
    public static void pick(String text) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh by the adapter with no view to reuse, so rows below the
            // visible part are found too. The first row whose joined text starts with the given
            // text is clicked, with its position also passed as its id.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).startsWith(text)) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + dialogText());
    }

    /** Picks the item of the popup menu shown last. */
    public static void popup(String title) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // A PopupMenu that is showing is handled through its click listener after being dismissed,
        // with titles matched exactly; every item with that title is passed on. Otherwise the
        // content of the latest popup window is taken as a list, laid out at 600 by 900 so its
        // rows exist, and matched by prefix.
        if (menu != null && shadowOf(menu).isShowing()) {
            for (int i = 0; i < menu.getMenu().size(); i++)
                if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                    menu.dismiss();
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                }
            idle();
            return;
        }
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.measure(0, 0);
        items.layout(0, 0, 600, 900);
        for (int i = 0; i < items.getChildCount(); i++)
            if (text(items.getChildAt(i)).startsWith(title))
                items.performItemClick(items.getChildAt(i), i, i);
        idle();
    }

    /** The rows the list shows, laid out on a phone's screen. */
    public static List<View> rows(View root, int listId) {
        // measure(0, 0) passes UNSPECIFIED specs. Laying out on a 1080 by 1920 screen makes the
        // list create children only for the rows that fit, so rows further down are not returned.
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The titles of the rows, "+" marking a ticked check box. */
    public static String titles(List<View> rows) {
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
            TextView title = (TextView) row.findViewById(R.id.title);
            // Uses the title view's text when the row has one, otherwise the row's joined text. A
            // "+" is added only for a visible, ticked check box, and the list's toString gives,
            // for example, "[Camera+, Notes]".
            titles.add((title == null ? text(row) : title.getText().toString()) + (box != null && box.getVisibility() == View.VISIBLE && box.isChecked() ? "+" : ""));
        }
        return titles.toString();
    }

    public static View row(List<View> rows, String title) {
        // The title must match exactly. The assertion message lists the titles the rows do show.
        for (View row : rows)
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title))
                return row;
        throw new AssertionError("no row " + title + " in " + titles(rows));
    }
}
