/*
 * A linear layout manager that catches an IndexOutOfBoundsException thrown while laying out
 * children. It reports the exception through ErrorMessages using the stored context, so the
 * exception does not propagate out of the layout pass.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.util.AttributeSet;

import pro.sytelor.andromeda.ErrorMessages;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
  private Context context;

  public LinearLayoutManager(Context context) {
    super(context);
    this.context = context;
  }

  public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
    this.context = context;
  }

  public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.context = context;
  }

  @Override
  public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException exception) {
      // The empty string and "layout" are passed as given to ErrorMessages.report.
      ErrorMessages.report(context, exception, "", "layout");
    }
  }
}
