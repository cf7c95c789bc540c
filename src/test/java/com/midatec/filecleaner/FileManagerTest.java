/*
 * Drives the file manager through the home screen. Storage holds a.txt (900 B), z.txt (500 B) and
 * Docs/d.txt (100 B), plus empty Music and .hidden folders. open taps a storage card, takes
 * FileViewerActivity from the intent it started, and waits for a name in its list. popup,
 * selectionAction and pick work the row menus and the overflow menu through the latest popup
 * window. choose answers the folder chooser and confirms. TwoRoots adds a second root, a temporary
 * SD card folder, which the last test writes through SdCardDocuments.
 */
package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filecleaner.common.ImageViewerActivity;
import com.midatec.filecleaner.devtools.views.HackyViewPager;
import com.midatec.filecleaner.filemanager.ui.DirectoryChooserActivity;
import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;
import com.midatec.filecleaner.filemanager.ui.SearchActivity;
import com.midatec.filecleaner.startup.StartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;
import java.util.ArrayList;
import java.util.List;

/**
 * TwoRoots is a shadow class that reads its static sdCard. setUp points sdCard at a new temporary
 * folder before any screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1040dp", shadows = TwoRoots.class)
public class FileManagerTest {
    private File storage;
    private StartUpActivity home;
    private FileViewerActivity files;
    /**
     * The file manager's list, read by names, popup and shows.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        storage = newStorage();
        TwoRoots.sdCard = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        write(new File(storage, "a.txt"), 900);
        write(new File(storage, "z.txt"), 500);
        write(new File(storage, "Docs/d.txt"), 100);
        new File(storage, "Music").mkdirs();
        new File(storage, ".hidden").mkdirs();
        scanMedia();
    }

    private void open(int container) {
        open(container, "Music");
    }

    private void open(int container, String shown) {
        // Nine cards are awaited each time, so the home screen is fully built before its storage
        // card is clicked.
        home = launchHome(new Intent(Intent.ACTION_MAIN), 9).get();
        home.findViewById(container).performClick();
        files = next(home, FileViewerActivity.class);
        list = files.findViewById(R.id.list);
        shows(shown);
    }

    private void shows(String text) {
        // Polls, since the list may fill only after the looper and background tasks have run.
        waitUntil(() -> texts(list).contains(text));
    }

    private List<String> names() {
        List<String> shown = texts(list);
        // Detail lines such as "1 item(s), ..." and "500 B, ..." contain a comma. Dropping them
        // leaves only the names, in shown order.
        shown.removeIf(text -> text.contains(","));
        return shown;
    }

    /**
     * Picks an action from the popup menu of a row.
     */
    private void popup(String name, String action) {
        // The row's icon opens its popup menu, and pick then finds the action in it.
        row(list, name).findViewById(R.id.multiselect_icon).performClick();
        pick(action);
    }

    /**
     * Picks an action of the selection from the action bar's overflow menu.
     */
    private void selectionAction(String action) {
        ArrayList<View> more = new ArrayList<>();
        // Overflow buttons are found by their content description.
        files.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The toolbar's own overflow comes first, the selection's last.
        more.get(more.size() - 1).performClick();
        idle();
        pick(action);
    }

    private void pick(String action) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView actions = (ListView) window.getContentView();
        // Items are matched by their whole label, and the loop doesn't stop at a match, so every
        // item with that label is clicked.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (actions.getAdapter().getItem(i).toString().equals(action)) {
                actions.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    private void typeAndPress(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        // The latest dialog's custom view is the name field, and the positive button submits what
        // was typed into it.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Goes down the path, from the list of the two roots, in the folder chooser that the file
     * manager opened, and chooses the folder there.
     */
    private void choose(String... path) {
        // Peeked because next takes the intent off the queue, and receiveResult needs it to reach
        // the file manager.
        Intent chooser = shadowOf(files).peekNextStartedActivity();
        DirectoryChooserActivity choosing = next(files, DirectoryChooserActivity.class);
        ListView folders = choosing.findViewById(R.id.listView);
        for (String folder : path) {
            tap(folders, folder);
        }
        // Choose ends the chooser with a result. Handing that result to the file manager opens its
        // confirm dialog, which the positive button accepts.
        shadowOf(choosing).clickMenuItem(R.id.action_choose);
        shadowOf(files).receiveResult(chooser, shadowOf(choosing).getResultCode(), shadowOf(choosing).getResultIntent());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void tap(ListView folders, String folder) {
        waitUntil(() -> texts(folders).contains(folder));
        // The name's index among the list's texts is used as the row position, which holds while
        // each folder row shows a single text.
        int position = texts(folders).indexOf(folder);
        folders.performItemClick(folders.getChildAt(position), position, position);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void fileManagerBrowsesSortsAndMakesFolders() {
        open(R.id.phone_memory_relative_container);
        assertEquals("Phone memory", files.getSupportActionBar().getTitle());
        // Folders come before files, and .hidden is shown at first. Android is listed although
        // setUp never makes that folder.
        assertEquals(List.of(".hidden", "Android", "Docs", "Music", "a.txt", "z.txt"), names());
        // The four folders are .hidden, Android, Docs and Music, and the two files are a.txt and
        // z.txt.
        assertEquals("4 folders, 2 files", ((android.widget.TextView) files.findViewById(R.id.fileDetailsTxt)).getText());
        List<String> shown = texts(list);
        // Each row's next text is its detail line: Docs counts its one file, and z.txt shows its
        // 500 bytes.
        assertTrue(shown.get(shown.indexOf("Docs") + 1).startsWith("1 item(s), "));
        assertTrue(shown.get(shown.indexOf("z.txt") + 1).startsWith("500 B, "));

        click(list, "Docs");
        shows("d.txt");
        files.onBackPressed();
        shows("Music");

        shadowOf(files).clickMenuItem(R.id.action_sort);
        ListView choices = dialog().getListView();
        // The third sort choice puts z.txt (500 B) before a.txt (900 B), while folders stay ahead
        // of files.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        shows("z.txt");
        assertEquals(List.of(".hidden", "Android", "Docs", "Music", "z.txt", "a.txt"), names());

        // Hidden folders are shown at first, so one click of the toggle removes .hidden.
        shadowOf(files).clickMenuItem(R.id.action_show_hidden_folders);
        waitUntil(() -> !names().contains(".hidden"));

        shadowOf(files).clickMenuItem(R.id.action_add_folder);
        // Pressing OK on an empty name creates nothing. The count below is five folders: .hidden,
        // Android, Docs, Music and New.
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(files).clickMenuItem(R.id.action_add_folder);
        ((EditText) shadowOf(dialog()).getView()).setText("New");
        press(DialogInterface.BUTTON_POSITIVE);
        shows("New");
        assertEquals(5, storage.listFiles(File::isDirectory).length);
    }

    @Test
    public void fileManagerRenamesCopiesAndMoves() {
        open(R.id.phone_memory_relative_container);
        popup("a.txt", "Rename");
        typeAndPress("b.txt");
        shows("b.txt");
        // Rename changes the file on disk, not only the name shown.
        assertTrue(new File(storage, "b.txt").exists() && !new File(storage, "a.txt").exists());
        // A taken name is refused.
        popup("b.txt", "Rename");
        typeAndPress("z.txt");
        // The sizes show that neither file was overwritten: b.txt keeps 900 bytes and z.txt keeps
        // 500.
        assertEquals(900, new File(storage, "b.txt").length());
        assertEquals(500, new File(storage, "z.txt").length());

        popup("b.txt", "Copy");
        // Phone memory is picked first from the chooser's list of roots, then Docs inside it.
        choose("Phone memory", "Docs");
        waitUntil(() -> new File(storage, "Docs/b.txt").length() == 900);
        assertTrue(new File(storage, "b.txt").exists());
        // A copied file is handed to the media scanner under its new path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(storage + "/Docs/b.txt"));

        // A long click starts the selection with b.txt, and a click on Docs then adds that folder.
        row(list, "b.txt").performLongClick();
        click(list, "Docs");
        selectionAction("Move");
        choose("Phone memory", "Music");
        waitUntil(() -> !texts(list).contains("Docs"));
        // Moving Docs carries its contents into Music, including the earlier copy of b.txt.
        assertTrue(new File(storage, "Music/b.txt").exists() && new File(storage, "Music/Docs/b.txt").exists());
        assertFalse(new File(storage, "b.txt").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(storage + "/Music/b.txt"));

        // Into its own folder, or a folder into its own subfolder: nothing is written or deleted.
        popup("z.txt", "Copy");
        choose("Phone memory");
        // Each refused request closes the confirm dialog without doing any work. The sizes and
        // Music's two entries below show that nothing changed.
        waitUntil(() -> !dialog().isShowing());
        popup("Music", "Move");
        choose("Phone memory", "Music", "Docs");
        waitUntil(() -> !dialog().isShowing());
        assertEquals(500, new File(storage, "z.txt").length());
        assertEquals(900, new File(storage, "Music/Docs/b.txt").length());
        assertEquals(List.of("Docs", "b.txt"), List.of(new File(storage, "Music").list()).stream().sorted().toList());
    }

    @Test
    public void fileManagerSharesAndDeletes() throws Exception {
        write(new File(storage, "Docs/e.txt"), 200);
        scanMedia();
        open(R.id.phone_memory_relative_container);
        popup("z.txt", "Send");
        // Send starts a chooser. The send itself is the intent in the chooser's EXTRA_INTENT, with
        // the file's URI as the first stream.
        Intent send = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Uri.fromFile(new File(storage, "z.txt")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        popup("z.txt", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !texts(list).contains("z.txt"));
        assertFalse(new File(storage, "z.txt").exists());
        // Deleting also removes the file's entry from the media index, looked up here by its _data
        // path.
        Cursor indexed = files.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data = ?", new String[]{storage + "/z.txt"}, null);
        assertEquals(0, indexed.getCount());

        popup("Docs", "Details");
        List<String> details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Docs holds d.txt (100 B) and e.txt (200 B): two items, 300 B.
        assertEquals("2 item(s)", details.get(details.indexOf("Files") + 1));
        assertEquals("300 B", details.get(details.indexOf("Size") + 1));

        // The folder's files leave the media index with it: the home card counts only a.txt.
        popup("Docs", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !texts(list).contains("Docs"));
        RecyclerView cards = launchHome(new Intent(Intent.ACTION_MAIN), 9).get().findViewById(R.id.recyclerView);
        // The last card, at position 8, must be scrolled into layout before its text can be read.
        // With z.txt and Docs gone, only a.txt's 900 B is left.
        cards.scrollToPosition(8);
        waitUntil(() -> texts(cards).contains("Totally 1 files holding 900 B"));
    }

    @Test
    public void searchFindsFilesAndFoldersByNameAndOpensTheirFolder() throws Exception {
        write(new File(storage, "Docs/Report.pdf"), 10);
        new File(storage, "Reports").mkdirs();
        write(new File(storage, ".hidden/report.txt"), 10);
        write(new File(storage, "Android/report.log"), 10);
        open(R.id.phone_memory_relative_container);
        shadowOf(files).clickMenuItem(R.id.action_search);
        SearchActivity search = next(files, SearchActivity.class);
        // A search with an empty field is refused with a toast.
        search.findViewById(R.id.search_button).performClick();
        assertEquals("Enter a name to search", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_input)).setText("REPORT");
        // The upper-case query matches Report.pdf and Reports regardless of case. report.txt under
        // .hidden and report.log under Android are not among the two results.
        search.findViewById(R.id.search_button).performClick();
        ListView results = search.findViewById(R.id.listView);
        waitUntil(() -> "2 result(s)".equals(String.valueOf(search.getSupportActionBar().getSubtitle())));
        waitUntil(() -> texts(results).contains(storage + "/Docs/Report.pdf") && texts(results).contains("Reports"));
        // Each result row shows two texts, the name and the full path. Integer-halving the name's
        // index gives the row position whichever of the two comes first.
        int position = texts(results).indexOf("Report.pdf") / 2;
        results.performItemClick(results.getChildAt(position), position, position);
        FileViewerActivity found = next(search, FileViewerActivity.class);
        waitUntil(() -> texts(found.findViewById(R.id.list)).contains("Report.pdf"));
        // Opening a found file shows the folder that holds it, Docs, rather than the file itself.
        assertEquals("Path : " + storage + "/Docs", ((android.widget.TextView) found.findViewById(R.id.fileRootTxt)).getText());
    }

    /**
     * The drawables of the pager's pages.
     */
    private static List<Drawable> pages(HackyViewPager pager) {
        List<Drawable> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(((PhotoView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable());
        }
        return pages;
    }

    private static Set<Integer> colours(List<Drawable> pages) {
        Set<Integer> colours = new HashSet<>();
        for (Drawable page : pages) {
            // Pages that don't hold a bitmap yet are skipped, so the set fills only once the
            // images are decoded.
            if (page instanceof BitmapDrawable) {
                // Each image is one colour, so pixel 0,0 stands for the whole page.
                colours.add(((BitmapDrawable) page).getBitmap().getPixel(0, 0));
            }
        }
        return colours;
    }

    /**
     * Native graphics mode decodes real bitmaps with real pixels, which the colour checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesOpenInTheViewerAndOtherFilesInAViewerApp() throws Exception {
        new File(storage, "Pictures").mkdirs();
        image(new File(storage, "Pictures/one.jpg"), Color.RED);
        image(new File(storage, "Pictures/two.jpg"), Color.GREEN);
        File note = write(new File(storage, "Pictures/note.txt"), 10);
        open(R.id.phone_memory_relative_container);
        click(list, "Pictures");
        shows("two.jpg");
        click(list, "two.jpg");
        ActivityController<ImageViewerActivity> screen = launch(files, ImageViewerActivity.class);
        ImageViewerActivity viewer = screen.get();
        HackyViewPager pager = viewer.findViewById(R.id.pager);
        // Only the two images are paged, not note.txt. two.jpg, the one clicked, is page 1, after
        // one.jpg.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // A rotation reloads the image shown, in its own page; the page beside it keeps its image.
        waitUntil(() -> colours(pages(pager)).equals(Set.of(Color.RED, Color.GREEN)));
        List<Drawable> before = pages(pager);
        Configuration landscape = new Configuration(viewer.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        // The drawables must differ from those before while both colours are still present, so the
        // reload has to end with the same two images shown.
        waitUntil(() -> !pages(pager).equals(before) && colours(pages(pager)).equals(Set.of(Color.RED, Color.GREEN)));
        pager.setCurrentItem(0);

        View toolbar = viewer.findViewById(R.id.my_awesome_toolbar);
        PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.image);
        // Each tap on the photo flips the toolbar: the first tap hides it and the second shows it
        // again.
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        waitUntil(() -> toolbar.getVisibility() == View.GONE);
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        waitUntil(() -> toolbar.getVisibility() == View.VISIBLE);

        click(list, "note.txt");
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/*", view.getType());
        assertEquals("file://" + note.getPath(), view.getDataString());
    }

    @Test
    public void changesOnTheSdCardAskForItsTreeAndGoThroughIt() throws Exception {
        File sd = TwoRoots.sdCard;
        // A folder in the way of the write test: the card can't be written directly.
        new File(sd, "test.txt").mkdirs();
        File old = write(new File(sd, "old.txt"), 10);
        new File(sd, "In").mkdirs();
        SdCardDocuments.sdCard = sd;
        // Registers a documents provider over the SD folder under its authority. The provider
        // records the changes it makes in changes.
        Robolectric.setupContentProvider(SdCardDocuments.class, SdCardDocuments.AUTHORITY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        open(R.id.sd_memory_relative_container, "old.txt");
        assertEquals("SD card", files.getSupportActionBar().getTitle());
        // Waits until the app has stored the card's path under storage_test_root in the default
        // preferences.
        waitUntil(() -> sd.getPath().equals(prefs.getString("storage_test_root", "")));

        popup("old.txt", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        // The first delete can't write the card directly, so it asks for the card's document tree
        // and leaves old.txt in place.
        Intent ask = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        assertTrue(old.exists());
        // Granting the tree stores its URI in the preferences and keeps a persisted permission for
        // it.
        shadowOf(files).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(SdCardDocuments.tree()));
        assertEquals(SdCardDocuments.tree().toString(), prefs.getString("storage_test_external_uri", ""));
        assertEquals(SdCardDocuments.tree(), files.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        popup("old.txt", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !old.exists());
        // The second delete goes through the provider, which records exactly one deleteDocument.
        assertEquals(List.of("android:deleteDocument old.txt"), SdCardDocuments.changes);

        // The chooser lists the two roots; Back at a root returns to them, Back there leaves.
        open(R.id.phone_memory_relative_container);
        popup("a.txt", "Copy");
        DirectoryChooserActivity choosing = next(files, DirectoryChooserActivity.class);
        ListView folders = choosing.findViewById(R.id.listView);
        tap(folders, "SD card");
        tap(folders, "In");
        // Back from In returns to the SD card root, and Back again returns to the list of roots,
        // where Phone memory is tapped.
        choosing.onBackPressed();
        choosing.onBackPressed();
        tap(folders, "Phone memory");
        choosing.onBackPressed();
        // Back at Phone memory's root returns to the roots, and Back there ends the chooser with
        // result code 7756.
        choosing.onBackPressed();
        assertEquals(7756, shadowOf(choosing).getResultCode());

        popup("a.txt", "Copy");
        choose("SD card", "In");
        waitUntil(() -> new File(sd, "In/a.txt").length() == 900);
        // The copy onto the card goes through createDocument, recorded after the earlier delete.
        assertEquals(List.of("android:deleteDocument old.txt", "android:createDocument a.txt"), SdCardDocuments.changes);
    }
}
