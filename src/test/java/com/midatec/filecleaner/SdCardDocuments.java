/*
 * Serves a document tree under the external storage documents authority, backed by the sdCard
 * folder. query lists one document or a folder's children, call handles create and delete requests
 * and logs every request in changes, and openFile opens the backing file. Document ids are ROOT
 * followed by the path relative to sdCard, and file reverses that mapping, so sdCard must be set
 * before any URI is resolved. sdCard and changes are static and shared by all instances.
 */
package com.midatec.filecleaner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's external storage documents for the SD card: the tree that the user grants. It
 * records what was changed through it; a created document is written when it is opened.
 */
public class SdCardDocuments extends ContentProvider {
    /**
     * The authority in every URI that tree builds.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Prefix of every document id; file strips exactly this many characters, so every id handled
     * here must start with it.
     */
    static final String ROOT = "1234-ABCD:";
    static File sdCard;
    /**
     * Each entry is the method name and the file name, for example android:deleteDocument a.txt,
     * kept in call order.
     */
    static List<String> changes = new ArrayList<>();

    /**
     * The tree URI for ROOT itself, which is the grant that covers the whole card folder.
     */
    static Uri tree() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT);
    }

    /**
     * Takes the document id from the URI, drops the ROOT prefix and resolves the rest against
     * sdCard, so the bare root id maps to sdCard itself.
     */
    private static File file(Uri uri) {
        return new File(sdCard, DocumentsContract.getDocumentId(uri).substring(ROOT.length()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File file = file(uri);
        // A URI whose path ends in /children asks for a folder's listing; any other query returns
        // one row for the document itself.
        File[] files = uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file};
        for (File each : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only the id, display name and MIME type are filled in; any other requested
                // column stays null.
                switch (projection[i]) {
                    case Document.COLUMN_DOCUMENT_ID:
                        // Rebuilds the id from the path relative to sdCard, so a child b.txt of
                        // the root gets id ROOT + b.txt, which file maps back to the same path.
                        row[i] = ROOT + sdCard.toPath().relativize(each.toPath());
                        break;
                    case Document.COLUMN_DISPLAY_NAME:
                        row[i] = each.getName();
                        break;
                    case Document.COLUMN_MIME_TYPE:
                        row[i] = each.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every request names its target in the uri extra; for a create, that target is the parent
        // folder.
        File file = file(extras.getParcelable("uri"));
        Bundle out = new Bundle();
        if (method.equals("android:createDocument")) {
            file = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
            // The new child's path comes from the display name and is returned as a document URI
            // under the same tree grant.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(tree(), ROOT + sdCard.toPath().relativize(file.toPath())));
        }
        // Logged before any deletion, so a delete is recorded whether or not the file removal
        // succeeds.
        changes.add(method + " " + file.getName());
        if (method.equals("android:deleteDocument")) {
            // File.delete removes only a file or an empty folder.
            file.delete();
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode string such as w into write-only with create and truncate, so
        // writing to a new document's URI brings its file into being.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; all state is static, so there is nothing to
        // set up.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
