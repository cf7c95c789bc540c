package app.task;

import android.os.AsyncTask;

import app.model.FileItem;
import app.storage.FileIndex;
import app.storage.FileOperations;
import app.ui.BaseActivity;
import app.ui.LoadingDialog;

import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Deletes each item in the background with a cancellable loading dialog. Cancelling takes effect
 * before the next item, never partway through one.
 */
public class DeleteTask extends AsyncTask<Void, String, Void> implements FileOperations.ProgressListener {
    private BaseActivity activity;
    private int totalCount = 0;
    private int doneCount = 0;
    private LoadingDialog progressDialog;
    private ArrayList<FileItem> items;
    /**
     * Set by the dialog's cancel listener and checked before each item.
     */
    private volatile boolean cancelled = false;

    public DeleteTask(BaseActivity activity, ArrayList<FileItem> fileList) {
        this.activity = activity;
        this.items = fileList;
    }

    public void onFileDone() {
        this.doneCount++;
    }

    public void onProgress(String str, long size) {
        // not used
    }

    protected Void doInBackground(Void... params) {
        Iterator<FileItem> it = this.items.iterator();
        while (it.hasNext()) {
            FileItem next = it.next();
            // Files are counted up front so the message can show "done of total".
            this.totalCount += FileOperations.countFiles(next.getPath());
        }
        Iterator<FileItem> it2 = this.items.iterator();
        while (it2.hasNext()) {
            FileItem next2 = it2.next();
            if (cancelled) {
                return null;
            }
            // Published before the delete, so the done count shown excludes the current item.
            publishProgress(next2.getPath(), this.doneCount + " of " + this.totalCount);
            FileOperations.delete(next2.getPath(), this.activity, this);
            FileIndex.removePath(this.activity, next2.getPath());
        }
        return null;
    }

    protected void onPostExecute(Void r2) {
        super.onPostExecute(r2);
        // With a dialog, the refresh waits until its delayed dismissal finishes.
        LoadingDialog loadingDialog = progressDialog;
        if (loadingDialog != null) {
            loadingDialog.dismissDelayed(new LoadingDialog.DoneListener() {
                @Override
                public void onDone() {
                    ((FileViewerActivity) activity).reloadCurrentDirectory();
                }
            });
        } else {
            ((FileViewerActivity) activity).reloadCurrentDirectory();
        }
    }

    protected void onProgressUpdate(String... strArr) {
        super.onProgressUpdate(strArr);

        if (progressDialog != null) {
            progressDialog.setMessage(strArr[1] + "\n" + strArr[0]);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new LoadingDialog(this.activity);
        progressDialog.setOwnerActivity(this.activity);
        progressDialog.showWithCancel(new LoadingDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Goes through the progress path, so the message shows "Cancelling..." above an
                // empty path line.
                publishProgress("", "Cancelling...");
                progressDialog.setTitle("Cancelling");
                cancelled = true;
            }
        });
        progressDialog.setTitle("Deleting");
        progressDialog.setMessage("Preparing");
    }
}
