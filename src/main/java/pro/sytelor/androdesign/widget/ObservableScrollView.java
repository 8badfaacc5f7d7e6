/*
 * A ScrollView that stores a listener for end-reached and scroll-change callbacks.
 */
package pro.sytelor.androdesign.widget;

import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

  private ScrollViewListener listener;

  public void setListener(final ScrollViewListener listener) {
    this.listener = listener;
  }

  protected ObservableScrollView() {
    super(null);
  }

  /**
   * Scroll callbacks carry the last and current positions and an upwards flag.
   */
  public interface ScrollViewListener {
    void onEndReached(ObservableScrollView view);

    void onScrollChanged(ObservableScrollView view, int lastPosition, int currentPosition, boolean upwards);
  }
}
