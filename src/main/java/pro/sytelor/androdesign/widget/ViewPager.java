/*
 * A support ViewPager whose adapter is always read as a TabPagerAdapter, so setting any other
 * adapter makes getAdapter fail with ClassCastException.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import pro.sytelor.androdesign.adapter.TabPagerAdapter;

/**
 * A pager of tab pages whose page can be built anew, so that it loads again.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

  public ViewPager(final Context context) {
    super(context);
  }

  public ViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public TabPagerAdapter getAdapter() {
    return (TabPagerAdapter) super.getAdapter();
  }

  /**
   * Builds the page at the position anew; -1, the position of a tab strip without tabs, stands
   * for the page shown.
   */
  public void setTabPosition(final int position) {
    final Fragment page = getAdapter().getItem(position < 0 ? getCurrentItem() : position);
    // A page not yet added has no FragmentManager and is skipped; otherwise detaching and
    // attaching it in one transaction rebuilds its view, and commitAllowingStateLoss lets this run
    // after state was saved.
    if (page.getFragmentManager() != null) {
      page.getFragmentManager().beginTransaction().detach(page).attach(page).commitAllowingStateLoss();
    }
  }
}
