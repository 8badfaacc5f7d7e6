/*
 * Shows the picker screen. onCreate reads the title and subtitle from the launching intent, puts a
 * GalleryView over the grid and opens the root folder through a LoginManager set up as folder
 * storage. Taps arrive through the GalleryListener callbacks: onItemClick either reopens the
 * gallery on a folder or toggles an image's path in the picked list, dimming its view, with the
 * max extra capping that list. Done checks the min extra before returning the list as the result,
 * and the home button returns a cancelled result.
 */
package com.nordenor.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.nordenor.dialog.FileItem;

import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.androdesign.widget.RecyclerView;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.resources.ResourceIds;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.storage.sftp.FolderStorage;

/**
 * The picker screen: the thumbnails of a device folder in a grid. A tap on a folder opens it, a
 * tap on an image picks it or puts it back, and Done returns the picked paths.
 */
public class ImagePickerActivity extends AppCompatActivity implements GalleryView.GalleryListener {
    /**
     * The paths in the order they were picked, returned as they stand. It can't hold duplicates,
     * because a second tap on an image removes its path.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    private GalleryView gallery;
    private LoginManager storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_images);
        Intent intent = getIntent();
        CustomToolbar toolbar = new CustomToolbar(this).bindToDecorView();
        // Without a title extra, the default string resource is shown.
        toolbar.setTitle(intent.getIntExtra("title", ResourceIds.StringRes.title_multi));
        if (intent.getStringExtra("subtitle") != null) {
            toolbar.setDescription(intent.getStringExtra("subtitle"));
        }
        toolbar.setDisplayHomeUp(true);
        gallery = new GalleryView(this).setListener(this);
        // The recycler must be set before open runs, because open reads its adapter.
        gallery.recyclerView = (RecyclerView) findViewById(ResourceIds.IdRes.grid_view);
        String root = IntentExtras.getRootPath();
        try {
            storage = new LoginManager(this);
            JSONObject settings = new JSONObject().put("folder", root);
            // The folder settings are keyed by the name FolderStorage reports, with the root path
            // as the folder. The root item is then built from that storage and opened.
            storage.setData(new FolderStorage().getName(), new JSONObject().put(new FolderStorage().getName(), settings));
            open(storage.buildPath(root).setChecked(true));
        } catch (JSONException | StorageException e) {
            // A failed set-up is only shown as a toast. The activity stays open with no folder
            // loaded.
            onLoadError(e);
        }
    }

    private void open(StorageItem folder) {
        // The previous folder's entries are cleared and the adapter is told at once, so the grid
        // drops them before the new folder is loaded.
        gallery.clear();
        if (gallery.recyclerView.getAdapter() != null) {
            gallery.recyclerView.getAdapter().notifyDataSetChanged();
        }
        gallery.load(new FolderItem(gallery, folder)).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.MiscRes.ip_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.IdRes.ip_action_done) {
            // With too few picked, the message extra is shown and the screen stays open. For
            // example, with min 2 and one image picked, Done only shows the toast.
            if (picked.size() < getIntent().getIntExtra("min", 0)) {
                Toast.makeText(this, getIntent().getStringExtra("message"), Toast.LENGTH_LONG).show();
            } else {
                // The picked list itself becomes the result, in tap order.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_IMAGES, picked));
                finish();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Up returns no list, and isPicked fails on RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View v, int position, FileItem selectedItem) {
        if (selectedItem.isFolder()) {
            open(selectedItem.file);
            return;
        }
        String path = selectedItem.file.getPath();
        // remove returns true only when the path was already picked, so a second tap unpicks the
        // image and restores full opacity.
        if (picked.remove(path)) {
            v.setAlpha(1f);
        } else if (picked.size() < getIntent().getIntExtra("max", Integer.MAX_VALUE)) {
            picked.add(path);
            v.setAlpha(0.4f);
        }
    }

    @Override
    public void onLoadMore(FileItem parent) {
    }

    @Override
    public void onLoadError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onIoError(Exception e) {
        // I/O errors are shown the same way as load errors, as a toast with the exception's
        // message.
        onLoadError(e);
    }
}
