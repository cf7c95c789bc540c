/*
 * Checks the rules beneath the screens without going through the home flow: file types taken from
 * name endings, sort orders, the size filter and folder grouping on the category screen, recursive
 * copy, move and delete, rename and listing counts, and storage roots. setUp makes a primary
 * storage folder plus a second temporary folder assigned to TwoRoots.sdCard, the shadow configured
 * for this class, so storage lookups see two roots. A bare Activity that is built but never set up
 * serves as the context for file operations. The default preferences carry settings such as
 * showHiddenFiles and filter_type.
 */
package com.midatec.filecleaner;

import static com.midatec.filecleaner.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.model.FileItem;
import app.storage.FileOperations;
import app.storage.StorageHelper;

import com.midatec.filecleaner.common.CommonFileUtils;
import com.midatec.filecleaner.common.ScanItem;
import com.midatec.filecleaner.common.SharedFileCache;
import com.midatec.filecleaner.deepclean.FileTypeResolver;
import com.midatec.filecleaner.deepclean.FileTypeResolver.FileType;
import com.midatec.filecleaner.deepclean.SingleViewActivity;
import com.midatec.filecleaner.deepclean.SortDialog;
import com.midatec.filecleaner.filemanager.ui.FileSortDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwoRoots.class)
public class RulesTest {
    private File storage;
    private Activity context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        storage = newStorage();
        // Has to be set before any StorageHelper call reads the roots; a new temporary folder per
        // test keeps the test.txt checks apart.
        TwoRoots.sdCard = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        context = Robolectric.buildActivity(Activity.class).get();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typesComeFromTheEndOfTheName() {
        // Only the last extension counts, and its case does not matter here: a.jpg.pdf is a
        // document, A.JPG is an image, and a name with no dot falls to OTHERS.
        assertEquals(FileType.IMAGE, FileTypeResolver.detectFileType("A.JPG"));
        assertEquals(FileType.DOCUMENT, FileTypeResolver.detectFileType("a.jpg.pdf"));
        assertEquals(FileType.RECORDS, FileTypeResolver.detectFileType("voice.opus"));
        assertEquals(FileType.BROWSER, FileTypeResolver.detectFileType("data.json"));
        assertEquals(FileType.OTHERS, FileTypeResolver.detectFileType("README"));

        // xhtml and an unknown extension both give code 4, while upper-case HTML gives 7.
        assertEquals(4, CommonFileUtils.getFileTypeCode("page.xhtml"));
        assertEquals(7, CommonFileUtils.getFileTypeCode("page.HTML"));
        assertEquals(4, CommonFileUtils.getFileTypeCode("unknown.bin"));
        // Upper-case JPG is an image, mixed-case Jpg is not, and an empty path is not an image.
        assertTrue(CommonFileUtils.isImageFile("/a/b.JPG"));
        assertFalse(CommonFileUtils.isImageFile("/a/b.Jpg"));
        assertFalse(CommonFileUtils.isImageFile(""));
        // An existing folder gets the folder icon; a path that does not exist gets the others
        // icon, even with a video extension.
        assertEquals(R.drawable.placeholder_folder, CommonFileUtils.getFileIcon(storage.getPath()));
        assertEquals(R.drawable.placeholder_others, CommonFileUtils.getFileIcon(storage + "/missing.mov"));
    }

    /**
     * Builds a scan result with only the name, size and date set, which is all the sort codes
     * below look at.
     */
    private static com.midatec.filecleaner.singleclean.FileItem scanned(String name, long size, long date) {
        com.midatec.filecleaner.singleclean.FileItem item = new com.midatec.filecleaner.singleclean.FileItem();
        item.setName(name);
        item.setSize(size);
        item.setModifiedTime(date);
        return item;
    }

    private static List<String> names(ArrayList<com.midatec.filecleaner.singleclean.FileItem> items) {
        List<String> names = new ArrayList<>();
        for (com.midatec.filecleaner.singleclean.FileItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void scanResultsSortByNameDateOrSizeBothWays() {
        // Starting values are b (size 1, date 30), A (size 3, date 10) and c (size 2, date 20).
        ArrayList<com.midatec.filecleaner.singleclean.FileItem> items = new ArrayList<>(List.of(
                scanned("b", 1, 30), scanned("A", 3, 10), scanned("c", 2, 20)));
        // Code 1 sorts by name ascending.
        SortDialog.sortList(items, 1);
        assertEquals(List.of("A", "b", "c"), names(items));
        // Code 4 sorts newest first by date: b (30), c (20), A (10).
        SortDialog.sortList(items, 4);
        assertEquals(List.of("b", "c", "A"), names(items));
        // Code 6 sorts largest first: A (3), c (2), b (1).
        SortDialog.sortList(items, 6);
        assertEquals(List.of("A", "c", "b"), names(items));
        // Code 9 leaves the order from the previous sort as it was.
        SortDialog.sortList(items, 9);
        assertEquals(List.of("A", "c", "b"), names(items));
    }

    @Test
    public void fileListSortsFoldersFirst() {
        ArrayList<FileItem> items = new ArrayList<>();
        for (String name : new String[]{"b.txt", "Zfolder", "a.txt", "Afolder"}) {
            FileItem item = new FileItem();
            item.setPath("/x/" + name);
            item.setName(name);
            // The two .txt names are plain files and the others are folders; only a.txt starts
            // with a lower-case a, so it alone is 5 bytes and everything else is 1.
            item.setPlainFile(name.endsWith(".txt"));
            item.setSize(name.startsWith("a") ? 5 : 1);
            items.add(item);
        }
        // Code 2 keeps folders ahead of files and orders each group by name descending: Zfolder,
        // Afolder, then b.txt, a.txt.
        FileSortDialog.sortFiles(items, 2);
        assertEquals(List.of("Zfolder", "Afolder", "b.txt", "a.txt"), List.of(items.get(0).getName(), items.get(1).getName(), items.get(2).getName(), items.get(3).getName()));
        // Code 6 still puts the two folders first, then the largest file, a.txt at 5 bytes.
        FileSortDialog.sortFiles(items, 6);
        assertEquals("a.txt", items.get(2).getName());
    }

    @Test
    public void sizeFilterKeepsOnlyFilesAboveItsBoundAndFolderViewGroups() {
        ScanItem category = new ScanItem("Videos", R.drawable.placeholder_video, FileType.VIDEO);
        // exact.mp4 is exactly 1048576 bytes, over.mp4 is one byte more, and small.mp4 is 10
        // bytes; the first two share the Camera folder.
        String[][] files = {{"Camera", "exact.mp4", "1048576"}, {"Camera", "over.mp4", "1048577"}, {"Movies", "small.mp4", "10"}};
        for (String[] file : files) {
            com.midatec.filecleaner.singleclean.FileItem item = scanned(file[1], Long.parseLong(file[2]), 0);
            item.setParentName(file[0]);
            item.setPath(storage + "/" + file[0] + "/" + file[1]);
            item.setType(FileType.VIDEO);
            category.getChildren().add(item);
        }
        // A static handoff that SingleViewActivity reads when it is created, so it must be set
        // before buildActivity.
        SharedFileCache.scanItem = category;
        ActivityController<SingleViewActivity> screen = Robolectric.buildActivity(SingleViewActivity.class).setup();
        SingleViewActivity view = screen.get();
        ExpandableListView list = view.findViewById(R.id.expandable_listview);
        waitUntil(() -> texts(list).contains("exact.mp4"));

        shadowOf(view).clickMenuItem(R.id.action_filter);
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Picking the second choice and confirming keeps only files strictly above 1048576 bytes,
        // so exact.mp4 and small.mp4 drop out and over.mp4 stays.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(list).contains("exact.mp4"));
        assertTrue(texts(list).contains("over.mp4"));
        assertFalse(texts(list).contains("small.mp4"));

        // Resets filter_type to 0 so the folder view groups all three files again; commit writes
        // synchronously, so the next menu click sees the reset.
        prefs.edit().putInt("filter_type", 0).commit();
        shadowOf(view).clickMenuItem(R.id.action_folder_view);
        waitUntil(() -> texts(list).contains("Movies"));
        assertTrue(texts(list).contains("Camera"));
        // Camera holds exact.mp4 and over.mp4, 2097153 bytes together, shown in decimal units as
        // 2.10 MB.
        assertTrue(texts(list).contains("2 item(s), 2.10 MB"));

        // A rotation recreates the screen, which keeps its files and can group them again.
        SingleViewActivity again = screen.recreate().get();
        ExpandableListView relist = again.findViewById(R.id.expandable_listview);
        waitUntil(() -> texts(relist).contains("exact.mp4"));
        shadowOf(again).clickMenuItem(R.id.action_folder_view);
        waitUntil(() -> texts(relist).contains("Movies"));
    }

    @Test
    public void fileOperationsCopyMoveAndDeleteWholeFolders() throws Exception {
        write(new File(storage, "src/a.txt"), 100);
        write(new File(storage, "src/inner/b.txt"), 200);
        new File(storage, "dest").mkdirs();
        // One-element arrays let the anonymous listener update the counts, because captured locals
        // must be effectively final.
        final int[] done = {0};
        final long[] bytes = {0};
        FileOperations.ProgressListener listener = new FileOperations.ProgressListener() {
            public void onFileDone() {
                done[0]++;
            }

            public void onProgress(String name, long count) {
                bytes[0] += count;
            }
        };
        // Copying src into dest creates dest/src with both files: onFileDone fires once per file
        // (2 times), and the onProgress counts add up to 100 + 200 = 300 bytes.
        FileOperations.copy(storage + "/src", storage + "/dest", context, listener);
        assertEquals(2, done[0]);
        assertEquals(300, bytes[0]);
        assertEquals(200, new File(storage, "dest/src/inner/b.txt").length());
        // Files come first and folders second: a.txt and b.txt, and the one inner folder.
        assertArrayEquals(new int[]{2, 1}, FileOperations.countFilesAndFolders(storage + "/dest/src"));
        assertEquals(300, FileOperations.calculateSize(new File(storage, "dest/src")));

        // Moves src under dest/src/inner, a folder inside the earlier copy; the source is gone
        // afterwards, a.txt keeps its 100 bytes, and a null listener is accepted.
        FileOperations.move(storage + "/src", storage + "/dest/src/inner", context, null);
        assertFalse(new File(storage, "src").exists());
        assertEquals(100, new File(storage, "dest/src/inner/src/a.txt").length());

        // A return of 0 goes with the whole folder tree being removed.
        assertEquals(0, FileOperations.delete(storage + "/dest", context, null));
        assertFalse(new File(storage, "dest").exists());
    }

    @Test
    public void renameRefusesATakenNameAndListingsHideHiddenEntriesWhenAsked() throws Exception {
        write(new File(storage, "a.txt"), 1);
        write(new File(storage, "b.txt"), 2);
        new File(storage, ".hidden").mkdirs();
        // A taken target name gives 1 and changes nothing, so b.txt keeps its 2 bytes; a free name
        // gives 0 and renames the file.
        assertEquals(1, FileOperations.renameFile(storage + "/a.txt", "b.txt", context));
        assertEquals(2, new File(storage, "b.txt").length());
        assertEquals(0, FileOperations.renameFile(storage + "/a.txt", "c.txt", context));
        assertTrue(new File(storage, "c.txt").exists());

        // With showHiddenFiles never set, the .hidden folder is counted: 1 folder plus b.txt and
        // c.txt, 3 items in all.
        assertEquals("1 folders, 2 files", FileOperations.getDirectoryDetails(storage, prefs));
        assertEquals("3 item(s)", FileOperations.getSizeInfo(storage, 0, context, prefs));
        // Setting showHiddenFiles to false drops the dot folder from both counts; commit makes the
        // change visible before the next call.
        prefs.edit().putBoolean("showHiddenFiles", false).commit();
        assertEquals("0 folders, 2 files", FileOperations.getDirectoryDetails(storage, prefs));
        assertEquals("2 item(s)", FileOperations.getSizeInfo(storage, 0, context, prefs));
        // For a plain file with 2 as the second argument, the result is its formatted size instead
        // of an item count.
        assertEquals("2 B", FileOperations.getSizeInfo(new File(storage, "b.txt"), 2, context, prefs));
    }

    @Test
    public void storageRootsAndTheirWriteTest() {
        // Both the primary storage folder and the TwoRoots card folder are returned; comparing as
        // sets ignores their order.
        Set<String> roots = new HashSet<>(StorageHelper.getExternalRoots(context));
        assertEquals(Set.of(storage.getPath(), TwoRoots.sdCard.getPath()), roots);
        assertTrue(StorageHelper.hasMultipleRoots(context));
        assertEquals(TwoRoots.sdCard.getPath(), StorageHelper.getSdCardRoot(context));
        assertTrue(StorageHelper.isInPrimaryStorage(storage + "/Music"));

        // The probe succeeds on an existing folder and leaves no test.txt behind.
        assertTrue(StorageHelper.isWritable(storage.getPath()));
        assertFalse(new File(storage, "test.txt").exists());
        // The probe fails for a folder that does not exist, and also where a folder named test.txt
        // already takes the name it would write.
        assertFalse(StorageHelper.isWritable(storage + "/missing"));
        new File(TwoRoots.sdCard, "test.txt").mkdirs();
        assertFalse(StorageHelper.isWritable(TwoRoots.sdCard.getPath()));
    }
}
