/*
 * Reads the storage-access values kept in the default shared preferences and classifies
 * document-tree URIs from the external storage provider. Each getter loads the preferences into a
 * static field on first use, and later calls ignore their context. "storage_test_root" is the key
 * that StorageHelper.recheckStorageRoots writes.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

public class StoragePrefs {
    private static SharedPreferences prefs = null;

    public static String getStorageRoot(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Gives "" when no root is recorded; hasStorageRoot tells an absent key apart from a
        // stored value.
        return prefs.getString("storage_test_root", "");
    }

    public static String getExternalUri(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs.getString("storage_test_external_uri", "");
    }

    public static boolean isExternalStorageUri(Uri documentUri) {
        return "com.android.externalstorage.documents".equals(documentUri.getAuthority());
    }

    @SuppressLint({"NewApi"})
    public static boolean isPrimaryStorageUri(Uri documentUri) {
        // This is a substring match on the tree document id, so "primary:" or "primary:Music"
        // counts as primary storage and "ABCD-1234:" does not.
        return isExternalStorageUri(documentUri) && DocumentsContract.getTreeDocumentId(documentUri).contains("primary");
    }

    public static boolean hasExternalPermission(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs.getBoolean("storage_test_external_storage_permission", false);
    }

    public static boolean hasStorageRoot(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs.contains("storage_test_root");
    }

    public static boolean isRemovableTreeUri(Uri documentUri) {
        // True only for a tree at the top of a volume other than primary storage. For example,
        // tree id "ABCD-1234:" qualifies, while "ABCD-1234:DCIM" and "primary:" do not.
        return isExternalStorageUri(documentUri) && isTreeRoot(documentUri) && !isPrimaryStorageUri(documentUri);
    }

    @SuppressLint({"NewApi"})
    public static boolean isTreeRoot(Uri documentUri) {
        // Tree ids have the form "volume:path", so an id ending in ":" has an empty path and
        // points at the volume root. getTreeDocumentId throws if the URI is not a tree URI.
        return DocumentsContract.getTreeDocumentId(documentUri).endsWith(":");
    }
}
