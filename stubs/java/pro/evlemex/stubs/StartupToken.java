package pro.evlemex.stubs;

import android.content.Context;

/**
 * Stand-in for the start-up token request of the app's service, which cannot be had here: it
 * asks nothing.
 */
public class StartupToken {
    public static void request(Context context) {
    }
}
