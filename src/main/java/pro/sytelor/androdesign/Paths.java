/*
 * Names of the backup folder and its index file on a storage.
 */
package pro.sytelor.androdesign;

/**
 * Where the backups lie on a storage: their folder and the index of them.
 */
public class Paths {
    public static String backupDir = "backups";
    public static String backupFile = "backups.json";
}
