package pro.evlemex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's package manager as its root pm command leaves it: a package that stubs/bin/pm
 * uninstalled (listed in $PM_STATE/uninstalled) is gone.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PhonePackages extends ShadowApplicationPackageManager {

    private static boolean removed(String pkg) {
        try {
            return Files.readAllLines(Paths.get(System.getenv("PM_STATE"), "uninstalled")).contains(pkg);
        } catch (IOException e) {
            return false;
        }
    }

    private static String present(String name) throws NameNotFoundException {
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
        List<PackageInfo> installed = new ArrayList<>(super.getInstalledPackages(flags));
        installed.removeIf(info -> removed(info.packageName));
        return installed;
    }
}
