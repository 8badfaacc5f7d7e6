/*
 * A GridView that, while flagged as expanded, measures itself tall enough to lay out every row
 * instead of scrolling inside a bounded height. The flag is read on each measure pass. A listener
 * for expand, collapse and flip callbacks can be stored alongside it.
 */
package pro.sytelor.androdesign.widget;

import android.view.View;
import android.widget.GridView;

public class ExpandableGridView extends GridView {

  private boolean expanded;
  private ExpandListener listener;

  public boolean isExpanded() {
    return expanded;
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    if (isExpanded()) {
      // measure with a very large AT_MOST height so every row is laid out
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST));
      // Writing the measured height into the layout params makes the parent keep the full grid
      // height on later layouts.
      getLayoutParams().height = getMeasuredHeight();
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Only records the flag. The new height applies at the next measure pass.
   */
  public void setExpanded(final boolean expanded) {
    this.expanded = expanded;
  }

  public void setListener(final ExpandListener listener) {
    this.listener = listener;
  }

  protected ExpandableGridView() {
    super(null);
  }

  public interface ExpandListener {
    void onExpand(View view);

    void onCollapse(View view);

    void onFlippedVertical(View view, int childIndex);

    void onFlippedHorizontal(View view, int childIndex);
  }
}
