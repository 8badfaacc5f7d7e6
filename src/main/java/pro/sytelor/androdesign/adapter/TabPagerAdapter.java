package pro.sytelor.androdesign.adapter;

import android.content.Context;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.ArrayList;
import java.util.List;

import pro.sytelor.util.NumberUtils;

/**
 * Fragments and titles are kept in parallel lists; b(position) reads titles at the same index as
 * the fragment.
 */
public class TabPagerAdapter extends s {
    public List<String> titles = new ArrayList<>();
    public List<i> fragments = new ArrayList<i>();
    private Context context;

    public TabPagerAdapter(Context context, n fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public i a(int position) {
        return fragments.get(position);
    }

    public void addFragmentWithTitleRes(int resId, i fragment) {
        // The title string is resolved through context once, when the fragment is added.
        addTitledFragment(context.getString(resId), fragment);
    }

    /**
     * Adds no title, so any titled fragment added later sits at a higher index in fragments than
     * its title does in titles.
     */
    public void addFragment(i fragment) {
        fragments.add(fragment);
    }



    public void addTitledFragment(String title, i fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public int b() {
        return NumberUtils.size(fragments);
    }

    @Override
    public CharSequence b(int position) {
        return titles.get(position);
    }
}
