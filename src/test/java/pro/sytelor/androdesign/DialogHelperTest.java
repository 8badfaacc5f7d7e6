/*
 * Drives DialogHelper's check-list and single-choice dialogs through their views and buttons,
 * recording what the listeners receive in the shared events list. Rows and buttons are clicked
 * directly, so callbacks run synchronously and the recorded order is the click order.
 */
package pro.sytelor.androdesign;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.sytelor.androdesign.widget.ItemConfig;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * One set-up activity hosts every dialog of a test; JUnit makes a new test instance per test,
     * so events starts empty each time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void checkListReturnsTheCheckedRows() {
        // The test treats setShowTitle(true) as a row's checked state: en and fr start checked and
        // de starts unchecked.
        List<ItemConfig> languages = Arrays.asList(new ItemConfig().setValues("en").setShowTitle(true),
                new ItemConfig().setValues("de"), new ItemConfig().setValues("fr").setShowTitle(true));
        AlertDialog dialog = DialogHelper.showCheckListDialog(activity, 0, "Languages", AppResources.LayoutIds.dialog,
                AppResources.LayoutIds.dialog_list_checkbox, languages, new DialogHelper.MultiChoiceListener() {
                    public View onBindView(AlertDialog.Builder builder, View layout) { return layout; }
                    public void onItemClick(DialogInterface d, ItemConfig item) {}
                    public void onPositive(AlertDialog d, List<ItemConfig> items) { events.add(items.toString()); }
                    public void onNegative(AlertDialog d, List<ItemConfig> items) {}
                }, android.R.string.ok, android.R.string.cancel);
        // Builds the de row's view from the dialog's own adapter; clicking its linear_layout
        // checks de.
        View de = dialog.getListView().getAdapter().getView(1, null, dialog.getListView());
        de.findViewById(AppResources.ResourceIds.linear_layout).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive listener gets the rows already checked first, then de appended, giving [en,
        // fr, de].
        assertEquals("[[en, fr, de]]", events.toString());
    }

    /**
     * Opens a three-row choice dialog with the given row preselected; each button logs the index
     * its listener receives.
     */
    private AlertDialog choice(int checked) {
        return DialogHelper.showChoiceDialog(activity, 0, "Backup", AppResources.LayoutIds.dialog,
                new String[] {"one", "two", "three"}, checked, new DialogHelper.ChoiceListener() {
                    public void onItemClick(DialogInterface d, int which) {}
                    public void onPositive(AlertDialog d, int which) { events.add("ok " + which); }
                    public void onNegative(AlertDialog d, int which) { events.add("cancel " + which); }
                }, android.R.string.ok, android.R.string.cancel);
    }

    @Test
    public void choiceButtonsGetThisDialogsChoice() {
        AlertDialog first = choice(1);
        // Clicking row 2 moves the first dialog's choice from 1 to 2.
        first.getListView().performItemClick(null, 2, 2);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second dialog must report its own preselected 0 on cancel, not the 2 chosen in the
        // first one.
        choice(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("[ok 2, cancel 0]", events.toString());
    }
}
