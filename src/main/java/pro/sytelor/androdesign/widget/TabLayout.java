/*
 * A design TabLayout kept in step with a ViewPager in both directions. bindViewPager builds one
 * tab per title from the pager's TabPagerAdapter and selects the tab for the current page. Swiping
 * to a page selects its tab, and selecting a tab moves the pager and notifies its adapter.
 * selectedPosition holds the index last set from either side.
 */
package pro.sytelor.androdesign.widget;

import android.content.Context;
import android.util.AttributeSet;

import pro.sytelor.androdesign.adapter.TabPagerAdapter;

public class TabLayout extends android.support.design.widget.TabLayout {
  TabPagerAdapter adapter;
  ViewPager viewPager;
  int selectedPosition = 0;

  public TabLayout(final Context context) {
    super(context);
  }

  public TabLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Each call appends another full set of tabs from the adapter's titles.
   */
  public TabLayout bindViewPager(final ViewPager viewPager) {
    this.viewPager = viewPager;
    adapter = viewPager.getAdapter();
    for (final String title : adapter.titles) {
      addTab(newTab().setText(title));
    }
    // getTabAt returns null when the pager's current item has no tab, so that case is skipped.
    final Tab tab = getTabAt(viewPager.getCurrentItem());
    if (tab != null) {
      tab.select();
    }

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(final int state) {

      }

      @Override
      public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(final int position) {
        // Selecting the tab here triggers onTabSelected, which already moves the pager without
        // animation and notifies the adapter. The setCurrentItem below then sets the same position
        // again.
        selectedPosition = position;
        final Tab tab = getTabAt(selectedPosition);
        if (tab != null) {
          tab.select();
        }
        viewPager.setCurrentItem(selectedPosition);
      }
    });

    addOnTabSelectedListener(new OnTabSelectedListener() {
      @Override
      public void onTabSelected(final Tab tab) {
        selectedPosition = tab.getPosition();
        // false jumps straight to the page without a smooth scroll.
        viewPager.setCurrentItem(selectedPosition, false);
        // Makes the pager's adapter refresh its pages after every tab selection.
        viewPager.getAdapter().notifyDataSetChanged();
      }

      @Override
      public void onTabUnselected(final Tab tab) {

      }

      @Override
      public void onTabReselected(final Tab tab) {

      }
    });
    return this;
  }
}
