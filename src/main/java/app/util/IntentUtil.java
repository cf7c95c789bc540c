/*
 * Wraps package-manager lookups and activity starts for installed apps: reading an app's label,
 * opening its system settings page, and starting its uninstall. Starts go through
 * startIntentSafely, which returns false instead of throwing. openAppSettings also checks first
 * that some activity resolves its intent. A null context or package name skips the work in every
 * method.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * Utility class to handle system intents.
 */
public final class IntentUtil {

    /**
     * Returns the label of the given application.
     */
    public static final String getAppLabel(Context context, String packageName) {
        // Returns null when the context is null or the name is empty. It returns "" when the
        // lookup throws, for example for a package that isn't installed, or when the label is
        // empty.
        String label = null;

        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
            } catch (Exception ignored) {
            }

            if (TextUtils.isEmpty(label)) {
                label = "";
            }
        }

        return label;
    }

    /**
     * Opens the Settings page for the given package.
     */
    public static final boolean openAppSettings(Context context, String packageName) {
        boolean success = false;

        if (context != null && packageName != null) {
            String extra_pkg_name;
            // The extra key is read only in the pre-Gingerbread branch below, where Froyo uses
            // "pkg" and older versions use the longer key.
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                extra_pkg_name = "";
            }else{
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                    extra_pkg_name = "pkg";
                } else {
                    extra_pkg_name = "com.android.settings.ApplicationPkgName";
                }
            }


            int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                // From Honeycomb on, CLEAR_TASK together with NEW_TASK clears any existing task
                // before the settings page starts.
                flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
            }
            Intent intent = new Intent()
                    .setFlags(flags);

            // Show app in settings page
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                // From Gingerbread on, the public details action takes the target as data of the
                // form "package:<name>".
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null));
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                // Older versions name the settings component directly and pass the package as an
                // extra.
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(extra_pkg_name, packageName);
            }

            // Check if it can be handled by the system
            List<ResolveInfo> resolvedApps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolvedApps != null && !resolvedApps.isEmpty()) {
                success = startIntentSafely(context, intent);
            }
        }

        return success;
    }

    /**
     * Starts uninstall activity for the given package.
     */
    public static final void uninstallApp(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            // For example, "com.example.app" becomes "package:com.example.app".
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(packageURI);

            // The result is dropped, so the caller can't tell whether the uninstall screen opened.
            startIntentSafely(context, uninstallIntent);
        }
    }

    /**
     * Starts a new Intent and failing silently if something goes wrong.
     */
    public static final boolean startIntentSafely(Context context, Intent intent) {
        boolean success = false;

        if (context != null && intent != null) {
            try {
                // Any Exception, such as ActivityNotFoundException or SecurityException, is
                // swallowed and the method returns false.
                context.startActivity(intent);
                success = true;
            } catch (Exception ignored) {
            }
        }

        return success;
    }


}
