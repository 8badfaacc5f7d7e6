package pro.evlemex.core;

/**
 * Constants of the repositories.
 */
public class Constants {
    /** Packages that are never put into a repository: this app and the system's core. */
    public static final String[] IGNORED_PACKAGES = {"pro.evlemex", "android", "com.android.systemui"};
}
