package pro.evlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.evlemex.activity.MainActivity;

/**
 * The host of the start command: launches MainActivity as the launcher does, applies the steps of
 * the script given in -Dscript (one a line: "click <text>", "tap <view id name>",
 * "menu <item id name>", "type <view id name> <text>", "back", "png <file>") and prints after each step the activity on
 * top and the texts it shows. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    private final List<Activity> stack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        stack.add(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
        settle();
        print("start");
        String script = System.getProperty("script", "");
        List<String> steps = script.equals("") ? new ArrayList<String>()
                : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String step : steps) {
            if (step.trim().equals("") || step.startsWith("#")) {
                continue;
            }
            apply(step.trim());
            settle();
            print(step.trim());
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View screen() {
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private int id(String name) {
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    private void apply(String step) throws Exception {
        String[] parts = step.split(" ", 3);
        switch (parts[0]) {
            case "click":
                click(step.substring(6));
                break;
            case "tap":
                screen().findViewById(id(parts[1])).performClick();
                break;
            case "menu":
                top().onOptionsItemSelected(new RoboMenuItem(id(parts[1])));
                break;
            case "type":
                ((EditText) screen().findViewById(id(parts[1]))).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                if (dialog() != null) {
                    dialog().dismiss();
                } else {
                    top().onBackPressed();
                }
                break;
            case "png":
                View view = screen();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(parts[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                System.out.println("? unknown step: " + step);
        }
    }

    private void click(String text) {
        View view = find(screen(), text);
        if (view == null) {
            System.out.println("? no \"" + text + "\" on the screen");
            return;
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.hasOnClickListeners()) {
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what is queued, starts the activities asked for and drops the finished ones. */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (Activity activity : new ArrayList<>(stack)) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                        stack.add(Robolectric.buildActivity(type, next).setup().get());
                    } catch (ClassNotFoundException e) {
                        System.out.println("? " + e);
                    }
                    changed = true;
                } else if (next != null) {
                    System.out.println("-> " + next);
                }
            }
            for (Activity activity : new ArrayList<>(stack)) {
                if (activity.isFinishing() && stack.size() > 1) {
                    stack.remove(activity);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void print(String step) {
        StringBuilder out = new StringBuilder("\n## " + step + "\n== " + top().getClass().getSimpleName() + "\n");
        texts(top().getWindow().getDecorView(), out);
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
