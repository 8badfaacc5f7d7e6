/*
 * Supplies a ViewPager with a growing list of fragments, each with an optional tab title. The add
 * methods append a fragment and its title together so both lists stay the same length. getItem and
 * getPageTitle then read the same index from each list.
 */
package pro.sytelor.androdesign.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pro.sytelor.util.NumberUtils;

/**
 * Fragments and titles are kept in parallel lists; getPageTitle(position) reads titles at the same index as
 * the fragment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both lists are public, so any direct edits must keep them equal in length or getPageTitle
     * will be misaligned or go out of range.
     */
    public List<String> titles = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragmentWithTitleRes(int resId, Fragment fragment) {
        addTitledFragment(context.getString(resId), fragment);
    }

    /** Adds the fragment with no title. */
    public void addFragment(Fragment fragment) {
        // A null title is still appended so later fragments keep their index alignment.
        // getPageTitle returns null for this page.
        titles.add(null);
        fragments.add(fragment);
    }



    public void addTitledFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list only.
        return NumberUtils.size(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
