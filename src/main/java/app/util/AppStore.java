/*
 * Builds store and web intents from a package name and starts them through IntentUtil, trying the
 * store app first and the web page second; status is only stored and returned.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the app store: listings, rating, sharing and the maker's other apps.
 */
public class AppStore {
    private static int status;

    public static void init(int status) {
        AppStore.status = status;
    }

    public static int getStatus() {
        return status;
    }

    /**
     * Opens the store app's page of the package, or the web page when no store app is there.
     */
    public static void openListing(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void rateApp(Activity activity) {
        openListing(activity, activity.getPackageName());
    }

    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is appended directly after text with no separator, so the text should end with
        // a space or a newline.
        intent.putExtra(Intent.EXTRA_TEXT, text + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        IntentUtil.startIntentSafely(activity, Intent.createChooser(intent, null));
    }

    public static void moreApps(Activity activity) {
        open(activity, "market://search?q=pub:midatec", "https://play.google.com/store/search?q=pub:midatec");
    }

    private static void open(Activity activity, String storeLink, String webLink) {
        // The web link is tried only when starting the store intent reports failure, for example
        // when no store app is installed.
        if (!IntentUtil.startIntentSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))) {
            IntentUtil.startIntentSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        }
    }
}
