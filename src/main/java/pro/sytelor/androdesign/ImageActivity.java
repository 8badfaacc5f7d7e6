/*
 * Shows one or more images, named by url in the launching intent's extras, as swipeable pages of a
 * ViewPager. onCreate builds one ImageFragment page per url through TabPagerAdapter and then jumps
 * to a start page. Each fragment reads its url back from its arguments, fills a RecyclerView
 * adapter with a loading placeholder and starts an ImageLoadTask for that url. When the intent has
 * no extras at all, the pager gets no adapter.
 */
package pro.sytelor.androdesign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pro.sytelor.androdesign.adapter.ImageAdapter;
import pro.sytelor.androdesign.adapter.TabPagerAdapter;
import pro.sytelor.androdesign.AppResources.Drawables;
import pro.sytelor.androdesign.AppResources.LayoutIds;
import pro.sytelor.androdesign.AppResources.ResourceIds;
import pro.sytelor.andromeda.BitmapUtils;
import pro.sytelor.util.NumberUtils;

public class ImageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_full);
        Bundle extras = getIntent().getExtras();
        ViewPager pager = (ViewPager) findViewById(ResourceIds.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        // This fragment is never added to the adapter; it only serves as the receiver for the
        // instance method newInstance.
        ImageFragment imageFragment = new ImageFragment();
        if (extras != null) {
            String singleImage;
            List<String> imageList = extras.getStringArrayList("images");
            if (imageList != null) {
                // A list with entries gives one page per url, each titled by its url; an empty
                // list falls through to the single "image" extra like a missing list does.
                if (NumberUtils.size(imageList) > 0) {
                    for (String url : imageList) {
                        adapter.addTitledFragment(url, imageFragment.newInstance(url));
                    }
                } else {
                    singleImage = extras.getString("image");
                    adapter.addTitledFragment(singleImage, imageFragment.newInstance(singleImage));
                }
            } else {
                singleImage = extras.getString("image");
                adapter.addTitledFragment(singleImage, imageFragment.newInstance(singleImage));
            }
            pager.setAdapter(adapter);
            // Bundle.getInt returns 0 when "position" is absent, so the pager then opens on the
            // first page.
            pager.setCurrentItem(extras.getInt("position"));
        }
    }

    public static class ImageFragment extends Fragment {

        /**
         * The url goes into the arguments bundle under "url", the key onCreateView reads back, so
         * a fragment the system recreates still knows its image.
         */
        private ImageFragment newInstance(String url) {
            Bundle args = new Bundle();
            args.putString("url", url);
            ImageFragment fragment = new ImageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View rootView = inflater.inflate(LayoutIds.content_image, container, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter starts out holding a placeholder bitmap decoded from Drawables.loading.
            recyclerView.setAdapter(
                    new ImageAdapter(
                            getContext(), LayoutIds.list_image, ResourceIds.img_full,
                            BitmapUtils.decodeResource(getContext(), Drawables.loading)));
            // The task gets the same recycler view and the same layout and view ids as the
            // adapter, and runs with the url stored by newInstance.
            new ImageLoadTask(getContext(), recyclerView, LayoutIds.list_image, ResourceIds.img_full)
                    .execute(getArguments().getString("url"));
            return rootView;
        }
    }
}
