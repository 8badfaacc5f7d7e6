/*
 * Robolectric shadow of the package manager that reads two files in the folder named by PM_STATE.
 * "uninstalled" hides packages from lookups and listings. "apks" names archive files whose
 * packages are installed into the shadow the next time anything is looked up.
 */
package pro.evlemex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's package manager as its root pm command leaves it: a package that stubs/bin/pm
 * uninstalled (listed in $PM_STATE/uninstalled) is gone, one it installed from an APK file is there.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PhonePackages extends ShadowApplicationPackageManager {

    /**
     * A missing or unreadable file counts as empty, so a fresh state folder hides nothing and
     * installs nothing.
     */
    private static List<String> lines(String file) {
        try {
            return Files.readAllLines(Paths.get(System.getenv("PM_STATE"), file));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the file again on every call, so a package uninstalled between two lookups is hidden
     * from the second one.
     */
    private static boolean removed(String pkg) {
        return lines("uninstalled").contains(pkg);
    }

    /** The packages of the APK files that stubs/bin/pm installed are on the phone too. */
    private void installApks() {
        for (String apk : lines("apks")) {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apk, 0);
            if (info != null && !removed(info.packageName)) {
                info.applicationInfo.sourceDir = apk;
                installPackage(info);
            }
        }
        // The list is deleted once handled, so each APK is installed once. One whose package is
        // already listed as uninstalled is skipped and not tried again.
        new java.io.File(System.getenv("PM_STATE"), "apks").delete();
    }

    /**
     * Every lookup first applies the pending installs, then reports an uninstalled name with
     * NameNotFoundException before the super lookup runs.
     */
    private String present(String name) throws NameNotFoundException {
        installApks();
        if (removed(name)) {
            throw new NameNotFoundException(name);
        }
        return name;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String name, Object flags) throws NameNotFoundException {
        return super.getPackageInfo(present(name), flags);
    }

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String name, int flags) throws NameNotFoundException {
        return super.getPackageInfo(present(name), flags);
    }

    @Implementation
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        installApks();
        // Copied into a new list so the uninstalled packages can be removed without changing the
        // list the super method returned.
        List<PackageInfo> installed = new ArrayList<>(super.getInstalledPackages(flags));
        installed.removeIf(info -> removed(info.packageName));
        return installed;
    }
}
