/*
 * Moves a list of file items into one destination folder in the background, showing byte and file
 * progress in a non-cancellable dialog. The first pass walks every item to total its files and
 * bytes; the second moves each item through FileOperations with this task as the progress
 * listener, then swaps the old path for the new one in FileIndex. Progress reports cross to the UI
 * thread as string pairs of name and size, where moved bytes are summed and the dialog is redrawn
 * once every sixteen reports. When all items are done the viewer reloads its folder and the dialog
 * is dismissed.
 */
package app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Formatter;

import app.model.FileItem;
import app.storage.FileIndex;
import app.storage.FileOperations;

import com.midatec.filecleaner.R;
import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;

import java.io.File;
import java.util.ArrayList;

public class MoveTask extends AsyncTask<Void, String, Void> implements FileOperations.ProgressListener {
    private Activity activity;
    private int fileCount = 0;
    private String destination;
    private ProgressDialog dialog;
    private ArrayList<FileItem> items;
    private long totalBytes = 0;
    private long movedBytes = 0;
    private int doneCount = 0;
    private int tickCounter;


    public MoveTask(Activity activity, ArrayList<FileItem> fileList, String destination) {
        this.activity = activity;
        this.items = fileList;
        this.destination = destination;
    }

    /**
     * Recursively adds the files and bytes under path to fileCount and totalBytes; unreadable or
     * empty folders and missing paths add nothing, and a plain file adds itself.
     */
    private void measure(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory() && file.canRead()) {
            String[] list = file.list();
            if (list == null || list.length <= 0) {
                return;
            }
            for (int i = 0; i < list.length; i++) {
                File child = new File(file.getAbsolutePath() + "/" + list[i]);
                if (child.isDirectory()) {
                    measure(child.getAbsolutePath());
                } else if (child.isFile()) {
                    this.fileCount++;
                    this.totalBytes += child.length();
                }
            }
        } else if (file.exists() && file.isFile()) {
            this.fileCount++;
            this.totalBytes += file.length();
        }
    }

    @Override
    public void onFileDone() {
        this.doneCount++;
    }

    @Override
    public void onProgress(String name, long size) {
        // The size is sent as text because the progress type is String; onProgressUpdate parses it
        // back.
        publishProgress(name, "" + size);
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (FileItem item : this.items) {
            measure(item.getPath());
        }
        for (FileItem item : this.items) {
            FileOperations.move(item.getPath(), this.destination, this.activity, this);
            // The old path is removed before the new one is added; the new one keeps the name from
            // the last slash on, e.g. /sdcard/a/b.txt moved into /sdcard/x becomes
            // /sdcard/x/b.txt.
            FileIndex.removePath(this.activity, item.getPath());
            FileIndex.addPath(this.activity, this.destination + item.getPath().substring(item.getPath().lastIndexOf("/")));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        ((FileViewerActivity) this.activity).reloadCurrentDirectory();
        dialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        this.movedBytes += Long.parseLong(values[1]);
        int i = this.tickCounter;
        // tickCounter runs from 0 to 16 and is reset here, so only reports 1, 17, 33 and so on
        // update the dialog, while movedBytes still grows on every report.
        if (i > 15) {
            this.tickCounter = 0;
            i = 0;
        }
        if (i == 0) {
            this.dialog.setMessage(values[0] + "\n(" + this.doneCount + " of " + this.fileCount + ")");
            // Moved bytes as a percentage of the total, matching setMax(100), e.g. 300 of 1200
            // bytes gives 25.
            this.dialog.setProgress((int) ((this.movedBytes * 100) / this.totalBytes));
            this.dialog.setProgressNumberFormat(String.format("%s / %s", Formatter.formatFileSize(this.activity, this.movedBytes), Formatter.formatFileSize(this.activity, this.totalBytes)));
        }
        this.tickCounter++;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.dialog = new ProgressDialog(this.activity);
        this.dialog.setTitle(this.activity.getString(R.string.moving) + "...");
        this.dialog.setMessage("Preparing");
        this.dialog.setMax(100);
        this.dialog.setProgress(0);
        // The horizontal bar is needed for the percentage to show.
        this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
}
