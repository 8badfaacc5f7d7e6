/*
 * Builds the intent that starts ImagePickerActivity, gathering every option as an extra through
 * chained setters, and starts it for a result under REQUEST_CODE. The static isPicked and
 * getImages then read that result back from the returned intent.
 */
package com.nordenor.gallery;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the picker screen, where between a minimum and a maximum number of images are picked
 * from the device's folders, and reads its result: the picked images' paths.
 */
public class ImagePicker {
    /**
     * start sends this request code and isPicked matches it, so the result of another request made
     * by the same activity is not taken as the picker's.
     */
    static final int REQUEST_CODE = 3101;
    /**
     * ImagePickerActivity puts the picked paths under this key, and getImages reads them from it.
     */
    static final String EXTRA_IMAGES = "images";

    private final Activity activity;
    /**
     * Setters may be called in any order before start. A later call for the same key replaces the
     * earlier value.
     */
    private final Intent intent;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public ImagePicker setTitle(int titleRes) {
        intent.putExtra("title", titleRes);
        return this;
    }

    public ImagePicker setSubtitle(String subtitle) {
        intent.putExtra("subtitle", subtitle);
        return this;
    }

    /**
     * When min is never set, the picker reads 0, so Done is always accepted.
     */
    public ImagePicker setMin(int min) {
        intent.putExtra("min", min);
        return this;
    }

    /**
     * When max is never set, the picker reads Integer.MAX_VALUE, so there is no limit.
     */
    public ImagePicker setMax(int max) {
        intent.putExtra("max", max);
        return this;
    }

    /** The message shown when fewer than the minimum are picked. */
    public ImagePicker setMessage(String message) {
        intent.putExtra("message", message);
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The result is the picker's: images were picked. */
    public static boolean isPicked(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<String> getImages(Intent data) {
        List<String> images = data.getStringArrayListExtra(EXTRA_IMAGES);
        // An absent extra gives an empty list instead of null, so callers can iterate without a
        // check.
        return images == null ? new ArrayList<String>() : images;
    }
}
