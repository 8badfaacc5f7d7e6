package pro.evlemex.stubs;

import android.content.Context;

/**
 * Stand-in for the ad service, which cannot be had here: it shows no ads and only keeps the
 * state the app gives it.
 */
public class AdManager {
    public boolean paused;
    public boolean destroyed;

    public AdManager(Context context) {
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
