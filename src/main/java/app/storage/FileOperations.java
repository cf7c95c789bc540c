/*
 * Copies, moves, deletes, renames, counts and sizes files and folders, walking folders by hand.
 * Every write first asks getDocument whether the path lies under the stored removable-volume root
 * with a granted tree; if so it goes through DocumentFile, otherwise through java.io. Copy and
 * delete report each finished file to an optional ProgressListener, and copy also reports each
 * written chunk. countFiles gives the number of onFileDone calls that a copy or java.io delete of
 * the same path makes. Move uses a rename where it can, and falls back to copy followed by delete.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.Formatter;

import androidx.documentfile.provider.DocumentFile;

import com.midatec.filecleaner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static file operations. Paths on the removable volume that failed the write test go through the
 * document tree the user granted; everything else uses java.io.
 */
public class FileOperations {

    /**
     * Both callbacks run on the thread that called copy or delete, because neither method hands
     * work to another thread.
     */
    public interface ProgressListener {
        /**
         * Called once for each file done.
         */
        public void onFileDone();

        /**
         * bytes is the count since the last call.
         */
        public void onProgress(String name, long bytes);
    }

    /**
     * The granted tree's document for the path, or null when the path is not on the volume that
     * needs it, no tree is granted, or the document is not there.
     */
    private static DocumentFile getDocument(String path, Context context) {
        String root = StoragePrefs.getStorageRoot(context);
        String treeUri = StoragePrefs.getExternalUri(context);
        // A path outside the root, or an empty stored root or tree value, leaves the path to
        // java.io.
        if (root.length() == 0 || treeUri.length() == 0 || !path.startsWith(root)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        // Example: root /r and path /r/Music/a.mp3 give the names "", "Music" and "a.mp3"; the
        // empty name is skipped and the others are looked up one level at a time.
        for (String name : path.substring(root.length()).split("/")) {
            // Once a level is missing, the document stays null for the rest of the walk, so a
            // missing parent folder also yields null.
            if (document != null && name.length() > 0) {
                document = document.findFile(name);
            }
        }
        return document;
    }

    /**
     * Whether destDir is the item's own folder or lies inside the item, where copy and move leave
     * the item as it is.
     */
    private static boolean isOwnFolder(File source, String destDir) {
        // Example with source /a/b: destDir /a gives "/a/", which equals the parent, and /a/b or
        // /a/b/c starts with "/a/b/", so all three return true; /a/bc does not match, because of
        // the trailing slash.
        String dest = new File(destDir).getAbsolutePath() + "/";
        return dest.equals(source.getAbsoluteFile().getParent() + "/") || dest.startsWith(source.getAbsolutePath() + "/");
    }

    /**
     * Copies a file or a whole folder into destDir, keeping its name.
     */
    public static void copy(String src, String destDir, Context context, ProgressListener listener) {
        File source = new File(src);
        File target = new File(destDir, source.getName());
        // In the item's own folder the target would be the source itself, and opening it for
        // writing would empty it before it is read.
        if (isOwnFolder(source, destDir)) {
            return;
        }
        if (source.isDirectory()) {
            String[] names = source.list();
            // The target folder is made even when the listing fails, which leaves an empty copy;
            // each child is then copied into it with the same listener.
            createDirectory(target, context);
            if (names != null) {
                for (String name : names) {
                    copy(new File(source, name).getPath(), target.getPath(), context, listener);
                }
            }
            return;
        }
        // Any failure is printed and swallowed, and onFileDone below still runs, so the number of
        // done calls matches countFiles even when a file fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = openOutput(target, context)) {
            byte[] buffer = new byte[65536];
            int read;
            // Data moves in chunks of up to 64 KiB, and each chunk's byte count goes to
            // onProgress; an empty source only creates the target.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                if (listener != null) {
                    listener.onProgress(source.getName(), read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onFileDone();
        }
    }

    /**
     * Opens the target file for writing, through the granted tree where its folder needs it.
     */
    private static OutputStream openOutput(File target, Context context) throws Exception {
        // The parent folder is looked up rather than the file, so that a file that does not exist
        // yet can be created in a granted folder.
        DocumentFile parent = getDocument(target.getParent(), context);
        if (parent == null) {
            return new FileOutputStream(target);
        }
        DocumentFile document = parent.findFile(target.getName());
        // A document that already has the name is opened in place; otherwise a new one is created
        // with a generic binary MIME type.
        if (document == null) {
            document = parent.createFile("application/octet-stream", target.getName());
        }
        return context.getContentResolver().openOutputStream(document.getUri());
    }

    /**
     * Moves a file or a whole folder into destDir, renaming where it can, else copying and deleting.
     */
    public static void move(String src, String destDir, Context context, ProgressListener listener) {
        File source = new File(src);
        if (isOwnFolder(source, destDir)) {
            return;
        }
        // A destination under the granted tree is never renamed into with java.io; elsewhere a
        // failed renameTo, such as one across volumes, falls back to copy and then delete.
        if (getDocument(destDir, context) != null || !source.renameTo(new File(destDir, source.getName()))) {
            copy(src, destDir, context, listener);
            // The delete gets no listener, so a move reports only the copy's progress.
            delete(src, context, null);
        }
    }

    /**
     * Deletes a file or a whole folder. Returns 0 when it is gone, 1 otherwise.
     */
    public static int delete(String path, Context context, ProgressListener listener) {
        File file = new File(path);
        // This is read before deleting, because a file that is gone no longer reports isFile;
        // folders therefore never count toward onFileDone.
        boolean isFile = file.isFile();
        DocumentFile document = getDocument(path, context);
        // Through the tree a single delete call covers the whole item, so a folder's files make no
        // onFileDone calls on this route.
        if (document != null) {
            document.delete();
        } else {
            // A plain file lists as null, so only folders recurse; children go first because
            // java.io can delete only an empty folder.
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    delete(new File(file, name).getPath(), context, listener);
                }
            }
            file.delete();
        }
        if (listener != null && isFile) {
            listener.onFileDone();
        }
        // This is checked with java.io on both routes, so a failed child delete leaves its folder
        // in place and gives 1.
        return file.exists() ? 1 : 0;
    }

    public static int countFiles(String path) {
        // A single file counts as 1; for a folder, all files below it are counted but its
        // subfolders are not.
        return new File(path).isFile() ? 1 : countFilesAndFolders(path)[0];
    }

    /**
     * Counts the files and the folders below path: {files, folders}.
     */
    public static int[] countFilesAndFolders(String path) {
        // Example: a folder holding x.txt and sub/, where sub holds y.txt, returns {2, 1}; the
        // starting folder itself is not counted.
        int[] counts = {0, 0};
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    int[] inner = countFilesAndFolders(file.getPath());
                    counts[0] += inner[0];
                    counts[1] += inner[1] + 1;
                } else {
                    counts[0]++;
                }
            }
        }
        return counts;
    }

    public static long calculateSize(File file) {
        // listFiles is null for a regular file, so its length is used; an empty folder adds 0, and
        // folders themselves add nothing.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += calculateSize(child);
        }
        return size;
    }

    public static String getFormattedSize(String path, Context context) {
        return Formatter.formatFileSize(context, calculateSize(new File(path)));
    }

    public static boolean createDirectory(File dir, Context context) {
        // Through the tree only one level is made, in a parent that already exists; when the
        // parent is not found there, java.io mkdirs is used, which also makes missing parents.
        DocumentFile parent = getDocument(dir.getParent(), context);
        if (parent != null) {
            return parent.createDirectory(dir.getName()) != null;
        }
        return dir.mkdirs();
    }

    /**
     * Returns 0 when renamed, 1 when not, e.g. when newName is taken.
     */
    public static int renameFile(String path, String newName, Context context) {
        File file = new File(path);
        File target = new File(file.getParent(), newName);
        // The clash check runs first and uses java.io on both routes, so an existing name is never
        // overwritten here.
        if (target.exists()) {
            return 1;
        }
        DocumentFile document = getDocument(path, context);
        if (document != null) {
            return document.renameTo(newName) ? 0 : 1;
        }
        return file.renameTo(target) ? 0 : 1;
    }

    /**
     * The folder and file counts of dir, e.g. "2 folders, 5 files".
     */
    public static String getDirectoryDetails(File dir, SharedPreferences prefs) {
        int folders = 0, files = 0;
        // The count uses the same filter as the list, so hidden entries count only while they are
        // shown.
        for (File file : listShown(dir, prefs)) {
            if (file.isDirectory()) {
                folders++;
            } else {
                files++;
            }
        }
        return folders + " folders, " + files + " files";
    }

    /**
     * A folder's number of entries, or a file's size.
     */
    public static String getSizeInfo(File file, long size, Context context, SharedPreferences prefs) {
        if (file.isDirectory()) {
            // For folders the size argument is ignored, and the entry count follows listShown's
            // hidden rule.
            return listShown(file, prefs).length + " " + context.getString(R.string.items);
        }
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The entries the file list shows: hidden ones only while showHiddenFiles is on.
     */
    private static File[] listShown(File dir, final SharedPreferences prefs) {
        File[] files = dir.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File file) {
                // An unset preference counts as on, so hidden entries are shown by default.
                return !file.getName().startsWith(".") || prefs.getBoolean("showHiddenFiles", true);
            }
        });
        // A failed listing gives an empty array, so callers can count and loop without a null
        // check.
        return files == null ? new File[0] : files;
    }
}
