/*
 * Lays out real RecyclerViews over a fixed two-row adapter to check the custom GridLayoutManager's
 * column count and where ListDividerDecoration places its divider. Each test measures and lays out
 * the list before asserting, because the span count and child positions only exist after layout.
 */
package pro.sytelor.androdesign;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.sytelor.androdesign.widget.GridLayoutManager;
import pro.sytelor.androdesign.widget.ListDividerDecoration;

@RunWith(RobolectricTestRunner.class)
public class LayoutHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Two rows of 100 by 50 px. */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> rows() {
        // Rows are never filled with data; only their fixed size matters to the layout.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(row) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            public int getItemCount() { return 2; }
        };
    }

    @Test
    public void gridFitsAsManyColumnsAsTheWidthHolds() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The test expects width divided by column width, rounded down; for example, width 320
        // gives 106 px columns and 320 / 106 = 3.
        GridLayoutManager grid = new GridLayoutManager(activity).setColumnWidth(width / 3);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(grid);
        list.setAdapter(rows());
        // measure(0, 0) passes unspecified specs; layout then gives the actual width the column
        // count is worked out from.
        list.measure(0, 0);
        list.layout(0, 0, width, 800);
        assertEquals(3, grid.getSpanCount());
    }

    @Test
    public void dividerFillsTheGapBelowEachRow() {
        ShapeDrawable line = new ShapeDrawable();
        line.setIntrinsicHeight(2);
        ListDividerDecoration decoration = new ListDividerDecoration(activity, 1);
        decoration.setDivider(line);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(decoration);
        list.setAdapter(rows());
        // Exact specs fix the list at 100 by 400, so row positions are known.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 400);
        // A canvas without a bitmap is enough, since only the bounds set on the drawable are
        // checked.
        decoration.onDrawOver(new Canvas(), list, null);
        // With a 2 px gap below each row, row 0 sits at 0–50 and row 1 at 52–102. The drawable
        // keeps the bounds of the last divider drawn, 102 to 104, across the full 100 px width.
        assertEquals(new Rect(0, 102, 100, 104), line.getBounds());
    }
}
