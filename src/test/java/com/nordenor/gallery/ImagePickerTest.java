/*
 * Robolectric tests of the gallery picker. One starts ImagePicker from a host activity, drives the
 * started ImagePickerActivity by tapping grid cells and pressing done, then reads the picked paths
 * back from the result intent. The other binds two items, one after the other, into a single
 * GridListAdapter cell. Both replace the AsyncTask executor with a direct call, so background
 * loading is finished by the time the main looper is idled. tap lays the grid out before every
 * click so that the cell it looks up exists.
 */
package com.nordenor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import com.nordenor.dialog.FileItem;
import pro.sytelor.resources.ResourceIds;
import pro.sytelor.storage.StorageItem;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Lays the grid out tall enough (4000 pixels) for every cell of the test's few files to get a
     * view holder, then idles the main looper so posted binding has run. Without the layout,
     * findViewHolderForAdapterPosition returns null and the click fails.
     */
    private static void tap(ImagePickerActivity picker, int position) {
        RecyclerView grid = (RecyclerView) picker.findViewById(ResourceIds.IdRes.grid_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(ResourceIds.IdRes.grid_item).performClick();
    }

    @Test
    public void picksBetweenTheMinimumAndMaximumAndReturnsThePaths() throws Exception {
        // AsyncTasks now run on the calling thread, so the folder listing is done by the time the
        // activity's setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = Environment.getExternalStorageDirectory();
        // Four files with image names go into the external storage root, with a Camera folder
        // beside them.
        for (String name : Arrays.asList("a.png", "b.png", "c.png", "d.png"))
            Files.write(new File(root, name).toPath(), new byte[] {1, 2, 3});
        new File(root, "Camera").mkdirs();

        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new ImagePicker(host).setTitle(ResourceIds.StringRes.title_multi).setSubtitle("Notes")
                .setMin(3).setMax(3).setMessage("Select at least 3").start();
        // ImagePicker starts its activity for a result from the host. The intent recorded for that
        // start is the one the picker itself is built from, so the title, limits and message reach
        // it through that intent.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();

        // Two picks are fewer than the minimum of 3, so done shows the message as a toast and the
        // picker stays open.
        tap(picker, 1);
        tap(picker, 2);
        picker.onOptionsItemSelected(new RoboMenuItem(ResourceIds.IdRes.ip_action_done));
        assertEquals("Select at least 3", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Traced against the result expected below: tapping 3 makes three picks (1, 2, 3); 4 is
        // refused at the maximum of 3; 2 is unpicked; 4 then fits. That leaves 1, 3 and 4, which
        // come back as a.png, c.png and d.png in that order.
        tap(picker, 3);
        tap(picker, 4);
        tap(picker, 2);
        tap(picker, 4);
        picker.onOptionsItemSelected(new RoboMenuItem(ResourceIds.IdRes.ip_action_done));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(ImagePicker.isPicked(ImagePicker.REQUEST_CODE, shadowOf(picker).getResultCode(), result));
        List<String> images = ImagePicker.getImages(result);
        assertEquals(Arrays.asList(root + "/a.png", root + "/c.png", root + "/d.png"), images);
    }

    /**
     * A FileItem with no backing storage item, whose folder flag, name and icon are fixed;
     * createItem hands back the same object.
     */
    private static FileItem item(final boolean folder, final String name, final Drawable icon) {
        return new FileItem(null) {
            public FileItem createItem(StorageItem file) { return this; }
            public boolean isFolder() { return folder; }
            public Drawable getIcon() { return icon; }
            public Drawable getDefaultIcon() { return icon; }
            public String getDisplayName() { return name; }
        };
    }

    @Test
    public void aReusedGridCellShowsOnlyItsOwnItem() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One folder with a red icon and one file with no icon.
        GridListAdapter grid = new GridListAdapter(activity, ResourceIds.LayoutRes.item_image,
                Arrays.asList(item(true, "Camera", new ColorDrawable(Color.RED)), item(false, "a.png", null)), 150);
        // Binding position 0 with no view to reuse creates the cell, and the folder shows its
        // label.
        View cell = grid.getView(0, null, new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cell.findViewById(ResourceIds.IdRes.grid_item_label).getVisibility());

        // Position 1 is bound into that same cell, as a recycling list would do. The file's label
        // must be gone, and the folder's red icon must not stay on the image.
        grid.getView(1, cell, new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cell.findViewById(ResourceIds.IdRes.grid_item_label).getVisibility());
        assertEquals(null, ((ImageView) cell.findViewById(ResourceIds.IdRes.grid_item_image)).getDrawable());
    }
}
