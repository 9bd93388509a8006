/*
 * Caches the installed package's versionName in a static field that init fills and getVersion
 * returns; before init runs, or when the package lookup fails, the version is the empty string.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed package's version, read once at start.
 */
public class BuildInfo {

    private static String version = "";

    public static void init(Context context) {
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
    }

    public static String getVersion() {
        return version;
    }
}
