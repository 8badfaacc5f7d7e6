/*
 * Shows repositories in three tabs, side, own and catalog, each a fragment that inflates a list,
 * shows a loading item and starts a RepoLoadTask for its area. onCreate builds the pager and picks
 * the starting tab from an optional "area" extra. The static instance is set at the end of
 * onCreate and cleared in onDestroy, and each fragment reaches the activity's core through it.
 */
package pro.evlemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import pro.sytelor.androdesign.adapter.ItemAdapter;
import pro.sytelor.androdesign.adapter.TabPagerAdapter;
import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.TabLayout;
import pro.sytelor.androdesign.widget.ViewPager;
import pro.sytelor.util.ListUtils;
import pro.evlemex.R;
import pro.evlemex.repos.RepoLoadTask;

public class ReposActivity extends MainActivity {
    private static ReposActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        CustomToolbar toolbar = core.designHelper.getToolbar();
        toolbar.setTitle(R.string.main_repos_manage);
        toolbar.setDisplayHomeUp(true);

        // Used only as a factory: withArea returns a new fragment on each call, so the three tabs
        // are separate fragments and this one is never added.
        ReposTabFragment tabFragment = new ReposTabFragment();
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabPagerAdapter tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager());

        // An index in this array is a tab position: it matches the order of the three fragments
        // added below and the lookup of the "area" extra.
        String[] areas = {"side", "own", "catalog"};

        tabAdapter.addFragmentWithTitleRes(R.string.tab_repos_side, tabFragment.withArea(areas[0]));
        tabAdapter.addFragmentWithTitleRes(R.string.tab_repos_own, tabFragment.withArea(areas[1]));
        tabAdapter.addFragmentWithTitleRes(R.string.tab_repos_catalog, tabFragment.withArea(areas[2]));

        Bundle extras = getIntent().getExtras();
        int position = 0;
        String area = areas[position];

        viewPager.setAdapter(tabAdapter);

        // With extras, the position of the "area" value in areas selects the starting tab; without
        // extras the pager stays on position 0, "side".
        if (extras != null) {
            area = extras.getString("area", area);
            position = ListUtils.indexOf(area, areas);
            viewPager.setCurrentItem(position);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.bindViewPager(viewPager);
        // Set only after the pager is wired up; fragments read it in onCreateView.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (instance == this) instance = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();

        // Up navigation starts MainActivity; every item, handled or not, reports true.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            return true;
        }

        return true;
    }

    public static class ReposTabFragment extends Fragment {
        ReposTabFragment withArea(String area) {
            Bundle bundle = new Bundle();
            bundle.putString("area", area);

            ReposTabFragment tabFragment = new ReposTabFragment();
            tabFragment.setArguments(bundle);

            return tabFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Depends on ReposActivity.instance being set. The adapter starts with a single
            // loading layout, and RepoLoadTask receives that same instance, the area argument and
            // the inflated view.
            ReposActivity.instance.core.designHelper.applyTheme(getActivity());
            String area = getArguments().getString("area");
            View view = inflater.inflate(R.layout.content_repos, container, false);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setAdapter(new ItemAdapter(R.layout.content_loading));
            new RepoLoadTask(ReposActivity.instance, area, view).execute();

            return view;
        }
    }
}
