/*
 * Deletes a list of file items in the background and reports progress for each one. Each file
 * whose deletion returns 0 is also removed from the shared parent list and from the file index.
 */
package com.midatec.filecleaner.singleclean;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.common.DeleteTask;
import com.midatec.filecleaner.common.ScanningActivity;

import java.util.ArrayList;

import app.storage.FileIndex;

public class DeleteFilesTask extends DeleteTask {

    private ArrayList<FileItem> items, parentItems;
    private int total = 0, done = 0;

    public DeleteFilesTask(ScanningActivity activity, ArrayList<FileItem> items, ArrayList<FileItem> parentItems) {
        super(activity);
        this.items = items;
        this.parentItems = parentItems;
    }

    @Override
    protected Void doInBackground(Void... params) {
        total = items.size();
        for (FileItem fileItem : items) {
            // Cancellation is checked before each file, so files already deleted stay deleted and
            // the remaining ones are left untouched.
            if (isCancelRequested()) {
                return null;
            }
            // The count goes up before publishing, so the first update for three items reads "1 of
            // 3".
            done++;

            publishProgress(
                    fileItem.getPath(),
                    done + " of " + total
            );
            // Only a result of 0 removes the item from parentItems and the index. Any other result
            // leaves the item listed.
            if (deleteFile(fileItem.getPath()) == 0) {
                parentItems.remove(fileItem);
                Logger.i("Removed from parent :: ");
                FileIndex.removePath(getActivity(),fileItem.getPath());
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
