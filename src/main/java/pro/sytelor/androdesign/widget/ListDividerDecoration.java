/*
 * Reserves space for and draws a list divider between RecyclerView items. The orientation picks
 * the style: vertical draws lines below each child, horizontal draws lines to the right, and any
 * other value draws both. getItemOffsets reserves the gap during layout, and onDrawOver paints the
 * divider into that gap after the children are drawn. The divider comes from the theme's
 * listDivider attribute unless setDivider replaces it.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

  private Drawable divider;
  private int orientation;
  private int left = 0;
  private int top = 0;
  private int right = 0;
  private int bottom = 0;

  public ListDividerDecoration(final Context context, final int orientation) {
    // Reads the theme's listDivider drawable. The TypedArray is recycled right after, as required
    // once its values are read.
    final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
    divider = a.getDrawable(0);
    a.recycle();
    // Compared against the support LinearLayoutManager constants that this package's subclass
    // inherits.
    this.orientation = orientation;
  }

  /**
   * Used by getItemOffsets and by drawBottomDividers. drawRightDividers ignores them.
   */
  public void setInsets(final int left, final int top, final int right, final int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public void setDivider(final Drawable divider) {
    this.divider = divider;
  }

  @Override
  public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
    // The divider size replaces the inset on the side where the divider is drawn. For example,
    // vertical with insets 16, 0, 16, 0 and a divider 2 high gives an offset rect of 16, 0, 16, 2,
    // so the bottom inset is never applied there.
    int left;
    int top;
    int right;
    int bottom;
    if (orientation == LinearLayoutManager.VERTICAL) {
      left = this.left;
      top = this.top;
      right = this.right;
      bottom = divider.getIntrinsicHeight();
    } else if (orientation == LinearLayoutManager.HORIZONTAL) {
      left = this.left;
      top = this.top;
      right = divider.getIntrinsicWidth();
      bottom = this.bottom;
    } else {
      left = this.left;
      top = this.top;
      right = divider.getIntrinsicWidth();
      bottom = divider.getIntrinsicHeight();
    }
    outRect.set(left, top, right, bottom);
  }

  @Override
  public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawBottomDividers(c, parent);
    } else if (orientation == LinearLayoutManager.HORIZONTAL) {
      drawRightDividers(c, parent);
    } else { // any other orientation draws both
      drawBottomDividers(c, parent);
      drawRightDividers(c, parent);
    }
  }

  private void drawBottomDividers(final Canvas canvas, final RecyclerView parent) {
    // Horizontal extent is the parent's content area trimmed by the left and right insets. For
    // example, width 400, padding 8 on each side and insets 16 give x from 24 to 376.
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    // Covers only the children currently attached, that is, the visible items.
    for (int i = 0; i < parent.getChildCount(); i++) {
      final View child = parent.getChildAt(i);

      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Fills the gap below the child's bottom margin: child bottom 100, margin 0 and divider 2
      // give bounds 100 to 102.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left + this.left, top, right - this.right, bottom);
      divider.draw(canvas);
    }
  }

  private void drawRightDividers(final Canvas canvas, final RecyclerView parent) {
    // Each line spans the parent's full padded height, with no insets applied.
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    for (int i = 0; i < parent.getChildCount(); i++) {
      final View child = parent.getChildAt(i);

      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Starts right after the child's right margin and is as wide as the divider. For example,
      // right edge 200, margin 4 and width 2 give x from 204 to 206.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();

      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
  }
}
