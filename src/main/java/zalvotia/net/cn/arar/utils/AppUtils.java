/*
 * Reads the app label and version name from the package data of the given context.
 */
package zalvotia.net.cn.arar.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用名称与版本
 */
public class AppUtils {
    public static String getAppName(Context context) {
        // Resolves labelRes as a string resource, so the label must be declared as a resource
        // reference.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives null rather than throwing.
            return null;
        }
    }
}
