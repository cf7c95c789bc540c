/*
 * Robolectric tests that drive the app from the home screen's cards into each cleaner. They check
 * the listings, subtitles and deletions on disk, and that the home summary card follows. setUp
 * gives each test fresh storage from newStorage, and scanMedia indexes the written files before
 * any scan starts. startHome must run first, because it stores the home controller that openCard,
 * homeCardShows and openCleaner reuse. waitUntil lets the background scans finish before each
 * check.
 */
package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filecleaner.appmanager.AppScanActivity;
import com.midatec.filecleaner.common.ScanningActivity;
import com.midatec.filecleaner.deepclean.DeepScanActivity;
import com.midatec.filecleaner.deepclean.SingleViewActivity;
import com.midatec.filecleaner.singleclean.CacheCleanerActivity;
import com.midatec.filecleaner.singleclean.EmptyFolderCleanerActivity;
import com.midatec.filecleaner.singleclean.MiscellaneousFilesCleanerActivity;
import com.midatec.filecleaner.startup.StartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1040dp")
public class CleanerTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = newStorage();
    }

    private ActivityController<StartUpActivity> home;

    private StartUpActivity startHome() {
        home = launchHome(new Intent(Intent.ACTION_MAIN), 9);
        RecyclerView cards = home.get().findViewById(R.id.recyclerView);
        // The ninth card is scrolled into view so its Deep Analyse text is laid out before the
        // test goes on.
        cards.scrollToPosition(8);
        waitUntil(() -> texts(cards).contains("Deep Analyse"));
        return home.get();
    }

    /**
     * Back on the home screen, the Deep Analyse card is read again and shows the summary.
     */
    private void homeCardShows(String summary) {
        // Stopping and restarting the home screen makes it read its cards again; the waits cover
        // the reload and the new summary text.
        home.pause().stop().restart().resume();
        RecyclerView cards = home.get().findViewById(R.id.recyclerView);
        waitUntil(() -> cards.getAdapter().getItemCount() == 9);
        cards.scrollToPosition(8);
        waitUntil(() -> texts(cards).contains(summary));
    }

    private void openCard(String title) {
        RecyclerView cards = home.get().findViewById(R.id.recyclerView);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Each card is scrolled into view first, because findViewHolderForAdapterPosition
            // returns null for a position that is not laid out.
            cards.scrollToPosition(i);
            waitUntil(() -> cards.getChildCount() > 0);
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            if (texts(card).contains(title)) {
                card.findViewById(R.id.clean_button).performClick();
                return;
            }
        }
        fail(title + " not shown");
    }

    private static String subtitle(AppCompatActivity activity) {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        // A missing subtitle reads as empty, so the contains and startsWith checks never meet
        // null.
        return subtitle == null ? "" : subtitle.toString();
    }

    /**
     * Opens a category of the scan that the home card starts and deletes the named file there.
     */
    private DeepScanActivity scanAndDelete(String card, String category, String name) {
        StartUpActivity start = startHome();
        openCard(card);
        DeepScanActivity scan = next(start, DeepScanActivity.class);
        // The scan is done once the subtitle shows its item count.
        waitUntil(() -> subtitle(scan).contains("item(s)"));
        click(scan.findViewById(R.id.recyclerView), category);
        // The intent is peeked, not taken, so it stays queued for next and can later carry the
        // result back.
        Intent opened = shadowOf(scan).peekNextStartedActivity();
        SingleViewActivity files = next(scan, SingleViewActivity.class);
        ExpandableListView list = files.findViewById(R.id.expandable_listview);
        waitUntil(() -> list.isShown() && texts(list).contains(name));
        click(list, name);
        shadowOf(files).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A subtitle starting with 0 shows that the deleted file also left this screen's count.
        waitUntil(() -> !texts(list).contains(name) && subtitle(files).startsWith("0"));
        files.onBackPressed();
        // Robolectric does not hand a finished activity's result to the one that started it, so
        // the result is delivered here with the intent peeked earlier.
        shadowOf(scan).receiveResult(opened, shadowOf(files).getResultCode(), null);
        return scan;
    }

    @Test
    public void largeFilesAreListedByCategoryAndDeleted() throws Exception {
        // Only the 10 MiB file is listed as large, so after it is deleted Videos shows zero and
        // the home summary keeps just small.mp4's 1000 bytes.
        File big = write(new File(storage, "Movies/big.mp4"), 10 * 1024 * 1024);
        write(new File(storage, "Movies/small.mp4"), 1000);
        scanMedia();
        DeepScanActivity scan = scanAndDelete("Large files", "Videos", "big.mp4");
        assertFalse(big.exists());
        RecyclerView rows = scan.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).get(texts(rows).indexOf("Videos") + 1).equals("0 item(s), 0 B"));
        homeCardShows("Totally 1 files holding 1.00 kB");
    }

    @Test
    public void deepAnalyseListsEveryNonEmptyFileByCategory() throws Exception {
        File photo = write(new File(storage, "DCIM/a.jpg"), 1000);
        write(new File(storage, "Documents/b.pdf"), 2000);
        write(new File(storage, "empty.txt"), 0);
        write(new File(storage, ".thumbs/c.jpg"), 10);
        write(new File(storage, "Android/data/d.jpg"), 10);
        scanMedia();
        DeepScanActivity scan = scanAndDelete("Deep Analyse", "Images", "a.jpg");
        // The home card was not reloaded, so it still shows the total from before the delete:
        // a.jpg, b.pdf and the empty file make 3 files of 1000 + 2000 + 0 bytes; the hidden and
        // Android files are not counted.
        assertTrue(texts(home.get().findViewById(R.id.recyclerView)).contains("Totally 3 files holding 3.00 kB"));
        assertFalse(photo.exists());
        assertEquals("Deep analyse", scan.getSupportActionBar().getTitle());
        RecyclerView rows = scan.findViewById(R.id.recyclerView);
        // Images now shows no items, while the Document row still holds b.pdf's 2000 bytes.
        waitUntil(() -> texts(rows).contains("0 item(s), 0 B"));
        List<String> shown = texts(rows);
        assertEquals("1 item(s), 2.00 kB", shown.get(shown.indexOf("Document") + 1));
    }

    @Test
    public void whatsAppAnalyseListsOnlyTheWhatsAppFolder() throws Exception {
        File voice = write(new File(storage, "WhatsApp/Media/Voice Notes/v.opus"), 3000);
        write(new File(storage, "Music/song.mp3"), 4000);
        scanMedia();
        // The voice note is listed under Records; song.mp3 lies outside the WhatsApp folder, so
        // Audios stays empty.
        DeepScanActivity scan = scanAndDelete("WhatsApp analyse", "Records", "v.opus");
        assertFalse(voice.exists());
        List<String> shown = texts(scan.findViewById(R.id.recyclerView));
        assertEquals("0 item(s), 0 B", shown.get(shown.indexOf("Audios") + 1));
    }

    private <T extends ScanningActivity> ActivityController<T> openCleaner(String card, Class<T> type) {
        // Files are indexed before the home screen starts, so its cards see what was written.
        scanMedia();
        startHome();
        openCard(card);
        ActivityController<T> cleaner = launch(home.get(), type);
        // A hidden loading view marks the cleaner's scan as done.
        waitUntil(() -> !cleaner.get().findViewById(R.id.loadingParent).isShown());
        return cleaner;
    }

    private static void deleteSelected(ScanningActivity cleaner) {
        shadowOf(cleaner).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void temporaryFilesAreListedWithTheirAppsAndDeleted() throws Exception {
        // The Notes app is installed so that its Android/data cache folder is listed under its
        // label, as "Notes cache".
        installApp("com.example.notes", "Notes", null, 0);
        File cache = write(new File(storage, "Android/data/com.example.notes/cache/c.tmp"), 5000).getParentFile();
        File thumbnails = write(new File(storage, "Pictures/.thumbnails/t.jpg"), 2000).getParentFile();
        new File(storage, "Temp").mkdirs();
        File temp = write(new File(storage, "Download/temp/x.tmp"), 1000).getParentFile();
        write(new File(storage, "Download/keep.txt"), 1000);

        CacheCleanerActivity cleaner = openCleaner("Temporary files", CacheCleanerActivity.class).get();
        // Three rows, Notes cache at 5000 bytes, .thumbnails at 2000 and Download/temp at 1000,
        // make 8.00 kB; Download/keep.txt is not listed.
        assertEquals("3 Apps, 8.00 kB", subtitle(cleaner));
        List<String> rows = texts(cleaner.findViewById(R.id.recyclerView));
        assertEquals("5.00 kB", rows.get(rows.indexOf("Notes cache") + 1));
        assertTrue(rows.contains(thumbnails.getPath()));

        shadowOf(cleaner).clickMenuItem(R.id.action_select_all);
        assertEquals("3 / 3, 8.00 kB", subtitle(cleaner));
        deleteSelected(cleaner);
        waitUntil(() -> subtitle(cleaner).equals("0 Apps, 0 B"));
        assertFalse(cache.exists());
        assertFalse(thumbnails.exists() || temp.exists());
        assertTrue(cleaner.findViewById(R.id.no_items).isShown());
        // The cache folders' files leave the media index with them.
        homeCardShows("Totally 1 files holding 1.00 kB");
    }

    @Test
    public void miscellaneousFilesAreListedLargestFirstAndDeleted() throws Exception {
        write(new File(storage, "Download/a.apk"), 3000);
        File other = write(new File(storage, "Download/b.xyz"), 5000);
        write(new File(storage, "Download/c.jpg"), 1000);

        MiscellaneousFilesCleanerActivity cleaner = openCleaner("Miscellaneous files", MiscellaneousFilesCleanerActivity.class).get();
        // a.apk at 3000 bytes and b.xyz at 5000 make the 8.00 kB; the image c.jpg is not counted
        // as miscellaneous.
        assertEquals("2 files, 8.00 kB", subtitle(cleaner));
        RecyclerView list = cleaner.findViewById(R.id.recyclerView);
        List<String> rows = texts(list);
        assertTrue(rows.indexOf("b.xyz") < rows.indexOf("a.apk"));
        assertFalse(rows.contains("c.jpg"));

        click(list, "b.xyz");
        // Selecting one row shows selected / total and the selected size.
        assertEquals("1 / 2, 5.00 kB", subtitle(cleaner));
        deleteSelected(cleaner);
        // a.apk remains: one file of 3000 bytes.
        waitUntil(() -> subtitle(cleaner).equals("1 files, 3.00 kB"));
        assertFalse(other.exists());
    }

    @Test
    public void emptyFoldersAreListedAndDeleted() throws Exception {
        File empty = new File(storage, "Old/Empty");
        empty.mkdirs();
        new File(storage, "Holder/.hidden").mkdirs();
        write(new File(storage, "Full/f.txt"), 10);

        // Only Old/Empty is listed: Full holds a file, and the empty hidden folder inside Holder
        // is not listed either.
        EmptyFolderCleanerActivity cleaner = openCleaner("Empty Folders", EmptyFolderCleanerActivity.class).get();
        // A folder holding only a hidden folder has an entry, so it is not empty.
        assertEquals("1 folders", subtitle(cleaner));
        assertTrue(texts(cleaner.findViewById(R.id.recyclerView)).contains(empty.getPath()));

        shadowOf(cleaner).clickMenuItem(R.id.action_select_all);
        deleteSelected(cleaner);
        // Old became empty when its only folder went.
        waitUntil(() -> !empty.exists() && texts(cleaner.findViewById(R.id.recyclerView)).contains("Old"));
    }

    @Test
    public void appsAreListedBySizeAndUninstalled() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : new String[]{"Big", "Small", "System"}) {
            // Each APK file's size becomes the app's size: 9000 bytes for Big and 1000 for the
            // others.
            String apk = write(new File(storage, name + ".apk"), name.equals("Big") ? 9000 : 1000).getPath();
            installApp("com.example." + name.toLowerCase(), name, apk, name.equals("System") ? ApplicationInfo.FLAG_SYSTEM : 0);
        }

        ActivityController<AppScanActivity> screen = openCleaner("Apps storage", AppScanActivity.class);
        AppScanActivity apps = screen.get();
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        List<String> rows = texts(list);
        assertEquals(rows.indexOf("Big") + 1, rows.indexOf("9.00 kB"));
        assertTrue(rows.indexOf("Big") < rows.indexOf("Small"));
        // The scan filters out the system-flagged app.
        assertFalse(rows.contains("System"));

        click(list, "Big");
        Intent uninstall = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.big", uninstall.getDataString());

        // With the package gone from the package manager, the rescan on resume must drop Big and
        // keep Small.
        packages.removePackage("com.example.big");
        // The uninstall screen is a dialog over this one, which is only paused and resumed.
        screen.pause().resume();
        waitUntil(() -> !apps.findViewById(R.id.loadingParent).isShown() && !texts(list).contains("Big"));
        assertTrue(texts(list).contains("Small"));
    }
}
