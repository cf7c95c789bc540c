/*
 * Checks the duplicate finder end to end. setUp fills storage with files whose sizes and fill
 * bytes decide which ones are duplicates, indexes them, and waits until DuplicateScanActivity has
 * finished its scan. Each test opens a category with open, which clicks its row and launches
 * DuplicateFilesActivity from the intent that click started. The test then selects, deletes or
 * recreates on that screen. open keeps the started intent in opened, so a result can later be
 * handed back to the scan screen, which then counts again.
 */
package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;


import com.midatec.filecleaner.duplicatefiles.DuplicateFilesActivity;
import com.midatec.filecleaner.duplicatefiles.DuplicateScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen leaves room for every row, which checks relies on when it waits for as many
 * children as adapter items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1040dp")
public class DuplicateTest {
    private File storage;
    private DuplicateScanActivity scan;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        storage = newStorage();
        // a.jpg and its copy hold 4000 bytes of 1, and b.jpg and b2.jpg hold 5000 bytes of 3,
        // forming two groups. Together that is 4000 + 4000 + 5000 + 5000 = 18000 bytes, shown as
        // 18.00 kB.
        write(new File(storage, "Pictures/a.jpg"), 4000, (byte) 1);
        write(new File(storage, "Pictures/Copy/a.jpg"), 4000, (byte) 1);
        write(new File(storage, "Pictures/b.jpg"), 5000, (byte) 3);
        write(new File(storage, "Pictures/b2.jpg"), 5000, (byte) 3);
        // Equal sizes with other bytes are no duplicates.
        write(new File(storage, "Pictures/c1.jpg"), 6000, (byte) 4);
        write(new File(storage, "Pictures/c2.jpg"), 6000, (byte) 5);
        // Three equal text files of 3 × 3000 = 9000 bytes make a single group of three.
        for (String name : new String[]{"d1.txt", "d2.txt", "d3.txt"}) {
            write(new File(storage, "Docs/" + name), 3000, (byte) 7);
        }
        // Three songs of one size, scanned in their folder's order: the first and the last are
        // equal, the one between them differs.
        for (String name : new String[]{"s1.mp3", "s2.mp3", "s3.mp3"}) {
            write(new File(storage, "Music/" + name), 2000);
        }
        // listFiles gives no fixed order, so the contents are set by position afterwards. Songs 0
        // and 2 hold 9 and make up the 4000 bytes of the Audios row.
        File[] songs = new File(storage, "Music").listFiles();
        write(songs[0], 2000, (byte) 9);
        write(songs[1], 2000, (byte) 8);
        write(songs[2], 2000, (byte) 9);
        scanMedia();
        scan = Robolectric.buildActivity(DuplicateScanActivity.class).setup().get();
        // The loading view hides once the scan is over, and the category rows are read only after
        // that.
        waitUntil(() -> !scan.findViewById(R.id.loadingParent).isShown());
    }

    /**
     * Kept so a test can recreate the same screen.
     */
    private ActivityController<DuplicateFilesActivity> screen;

    private DuplicateFilesActivity open(String category) {
        click(scan.findViewById(R.id.recyclerView), category);
        // Peeked before launch takes the intent off the queue, so it can later be passed to
        // receiveResult.
        opened = shadowOf(scan).peekNextStartedActivity();
        screen = launch(scan, DuplicateFilesActivity.class);
        idle();
        return screen.get();
    }

    private static List<Boolean> checks(DuplicateFilesActivity files) {
        ListView list = files.findViewById(R.id.listView);
        // ListView adds rows during layout, so this waits until each item has a child, then reads
        // the boxes in row order.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getCount());
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.multiselect_checkbox)).isChecked());
        }
        return checks;
    }

    @Test
    public void duplicatesAreGroupedAndDeletedThenRegrouped() throws Exception {
        List<String> rows = texts(scan.findViewById(R.id.recyclerView));
        assertEquals("4 item(s), 18.00 kB", rows.get(rows.indexOf("Images") + 1));
        assertEquals("3 item(s), 9.00 kB", rows.get(rows.indexOf("Document") + 1));
        assertEquals("2 item(s), 4.00 kB", rows.get(rows.indexOf("Audios") + 1));

        DuplicateFilesActivity files = open("Images");
        assertEquals("Total files(4)", files.getSupportActionBar().getTitle());
        List<String> shown = texts(files.findViewById(R.id.listView));
        assertTrue(shown.contains("Group 1") && shown.contains("Group 2") && !shown.contains("c1.jpg"));

        // Select first leaves the first file of each group unchecked and checks the rest. That
        // selects one 4000 and one 5000 byte file, 9.00 kB.
        shadowOf(files).clickMenuItem(R.id.action_select_first);
        assertEquals("2 selected, 9.00 kB", files.getSupportActionBar().getSubtitle());
        shadowOf(files).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> files.findViewById(R.id.no_image_text).isShown());
        // Exactly one of each pair is left, which != on the two exists() results checks.
        assertTrue(new File(storage, "Pictures/a.jpg").exists() != new File(storage, "Pictures/Copy/a.jpg").exists());
        assertTrue(new File(storage, "Pictures/b.jpg").exists() != new File(storage, "Pictures/b2.jpg").exists());

        files.onBackPressed();
        // The result is handed back by hand with the intent peeked in open. The scan screen then
        // counts again and finds no duplicates left.
        shadowOf(scan).receiveResult(opened, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        waitUntil(() -> texts(scan.findViewById(R.id.recyclerView)).contains("0 item(s), 0 B"));
    }

    @Test
    public void aRunOfThreeIsOneGroupAndSelectionKeepsItsFirstOrLast() {
        DuplicateFilesActivity files = open("Document");
        List<String> shown = texts(files.findViewById(R.id.listView));
        assertTrue(shown.contains("Group 1") && !shown.contains("Group 2"));

        shadowOf(files).clickMenuItem(R.id.action_select_first);
        // In the run of three, select first unchecks only the first file and select last unchecks
        // only the last. Two files of 3000 bytes stay selected, 6.00 kB.
        assertEquals(List.of(false, true, true), checks(files));
        shadowOf(files).clickMenuItem(R.id.action_select_last);
        assertEquals(List.of(true, true, false), checks(files));
        assertEquals("2 selected, 6.00 kB", files.getSupportActionBar().getSubtitle());
        shadowOf(files).clickMenuItem(R.id.action_select_all);
        assertEquals(List.of(true, true, true), checks(files));

        // A rotation recreates the screen, which keeps its files, unselected.
        DuplicateFilesActivity again = screen.recreate().get();
        assertEquals("Total files(3)", again.getSupportActionBar().getTitle());
        assertEquals(List.of(false, false, false), checks(again));
        assertTrue(texts(again.findViewById(R.id.listView)).contains("Group 1"));
    }

    @Test
    public void filesThatCanNoLongerBeReadAreNoDuplicates() {
        DuplicateFilesActivity files = open("Images");
        shadowOf(files).clickMenuItem(R.id.action_select_first);
        shadowOf(files).clickMenuItem(R.id.action_delete);
        // Another app removes the files before the deletion: the two left can't be hashed.
        for (String name : new String[]{"a.jpg", "Copy/a.jpg", "b.jpg", "b2.jpg"}) {
            // With all four gone, the screen has nothing to delete or group, yet it must still end
            // on its empty view.
            new File(storage, "Pictures/" + name).delete();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> files.findViewById(R.id.no_image_text).isShown());
    }
}
