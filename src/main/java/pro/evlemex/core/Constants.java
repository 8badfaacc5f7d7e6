package pro.evlemex.core;

/**
 * Constants of the repositories.
 */
public class Constants {
    /** Packages that are never put into a repository: this app and the system's core. */
    public static final String[] IGNORED_PACKAGES = {"pro.evlemex", "android", "com.android.systemui"};
    /** The host that serves the catalog of repositories; a setting, so it can point at another machine. */
    public static String catalogHost = "https://catalog.example";
    /** The feed of the app's own new versions; a setting like catalogHost. */
    public static String whatsNewUrl = "https://android.appcatalog.example/whatsnew.json";
}
