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

    public static void removePath(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data = ?", new String[]{path});
    }
}
