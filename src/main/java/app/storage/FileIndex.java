/*
 * Two static calls keep the platform media index in line with file changes: addPath asks the media
 * scanner to index one path, and removePath deletes index rows directly.
 */
package app.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

/**
 * Keeps the device's media index in step with the files this app adds and removes.
 */
public class FileIndex {

    public static void addPath(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Removes the path's row and, for a folder, the rows of everything under it.
     */
    public static void removePath(Context context, String path) {
        // Example: removing /x/Old drops the rows for /x/Old and /x/Old/a.jpg but not the row for
        // /x/Older.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data = ? OR _data LIKE ?", new String[]{path, path + "/%"});
    }
}
