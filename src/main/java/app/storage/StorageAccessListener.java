/*
 * Callback for a cancelled storage-access dialog; implementers react to it in onCancel.
 */
package app.storage;

/**
 * Told when the user cancels the storage access dialog.
 */
public interface StorageAccessListener {
    public void onCancel();
}
