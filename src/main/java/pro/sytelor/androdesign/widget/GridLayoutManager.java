/*
 * A grid layout manager whose span count is recomputed from a column width on every layout pass.
 * It keeps the context so DeviceUtils can turn the available width and the column width into a
 * span count, which means the count passed to the constructors only lasts until the first layout.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.util.AttributeSet;

import pro.sytelor.andromeda.DeviceUtils;

public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
  /**
   * Defaults to 150, in whatever unit DeviceUtils.getSpanCount expects.
   */
  private int columnWidth = 150;
  private Context context;

  public GridLayoutManager(Context context) {
    // Starts with one span; onLayoutChildren replaces it before anything is placed.
    this(context, 1);
  }

  public GridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
    this.context = context;
  }

  public GridLayoutManager(Context context, int spanCount, int orientation) {
    this(context, spanCount, orientation, false);
  }

  public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
    super(context, spanCount, orientation, reverseLayout);
    this.context = context;
  }

  public GridLayoutManager(Context context, int orientation, boolean reverseLayout) {
    this(context, 1, orientation, reverseLayout);
  }

  public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.context = context;
  }

  /**
   * Takes effect at the next layout pass, when onLayoutChildren recomputes the span count.
   */
  public GridLayoutManager setColumnWidth(int columnWidth) {
    this.columnWidth = columnWidth;
    return this;
  }

  @Override
  public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
    // span count follows the available width for the configured column width
    setSpanCount(DeviceUtils.getSpanCount(context, columnWidth));
    // Runs after setSpanCount, so this pass already uses the new count.
    super.onLayoutChildren(recycler, state);
  }
}
