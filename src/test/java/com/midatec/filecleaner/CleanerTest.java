package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filecleaner.common.ScanningActivity;
import com.midatec.filecleaner.deepclean.DeepScanActivity;
import com.midatec.filecleaner.deepclean.SingleViewActivity;
import com.midatec.filecleaner.startup.StartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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
        home = Robolectric.buildActivity(StartUpActivity.class).setup();
        RecyclerView cards = home.get().findViewById(R.id.recyclerView);
        waitUntil(() -> cards.getAdapter().getItemCount() == 9);
        return home.get();
    }

    private static String subtitle(AppCompatActivity activity) {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        return subtitle == null ? "" : subtitle.toString();
    }

    /**
     * Opens a category of the scan that the home card starts and deletes the named file there.
     */
    private DeepScanActivity scanAndDelete(String card, String category, String name) {
        StartUpActivity start = startHome();
        click(start.findViewById(R.id.recyclerView), card);
        DeepScanActivity scan = next(start, DeepScanActivity.class);
        waitUntil(() -> subtitle(scan).contains("item(s)"));
        click(scan.findViewById(R.id.recyclerView), category);
        Intent opened = shadowOf(scan).peekNextStartedActivity();
        SingleViewActivity files = next(scan, SingleViewActivity.class);
        ExpandableListView list = files.findViewById(R.id.expandable_listview);
        waitUntil(() -> list.isShown() && texts(list).contains(name));
        click(list, name);
        shadowOf(files).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(list).contains(name) && subtitle(files).startsWith("0"));
        files.onBackPressed();
        shadowOf(scan).receiveResult(opened, shadowOf(files).getResultCode(), null);
        return scan;
    }

    @Test
    public void largeFilesAreListedByCategoryAndDeleted() throws Exception {
        File big = write(new File(storage, "Movies/big.mp4"), 10 * 1024 * 1024);
        write(new File(storage, "Movies/small.mp4"), 1000);
        scanMedia();
        DeepScanActivity scan = scanAndDelete("Select and delete files", "Videos", "big.mp4");
        assertFalse(big.exists());
        RecyclerView rows = scan.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).get(texts(rows).indexOf("Videos") + 1).equals("0 item(s), 0 B"));
        home.pause().stop().restart().resume();
        RecyclerView cards = home.get().findViewById(R.id.recyclerView);
        waitUntil(() -> cards.getAdapter().getItemCount() == 9);
        cards.scrollToPosition(8);
        waitUntil(() -> texts(cards).contains("Totally 1 files holding 1.00 kB"));
    }
}
