/*
 * Checks that the custom TabLayout, bound to the custom ViewPager, takes its tabs from the
 * TabPagerAdapter titles and that selecting a tab moves the pager. It also checks that
 * setTabPosition(-1) makes the current page's fragment build its view again. Page counts view
 * builds in a static field, so the test compares counts before and after rather than absolute
 * numbers.
 */
package pro.sytelor.androdesign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.evlemex.R;
import pro.sytelor.androdesign.adapter.TabPagerAdapter;
import pro.sytelor.androdesign.widget.TabLayout;
import pro.sytelor.androdesign.widget.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Static, so every Page adds to one shared count; it is never reset, hence the
     * before-and-after comparison.
     */
    static int builds;

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            builds++;
            return new TextView(inflater.getContext());
        }
    }

    @Test
    public void tabsFollowThePagerAndAPageIsBuiltAnew() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_apps);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(activity, activity.getSupportFragmentManager());
        // A title given by resource id is resolved through the activity, so tab 0 reads "User
        // apps".
        adapter.addFragmentWithTitleRes(R.string.tab_apps_user, new Page());
        adapter.addTitledFragment("System", new Page());
        pager.setAdapter(adapter);
        TabLayout tabs = ((TabLayout) activity.findViewById(R.id.tab_layout)).bindViewPager(pager);
        // Idling the main looper runs the fragment transactions and tab setup posted during
        // binding.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, tabs.getTabCount());
        assertEquals("User apps", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        int before = builds;
        // Passing -1 rebuilds the current page: after idling, exactly one more onCreateView has
        // run.
        pager.setTabPosition(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, builds);

        TabPagerAdapter untitledFirst = new TabPagerAdapter(activity, activity.getSupportFragmentManager());
        // A page added without a title must not shift later titles, so "System" stays at index 1.
        untitledFirst.addFragment(new Page());
        untitledFirst.addTitledFragment("System", new Page());
        assertEquals("System", untitledFirst.getPageTitle(1));
    }
}
