/*
 * Deletes a list of file items in the background behind a cancellable loading dialog, then reloads
 * the viewer's folder. The background pass first totals the files under every item with
 * FileOperations.countFiles, then deletes one item at a time and drops each path from FileIndex.
 * Before each item it publishes the item's path and a "done of total" line, and doneCount advances
 * as FileOperations reports each finished file. Cancelling sets a flag that the loop checks only
 * between items, so an item already being deleted runs to the end.
 */
package app.task;

import android.os.AsyncTask;

import app.model.FileItem;
import app.storage.FileIndex;
import app.storage.FileOperations;
import app.ui.BaseActivity;
import app.ui.LoadingDialog;

import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;

import java.util.ArrayList;

public class DeleteTask extends AsyncTask<Void, String, Void> implements FileOperations.ProgressListener {
    private BaseActivity activity;
    private int totalCount = 0;
    private int doneCount = 0;
    private LoadingDialog progressDialog;
    private ArrayList<FileItem> items;
    /**
     * Written on the UI thread by the cancel listener and read by the background loop, hence
     * volatile.
     */
    private volatile boolean cancelled = false;

    public DeleteTask(BaseActivity activity, ArrayList<FileItem> fileList) {
        this.activity = activity;
        this.items = fileList;
    }

    public void onFileDone() {
        this.doneCount++;
    }

    public void onProgress(String name, long size) {
        // not used
    }

    protected Void doInBackground(Void... params) {
        for (FileItem item : this.items) {
            this.totalCount += FileOperations.countFiles(item.getPath());
        }
        for (FileItem item : this.items) {
            if (cancelled) {
                return null;
            }
            // The count is taken before this item is deleted, so the first item shows e.g. "0 of
            // 12".
            publishProgress(item.getPath(), this.doneCount + " of " + this.totalCount);
            FileOperations.delete(item.getPath(), this.activity, this);
            FileIndex.removePath(this.activity, item.getPath());
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            // The folder reload waits until the dialog's delayed dismissal has finished.
            progressDialog.dismissDelayed(new LoadingDialog.DoneListener() {
                @Override
                public void onDone() {
                    ((FileViewerActivity) activity).reloadCurrentDirectory();
                }
            });
        } else {
            ((FileViewerActivity) activity).reloadCurrentDirectory();
        }
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        if (progressDialog != null) {
            progressDialog.setMessage(values[1] + "\n" + values[0]);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new LoadingDialog(this.activity);
        progressDialog.setOwnerActivity(this.activity);
        progressDialog.showWithCancel(new LoadingDialog.CancelListener() {
            @Override
            public void onCancel() {
                publishProgress("", "Cancelling...");
                progressDialog.setTitle("Cancelling");
                cancelled = true;
            }
        });
        progressDialog.setTitle("Deleting");
        progressDialog.setMessage("Preparing");
    }
}
