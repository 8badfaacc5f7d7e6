/*
 * Runs a script of screen steps as a Robolectric test. run() prepares folders and the locale,
 * launches MainActivity, then calls apply(), settle() and print() for every script line.
 * Activities are kept in a stack next to their controllers. This lets settle() open what an
 * activity started, destroy the ones that finished and pass their results down, much as a phone's
 * back stack does. Views are found by text or by id name, in the open dialog if there is one, else
 * in the top activity. Unknown or failed steps print a line starting with "?" and the run goes on.
 */
package pro.evlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.evlemex.activity.MainActivity;

/**
 * The host of the start command: launches MainActivity as the launcher does, applies the steps of
 * the script given in -Dscript (one a line: "click <text>", "tap <view id name> [n]",
 * "menu <item id name>" (android:home for the up button), "type <view id name>[#n] <text>", "back", "png <file>", "app <package> <label> [system]", "copy <file> <folder>", "popup <text>", "search <text>", "serve <folder> <port>", "setting catalog|whatsnew|store <url>", "locale <language>") and prints after each step the activity on
 * top and the texts it shows. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = PhonePackages.class)
public class StartHost {
    /**
     * The activities open now, bottom first; top() is the last one. The stack is never emptied,
     * because settle() keeps the last activity even when it finishes.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * Maps an activity opened from a batch of start requests to the older requests of that batch,
     * oldest first, to be opened when that activity closes.
     */
    private final java.util.Map<Activity, List<Intent>> pending = new java.util.HashMap<>();
    /**
     * The controller each activity was built with, kept so the activity can be paused, stopped and
     * destroyed when it leaves the stack.
     */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();
    /**
     * The last toast text printed, so a toast is reported once rather than after every step.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        // AsyncTasks run on the calling thread, so work a step starts is done before settle()
        // idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The phone's system apps folder.
        pro.sytelor.andromeda.AppManager.systemAppDir = new java.io.File("target/phone/system/app").getAbsolutePath();
        new java.io.File(pro.sytelor.andromeda.AppManager.systemAppDir).mkdirs();
        // The phone's shared storage, at a path the scripts can walk to from "/".
        java.io.File sdcard = new java.io.File("/tmp/evlemex-phone/sdcard");
        // The storage folder is wiped and made again on every run, so files copied by an earlier
        // script are gone.
        pro.sytelor.util.FileUtils.deleteRecursive(sdcard);
        sdcard.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // The files in the PM_STATE folder are removed so no installs or uninstalls from a
        // previous run carry over. An absent folder gives null and is skipped.
        java.io.File[] phone = new java.io.File(System.getenv("PM_STATE")).listFiles();
        for (java.io.File file : phone == null ? new java.io.File[0] : phone) {
            file.delete();
        }
        // Without -Dscript there are no steps, and only MainActivity's first screen is printed.
        String script = System.getProperty("script", "");
        List<String> steps = script.equals("") ? new ArrayList<String>()
                : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        // A first pass applies every locale line before launch, so the last one wins; the main
        // loop skips them.
        for (String step : steps) {
            // "locale <language>": the phone's language, set before the app starts.
            if (step.startsWith("locale ")) {
                // The text after "locale " is used both as resource qualifiers and as the JVM's
                // default locale: "locale de" selects de resources and Locale("de").
                RuntimeEnvironment.setQualifiers(step.substring(7).trim());
                java.util.Locale.setDefault(new java.util.Locale(step.substring(7).trim()));
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() brings MainActivity to resumed, and settle() then follows any activity it starts
        // at once.
        start(Robolectric.buildActivity(MainActivity.class, launcher));
        settle();
        print("start");
        for (String step : steps) {
            if (step.trim().equals("") || step.startsWith("#") || step.startsWith("locale ")) {
                continue;
            }
            apply(step.trim());
            settle();
            print(step.trim());
        }
    }

    private void start(org.robolectric.android.controller.ActivityController<?> controller) {
        // setup() runs create, start, post-create, resume and visible in order, and the new
        // activity becomes the top.
        stack.add(controller.setup().get());
        controllers.put(controller.get(), controller);
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    private Activity open(Intent next) {
        // The started intent names its class. A name that cannot be loaded is printed, the current
        // top is returned unchanged, and the step carries on.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            start(Robolectric.buildActivity(type, next));
        } catch (ClassNotFoundException e) {
            System.out.println("? " + e);
        }
        return top();
    }

    private Dialog dialog() {
        return Screens.dialog();
    }

    private View screen() {
        // An open dialog takes precedence over the activity, so clicks, taps and screenshots act
        // on what covers the screen.
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * "android:home" looks up "home" in the android package, the id of the up button's menu item;
     * other names are looked up in the app's package. getIdentifier gives 0 for a name it does not
     * know.
     */
    private int id(String name) {
        // "android:home" names the platform's id.
        return name.startsWith("android:") ? top().getResources().getIdentifier(name.substring(8), "id", "android")
                : top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    private void apply(String step) throws Exception {
        // Splits into at most three parts, so the last part keeps its spaces: "type note_text
        // hello world" gives parts[2] "hello world".
        String[] parts = step.split(" ", 3);
        switch (parts[0]) {
            case "click":
                // Everything after "click " is the text to find, spaces included.
                click(screen(), step.substring(6));
                break;
            case "tap":
                // "tap <view id name> [n]": the n-th such view (from 1), as for a row's check box.
                List<View> views = new ArrayList<>();
                withId(screen(), id(parts[1]), views);
                // "tap check 2" clicks the second visible view with id check, counting depth
                // first. With too few such views, a line is printed and the screen is left as it
                // is.
                int nth = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
                if (views.size() < nth) {
                    System.out.println("? no " + parts[1] + " " + nth + " on the screen");
                } else if (views.get(nth - 1) instanceof com.github.clans.fab.FloatingActionMenu) {
                    // A floating menu opens as its button would open it.
                    ((com.github.clans.fab.FloatingActionMenu) views.get(nth - 1)).toggle(false);
                } else {
                    views.get(nth - 1).performClick();
                }
                break;
            case "menu":
                top().onOptionsItemSelected(new RoboMenuItem(id(parts[1])));
                break;
            case "type":
                // "type <view id name>[#n] <text>": into the n-th such field (from 1).
                List<View> fields = new ArrayList<>();
                // "type name#2 Ann" writes into the second field. With no text after the id name,
                // the field is cleared.
                withId(screen(), id(parts[1].split("#")[0]), fields);
                ((EditText) fields.get(parts[1].contains("#") ? Integer.parseInt(parts[1].split("#")[1]) - 1 : 0))
                        .setText(parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                // Back closes the open dialog first and reaches the activity only when no dialog
                // is open.
                if (dialog() != null) {
                    dialog().dismiss();
                } else {
                    top().onBackPressed();
                }
                break;
            case "app":
                // A package installed on the phone: "app <package> <label>", "system" at the end for a system app.
                String[] app = step.split(" ");
                java.io.File phone = new java.io.File("target/phone");
                phone.mkdirs();
                // The step is split on every space, so the label is a single word; "system" is
                // detected from the step's ending.
                PackageInfo info = Screens.install(phone, app[1], app[2], step.endsWith(" system"));
                // Installed now, so the newest apps come first in the list.
                info.firstInstallTime = info.lastUpdateTime;
                // Installed again, with firstInstallTime now set, through the top activity's
                // package manager.
                shadowOf(top().getPackageManager()).installPackage(info);
                break;
            case "search":
                // "search <text>": types into the search field of the screen's menu, built as the action bar builds it.
                android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(top());
                // A menu built off screen and filled by the activity's own onCreateOptionsMenu.
                // setQuery with false changes the search field's text without submitting it.
                // Because of the three-way split, only the first word after "search" is used.
                top().onCreateOptionsMenu(menu);
                ((android.support.v7.widget.SearchView) menu.findItem(id("search")).getActionView()).setQuery(parts.length > 1 ? parts[1] : "", false);
                break;
            case "popup":
                // "popup <text>": picks the item of the popup menu shown last.
                android.widget.PopupMenu shown = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
                // A PopupMenu that is showing is matched by exact title, dismissed, then given to
                // its listener. Otherwise the latest popup window is laid out at most 800 by 1600
                // and searched like a screen, exact text before prefix.
                if (shown != null && shadowOf(shown).isShowing()) {
                    for (int i = 0; i < shown.getMenu().size(); i++) {
                        if (shown.getMenu().getItem(i).getTitle().toString().equals(step.substring(6))) {
                            shown.dismiss();
                            shadowOf(shown).getOnMenuItemClickListener().onMenuItemClick(shown.getMenu().getItem(i));
                            break;
                        }
                    }
                    break;
                }
                View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
                click(list, step.substring(6));
                break;
            case "setting":
                // "setting catalog|whatsnew|store <url>": points a host the code names at another address.
                if (parts[1].equals("catalog")) {
                    // These fields are static, so the new address holds for the rest of the run.
                    // Any word other than catalog or whatsnew sets the store URL.
                    pro.evlemex.core.Constants.catalogHost = parts[2];
                } else if (parts[1].equals("whatsnew")) {
                    pro.evlemex.core.Constants.whatsNewUrl = parts[2];
                } else {
                    pro.sytelor.andromeda.AppManager.storeUrl = parts[2];
                }
                break;
            // The server is not kept, and nothing here stops it.
            case "serve":
                // "serve <folder> <port>": a web server on this machine that serves the folder's files.
                Screens.serve(Paths.get(parts[1]).toAbsolutePath(), Integer.parseInt(parts[2]));
                break;
            case "copy":
                // "copy <file> <folder>": a file put into a folder of the phone's storage.
                java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), parts[2]);
                // The folder is relative to the phone's storage root and is made if missing. The
                // file keeps its name and replaces one already there.
                folder.mkdirs();
                Files.copy(Paths.get(parts[1]), new java.io.File(folder, Paths.get(parts[1]).getFileName().toString()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                break;
            case "png":
                View view = screen();
                // A view that has not been laid out is 0 by 0 and createBitmap rejects zero sizes,
                // so the bitmap is at least 1 by 1. NATIVE graphics mode makes draw produce real
                // pixels, and PNG ignores the quality of 100.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(parts[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                // An unknown command is printed and skipped, and the script goes on.
                System.out.println("? unknown step: " + step);
        }
    }

    private void click(View screen, String text) {
        // Exact text anywhere on the screen is tried first, then text that starts with it.
        View view = find(screen, text, false);
        if (view == null) {
            view = find(screen, text, true);
        }
        // A row further down a list is scrolled to, as a finger would.
        List<View> lists = new ArrayList<>();
        lists(screen, lists);
        // Each list is walked position by position. At each position it is measured again at its
        // current size and laid out, so the row at that position becomes a child, and only exact
        // text is searched. Once one list yields the view, the remaining lists do no work.
        for (View list : lists) {
            int count = list instanceof AdapterView ? ((AdapterView<?>) list).getCount()
                    : ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount();
            for (int position = 0; view == null && position < count; position++) {
                if (list instanceof android.widget.AbsListView) {
                    ((android.widget.AbsListView) list).setSelection(position);
                } else {
                    ((android.support.v7.widget.RecyclerView) list).scrollToPosition(position);
                }
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                view = find(list, text, false);
            }
        }
        if (view == null) {
            System.out.println("? no \"" + text + "\" on the screen");
            return;
        }
        View row = view;
        // Climbs from the matched text to the nearest ancestor that is clickable or has a
        // listener, stopping at a direct child of an AdapterView. A title inside a list row
        // therefore ends at the row, which is clicked as an item of its list with its position and
        // id.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.hasOnClickListeners() && !row.isClickable()) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    /**
     * Collects visible AbsListViews, and RecyclerViews that have an adapter, and descends into
     * them too so nested lists are found. The adapter check matters because click() asks each
     * RecyclerView's adapter for its item count.
     */
    private static void lists(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.AbsListView || (view instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static void withId(View view, int id, List<View> found) {
        // Visibility is checked only on the view itself, so a visible view inside a hidden parent
        // is still collected.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The view showing the text, or with prefix set, a text that starts with it. */
    private static View find(View view, String text, boolean prefix) {
        // Searches depth first and the first match wins; hidden subtrees are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (prefix ? ((TextView) view).getText().toString().startsWith(text) : ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what is queued, starts the activities asked for and drops the finished ones. */
    private void settle() {
        // At most 20 rounds, each idling the looper, opening requested activities and closing
        // finished ones. It returns after the first round that changes nothing, so a chain of
        // activities that keep starting others stops after 20 rounds.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (Activity activity : new ArrayList<>(stack)) {
                // Robolectric hands the started intents back newest first; they go on the stack in
                // the order they were started, and like on a phone only the top one is made now.
                List<Intent> started = new ArrayList<>();
                // Implicit intents name no class to build, so they are printed with "->" and not
                // opened.
                for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
                    if (next.getComponent() != null) {
                        started.add(0, next);
                    } else {
                        System.out.println("-> " + next);
                    }
                }
                if (!started.isEmpty()) {
                    // With requests X then Y from one activity, started is [X, Y]: Y is opened now
                    // and X is remembered under Y.
                    Activity opened = open(started.get(started.size() - 1));
                    pending.put(opened, new ArrayList<>(started.subList(0, started.size() - 1)));
                    changed = true;
                }
            }
            for (Activity activity : new ArrayList<>(stack)) {
                // The last activity on the stack is kept even when finishing, so top() always has
                // something to return.
                if (activity.isFinishing() && stack.size() > 1) {
                    int at = stack.indexOf(activity);
                    stack.remove(activity);
                    controllers.remove(activity).pause().stop().destroy();
                    // Its result goes back to the screen below, as a phone hands it back.
                    if (at > 0 && shadowOf(activity).getResultIntent() != null) {
                        try {
                            // The finished activity's own intent goes back as the request. A
                            // failure while delivering the result is printed rather than ending
                            // the run.
                            shadowOf(stack.get(at - 1)).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                                    shadowOf(activity).getResultIntent());
                        } catch (RuntimeException e) {
                            System.out.println("? " + e);
                        }
                    }
                    // A screen started before the one that closed is made when it comes to the top.
                    List<Intent> below = pending.remove(activity);
                    if (below != null && !below.isEmpty()) {
                        // Continuing the example: when Y finishes, X is opened and takes over what
                        // is left of the list, here nothing.
                        Activity opened = open(below.remove(below.size() - 1));
                        pending.put(opened, below);
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void print(String step) {
        // Each block starts with the step, then the top activity's class and its texts. The
        // dialog's texts follow under "-- dialog" when one is open.
        StringBuilder out = new StringBuilder("\n## " + step + "\n== " + top().getClass().getSimpleName() + "\n");
        texts(top().getWindow().getDecorView(), out);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // getTextOfLatestToast keeps returning the last toast, so only a text that differs from
        // the one printed before is reported. The same message shown twice in a row therefore
        // appears once.
        if (toast != null && !toast.equals(lastToast)) {
            out.append("-- toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        if (dialog() != null) {
            out.append("-- dialog\n");
            texts(dialog().getWindow().getDecorView(), out);
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Check boxes and switches print "[x] " or "[ ] " before their own text, and fields print
        // their text in brackets, so typed text stands apart from labels. Every text ends its own
        // line.
        if (view instanceof android.widget.CompoundButton) {
            out.append(((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof EditText ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
