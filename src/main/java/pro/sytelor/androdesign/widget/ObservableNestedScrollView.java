/*
 * A NestedScrollView that stores a listener for end-reached and scroll-change callbacks.
 */
package pro.sytelor.androdesign.widget;

import android.support.v4.widget.NestedScrollView;

public class ObservableNestedScrollView extends NestedScrollView {

  private NestedScrollListener listener;

  public void setListener(final NestedScrollListener listener) {
    this.listener = listener;
  }

  protected ObservableNestedScrollView() {
    super(null);
  }

  /**
   * Callbacks receive the view, the previous and current scroll positions, and whether the
   * movement was upwards.
   */
  public interface NestedScrollListener {
    void onEndReached(ObservableNestedScrollView view);

    void onScrollChanged(ObservableNestedScrollView view, int lastPosition, int currentPosition, boolean upwards);
  }
}
