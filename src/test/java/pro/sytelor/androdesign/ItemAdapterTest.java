/*
 * Exercises ItemAdapter and TextAdapter by creating and binding view holders by hand, without a
 * RecyclerView. ViewIds tell ItemAdapter which child views hold the title, subtitle and checkbox,
 * and checkbox clicks go to the ItemActionListener. The other constructors give a single loading
 * row or a message row. The events list records listener calls in the order they happen.
 */
package pro.sytelor.androdesign;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.evlemex.R;
import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.adapter.TextAdapter;
import pro.sytelor.androdesign.widget.ItemConfig;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Creates a holder under a throwaway parent and binds it to one row, as a RecyclerView would,
     * always with view type 0.
     */
    private ItemAdapter.ItemViewHolder bind(ItemAdapter adapter, int position) {
        ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void rowsShowTheirValuesAndReportTheCheckbox() {
        // ViewIds map the adapter's roles to ids in the list_settings layout, and the holder finds
        // its views through them.
        ItemAdapter.ViewIds ids = new ItemAdapter.ViewIds();
        ids.titleId = R.id.title;
        ids.subtitleId = R.id.descr;
        ids.checkBoxId = R.id.checkbox;
        // setValues fills slots 0 to 2; slot 1 is shown as the subtitle, and the listener logs
        // slot 2, "root".
        ItemConfig root = new ItemConfig().setValues("Root", "Use root rights", "root").setShowSubtitle(true);
        // A row replaced by a copy, as the lists do on select all, keeps its checkbox.
        ItemConfig copy = new ItemConfig(root).setShowTitle(true);
        ItemAdapter adapter = new ItemAdapter(ids, R.layout.list_settings, Arrays.asList(root, copy));
        adapter.setActionListener(new ItemAdapter.ItemActionListener() {
            public void onItemBound(ItemAdapter.ItemViewHolder h, ItemConfig item) {}
            public void onItemChecked(ItemConfig item) { events.add("checked " + item.valueAt(2)); }
            public void onItemClick(View v, ItemAdapter.ItemViewHolder h, ItemConfig item) {}
            public void onItemLongClick(View v, ItemAdapter.ItemViewHolder h, ItemConfig item) {}
            public void onItemUnchecked(ItemConfig item) { events.add("unchecked " + item.valueAt(2)); }
        });

        ItemAdapter.ItemViewHolder first = bind(adapter, 0);
        assertEquals("Use root rights", first.subtitleView.getText().toString());
        // The original row starts unchecked, so this click reports checked.
        first.checkBox.performClick();
        ItemAdapter.ItemViewHolder second = bind(adapter, 1);
        // The copy starts checked through setShowTitle(true) and shows its checkbox, so the next
        // click reports unchecked.
        assertEquals(View.VISIBLE, second.checkBox.getVisibility());
        second.checkBox.performClick();
        assertEquals("[checked root, unchecked root]", events.toString());
        // Unchecking the copy leaves the original's flag as the first click set it, so each row
        // object keeps its own state.
        assertEquals(true, root.showTitle);
    }

    @Test
    public void loadingAdapterShowsOneRow() {
        // The layout-only constructor gives exactly one row.
        assertEquals(1, new ItemAdapter(R.layout.content_loading).getItemCount());
        // The message constructor puts the exception's message into the view with id text.
        ItemAdapter message = new ItemAdapter(R.layout.content_empty, R.id.text, new Exception("No repositories"));
        assertEquals("No repositories", ((TextView) bind(message, 0).itemView.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void textRowsKeepTheirOwnTextView() {
        List<ItemConfig> items = Arrays.asList(new ItemConfig().setValues("Installed apps"));
        TextAdapter rows = new TextAdapter(activity, R.layout.list_main, R.id.title, items);
        // A second adapter is built with a different layout and text id. The first must still bind
        // into its own title view, so one adapter's settings do not carry over to another.
        new TextAdapter(activity, R.layout.content_empty, R.id.text, items);
        // createHolder and bindHolder are called directly in place of the RecyclerView path.
        TextAdapter.TextViewHolder holder = rows.createHolder(new FrameLayout(activity), 0);
        rows.bindHolder(holder, 0);
        assertEquals("Installed apps", holder.textView.getText().toString());
    }
}
