/*
 * An AppCompatImageView that is always measured as a square, with its height equal to its width.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The height spec is ignored after the normal pass. For example, a measured width of 120 gives
    // 120 by 120.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
