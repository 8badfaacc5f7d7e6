/*
 * A RecyclerView that tells a listener when a downward scroll has reached the bottom. Every
 * constructor registers the same internal scroll listener. onScrolled marks a downward movement,
 * and the next scroll-state change that finds no more room below fires onEndReached once, then
 * clears the mark.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
  /**
   * Set by any downward scroll and cleared when the end is reported. This keeps repeated state
   * changes at the bottom from notifying again without new downward movement.
   */
  private boolean scrolledDown = false;
  private OnEndReachedListener listener;

  public RecyclerView(final Context context) {
    super(context);
    initScrollListener();
  }

  public RecyclerView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initScrollListener();
  }

  public RecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initScrollListener();
  }

  private void initScrollListener() {
    addOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(android.support.v7.widget.RecyclerView view, int scrollState) {
        // notify once after a downward scroll can go no further
        if (scrolledDown) {
          // canScrollVertically(1) is false when the content cannot move further down, meaning the
          // bottom is reached.
          if (!view.canScrollVertically(1)) {
            scrolledDown = false;
            if (listener != null) {
              // The current scroll state is forwarded as given. The flag is cleared even when no
              // listener is set.
              listener.onEndReached(view, scrollState);
            }
          }
        }
      }

      @Override
      public void onScrolled(android.support.v7.widget.RecyclerView view, int dx, int dy) {
        final int scrolledHeight = 0;
        // A positive dy means the content moved down. Upward or zero scrolls leave the flag
        // unchanged.
        if (dy > scrolledHeight) {
          scrolledDown = true;
        }
      }
    });
  }

  public void setListener(OnEndReachedListener listener) {
    this.listener = listener;
  }

  public interface OnEndReachedListener {
    void onEndReached(View view, int state);
  }
}
