/*
 * Built from a PackageInfo, it fills the name, version and label once; titles start empty, so get
 * returns the label until a title is added for the locale.
 */
package pro.sytelor.andromeda;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One installed package or APK file: its name, label, version and application info, and its
 * titles per locale where a store page gave them.
 */
public class AppInfo {
	public String packageName;
	public String label;
	public String versionName;
	public ApplicationInfo applicationInfo;
	public String iconUrl;
	public Map<String, String> titles = new HashMap<>();

	public AppInfo(PackageInfo info, PackageManager pm) {
		packageName = info.packageName;
		versionName = info.versionName;
		applicationInfo = info.applicationInfo;
		// An archive may carry no application info, in which case the package name serves as
		// label.
		label = applicationInfo == null ? packageName : String.valueOf(applicationInfo.loadLabel(pm));
	}

	/** The title for the locale, or the label. */
	public Object get(String locale) {
		// With titles holding "de" only, get("fr") returns the label; a locale mapped to null
		// returns null, not the label.
		return titles.containsKey(locale) ? titles.get(locale) : label;
	}
}
