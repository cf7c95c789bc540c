/*
 * Drives the home screen end to end under Robolectric on a tall 360dp-wide screen. It covers the
 * storage permission, the dashboard list, the exit dialog, the rating prompt, the drawer entries,
 * the ad-free purchase, interstitial counting and pick mode. setUp gives each test fresh storage
 * and the default shared preferences, and tearDown clears the purchase so it cannot leak into the
 * next test. Most tests launch the home screen with startHome and then check which intents it
 * started, read back through the Robolectric activity shadow.
 */
package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AdManager;
import app.util.ObjectStore;

import com.core.app.billing.BillingHelper;
import com.google.android.material.navigation.NavigationView;
import com.midatec.filecleaner.common.OurAppsActivity;
import com.midatec.filecleaner.deepclean.SingleViewActivity;
import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;
import com.midatec.filecleaner.startup.StartUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1040dp")
public class HomeTest {
    /**
     * Full permission names, denied and granted as a pair on the application shadow; the simulated
     * result in the first test lists them in the other order, WRITE then READ.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * A new folder from newStorage for every test; files written under it are what the home screen
     * counts and lists.
     */
    private File storage;
    /**
     * The application's default preferences, the same store the screens write their flags and
     * counters to, so tests read keys such as status and fullad_count directly.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        storage = newStorage();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resetting to null after every test keeps the purchase set in the ad-free test from
        // making later tests start already paid.
        BillingHelper.setPurchase(null);
    }

    /**
     * Launches the home screen from a plain MAIN intent, passing 9 to launchHome, and returns the
     * created activity.
     */
    private static StartUpActivity startHome() {
        return launchHome(new Intent(Intent.ACTION_MAIN), 9).get();
    }

    /**
     * Takes the next activity the given one started and returns its data URI as text, such as a
     * market details link; the intent is consumed, so a second call sees the following start.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void homeAsksForStorageThenShowsItsFiguresAndCards() throws Exception {
        // Two files of 1000 and 2000 bytes, indexed by scanMedia, give the summary card its 2
        // files and 3000 bytes, which formatFileSize shows as 3.00 kB.
        write(new File(storage, "DCIM/a.jpg"), 1000);
        write(new File(storage, "Download/b.zip"), 2000);
        scanMedia();
        // Denying both permissions before setup makes the screen request them with code 2909 and
        // leave the list without an adapter.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ, WRITE);
        StartUpActivity home = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertEquals(2909, shadowOf(home).getLastRequestedPermission().requestCode);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertNull(list.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE);
        // Zero in both result slots is PERMISSION_GRANTED, so calling the callback directly acts
        // as the user accepting both permissions.
        home.onRequestPermissionsResult(2909, new String[]{WRITE, READ}, new int[]{0, 0});
        // The adapter is only set after the grant and fills asynchronously, so the test polls
        // until all nine cards are there.
        waitUntil(() -> list.getAdapter().getItemCount() == 9);
        // One root: only the storage row, with used / total of the folder's volume.
        assertFalse(home.findViewById(R.id.phone_memory_relative_container).isShown());
        // Computed the same way as the screen's figure, from the total space of the volume that
        // holds the storage folder.
        String total = android.text.format.Formatter.formatFileSize(home, storage.getTotalSpace());
        assertTrue(texts(list).get(0).endsWith(" / " + total));
        // Scrolling to the last of the nine positions gets the summary card bound, since only
        // bound rows have text to read.
        list.scrollToPosition(8);
        waitUntil(() -> texts(list).contains("Totally 2 files holding 3.00 kB"));

        // Back does not finish the screen at once; it opens an exit dialog, and only that dialog's
        // exit button finishes the activity.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratingPromptComesOnTheFifthStart() {
        // Starts one to four each build a new home screen and show no alert, so the start count
        // must survive across activity instances.
        for (int i = 1; i < 5; i++) {
            startHome();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        StartUpActivity fifth = startHome();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fifth.getString(R.string.rating_string), shadowOf(prompt).getMessage().toString());
        // Accepting the prompt opens the app's store page and sets the status flag.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the activity started by the click is recorded before started
        // reads it.
        idle();
        assertEquals("market://details?id=com.midatec.filecleaner", started(fifth));
        assertTrue(prefs.getBoolean("status", false));
    }

    @Test
    public void drawerOpensAboutShareRateAndMoreApps() {
        StartUpActivity home = startHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The about item opens the list of other apps, and tapping its second row (position 1)
        // opens the store page of that app.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        OurAppsActivity about = next(home, OurAppsActivity.class);
        ListView apps = about.findViewById(R.id.other_notify_listview);
        assertTrue(texts(apps).contains("Duplicate file finder"));
        apps.performItemClick(apps.getChildAt(1), 1, 0);
        assertEquals("market://details?id=com.midatec.duplicate_finder", started(about));

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_share_app));
        // Share goes through a chooser, so the actual SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.midatec.filecleaner"));
        // More apps and rate us each start a market URI directly, with no chooser in between.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_more_apps));
        assertEquals("market://search?q=pub:midatec", started(home));
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_rate_us));
        assertEquals("market://details?id=com.midatec.filecleaner", started(home));
        // Rated: the prompt no longer comes.
        assertTrue(prefs.getBoolean("status", false));
    }

    @Test
    public void buyingAdFreeMakesNoPurchaseUntilTheStoreHasOne() {
        StartUpActivity home = startHome();
        // With no purchase set in BillingHelper, the buy button stores nothing, so ObjectStore
        // reads back an empty string, and no dialog appears.
        home.findViewById(R.id.buy_adfree_button).performClick();
        assertEquals("", ObjectStore.readString(home));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once a purchase of this product id is set, a new start restores it and ObjectStore holds
        // Success; the buy button then only reports the earlier purchase.
        BillingHelper.setPurchase("com.midatec.filescleaner.inapp");
        StartUpActivity restored = startHome();
        assertEquals("Success", ObjectStore.readString(restored));
        restored.findViewById(R.id.buy_adfree_button).performClick();
        assertEquals(restored.getString(R.string.you_have_already_purchased),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A later start finds the stored purchase and hides the button; a file screen opened
        // afterwards never writes fullad_count, so paid users are not counted for interstitials.
        StartUpActivity paid = startHome();
        assertFalse(paid.findViewById(R.id.buy_adfree_button).isShown());
        Robolectric.buildActivity(SingleViewActivity.class).setup();
        assertFalse(prefs.contains("fullad_count"));
    }

    @Test
    public void adsStandInShowsNoAdsAndEverySixthScreenIsCounted() {
        StartUpActivity home = startHome();
        // fullad_count reads as 1 when absent; after screen n it is n + 1 but never above 6, so
        // screens 1 to 4 give 2 to 5 and screens 5 and 6 both give 6.
        for (int screen = 1; screen <= 6; screen++) {
            SingleViewActivity shown = Robolectric.buildActivity(SingleViewActivity.class).setup().get();
            assertEquals(View.GONE, shown.findViewById(R.id.adView).getVisibility());
            assertEquals(Math.min(screen + 1, 6), prefs.getInt("fullad_count", 1));
        }
        // Due, but the stand-in never has one loaded: nothing shows, forced or not.
        assertFalse(AdManager.showInterstitialIfDue(home, prefs, true));
        // The failed show leaves the counter at 6; it is not reset.
        assertEquals(6, prefs.getInt("fullad_count", 1));
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit dialog's ad container gets no child view.
        assertEquals(0, ((android.view.ViewGroup) exit.findViewById(R.id.adContainer)).getChildCount());
    }

    @Test
    public void pickModeShowsOnlyTheStorageAndReturnsThePickedFile() throws Exception {
        File photo = write(new File(storage, "photo.jpg"), 100);
        // A GET_CONTENT request for any type puts the home screen in pick mode, where only the
        // storage row is offered.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        StartUpActivity home = launchHome(pick, 1).get();
        home.findViewById(R.id.sd_memory_relative_container).performClick();
        // Peeked, not taken, so that next can still consume the same intent, while this copy is
        // kept to route the result back.
        Intent browse = shadowOf(home).peekNextStartedActivity();
        FileViewerActivity files = next(home, FileViewerActivity.class);
        RecyclerView list = files.findViewById(R.id.list);
        waitUntil(() -> texts(list).contains("photo.jpg"));
        click(list, "photo.jpg");
        assertTrue(files.isFinishing());

        // Hands the browser's result code and intent back to the home screen as onActivityResult
        // would; the home screen then passes the picked file's URI on as its own OK result.
        shadowOf(home).receiveResult(browse, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(home).getResultIntent().getData());
    }
}
