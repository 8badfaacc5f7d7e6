package pro.sytelor.androdesign;

/**
 * The files of the app's own state.
 */
public class AppCore {
    /** The list of repositories, in the app's private folder. */
    public static String configFile = "repos.json";
}
