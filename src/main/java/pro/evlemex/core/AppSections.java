/*
 * Holds one nested enum whose eight constants name sections of the app.
 */
package pro.evlemex.core;

public class AppSections {
    public enum Section {
        MARKED, OWN_APPS, PLAY_SUPPORT, BACKUPS,
        AUTOUPDATE_REPOS_APPS_LIST, AUTOUPDATE_REPOS_APPS, BACKUPS_CLOUDS, HIDEAPPS
    }
}
