/*
 * Finds non-empty files typed as OTHERS or APK on each external storage root, lists them largest
 * first with their sizes, and lets the user select and delete them. A background scan task walks
 * the roots, adds matching files to allItems and totalSize, then sorts the list before the
 * activity shows it. Selection lives in three places that must change together: each item's flag,
 * selectedItems and selectedSize, which row taps, select-all and deselect-all update in step. The
 * subtitle reads counts and sizes from these fields, and after processing the selection is cleared
 * and a rescan starts, with onScanStarted resetting both totals.
 */
package com.midatec.filecleaner.singleclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.StorageHelper;
import app.storage.StoragePrefs;
import app.util.DialogUtil;
import app.util.VersionUtil;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.FileScanTask;
import com.midatec.filecleaner.common.MyApplication;
import com.midatec.filecleaner.common.ScanningActivity;
import com.midatec.filecleaner.deepclean.FileTypeResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MiscellaneousFilesCleanerActivity extends ScanningActivity implements FileScanTask.ScanListener {

    private MiscellaneousFilesAdapter adapter;
    private ArrayList<FileItem> allItems = new ArrayList<>();
    private ArrayList<FileItem> selectedItems = new ArrayList<>();
    /**
     * Sum in bytes of every listed file, grown by addFile on the scan thread and reset in
     * onScanStarted.
     */
    private long totalSize;
    /**
     * Sum in bytes of the selected files; it has to change whenever an item joins or leaves
     * selectedItems, or the size in the subtitle goes wrong.
     */
    private long selectedSize;
    /**
     * Reset to false when a scan finishes and by deselectAll, so the first select-all after either
     * one selects every item.
     */
    private boolean allSelected = false;

    // Only files of type OTHERS or APK are listed
    private void addFile(File file) {
        // The type is worked out from the file name alone; files of other types are dropped here
        // without being listed or added to totalSize.
        FileTypeResolver.FileType type = FileTypeResolver.detectFileType(file.getName());

        if (type == FileTypeResolver.FileType.OTHERS
                || type == FileTypeResolver.FileType.APK) {

            FileItem fileItem = new FileItem();

            fileItem.setName(file.getName());
            fileItem.setPath(file.toString());
            // Keeps the text after the last '/', so a parent of "/storage/emulated/0/Download"
            // gives "Download".
            fileItem.setParentName(file.getParent().substring(file.getParent().lastIndexOf("/") + 1));
            fileItem.setModifiedTime(file.lastModified());
            fileItem.setSize(file.length());
            // Formatted once here on the scan thread, so binding a row only sets text.
            fileItem.setFormattedSize(Formatter.formatFileSize(this, file.length()));
            fileItem.setType(type);
            fileItem.setSafeToDelete(true);

            allItems.add(fileItem);

            // Only listed files are added, so the total always matches the list.
            totalSize += fileItem.getSize();
        }
    }

    private void deselectAll() {
        // selectedSize must go back to zero together with the selection, or the subtitle would
        // show a stale size. The next select-all selects again.
        selectedSize = 0;
        allSelected = false;
        selectedItems.clear();
        for (FileItem item : allItems) {
            item.setSelected(false);
        }

        refreshList();
        updateTitle();
    }

    /**
     * On Lollipop and later, a recorded storage root without recorded external permission brings
     * up the access dialog in place of any deletion; delete has to be chosen again afterwards.
     */
    private void confirmDelete() {
        if (VersionUtil.isLollipopOrLater() && StoragePrefs.hasStorageRoot(this) && !StoragePrefs.hasExternalPermission(this)) {
            StorageHelper.showAccessDialog(this);
        } else {
            if (selectedItems.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                builder.setMessage(selectedItems.size() + " file(s) are selected to delete,\nwant to continue?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The task gets the activity's own lists, so it works on the selection as
                        // it stands when Yes is pressed.
                        DeleteFilesTask deleteTask = new DeleteFilesTask(MiscellaneousFilesCleanerActivity.this,
                                selectedItems, allItems);

                        deleteTask.execute();
                    }
                });
                builder.setNegativeButton("No", null);
                builder.create().show();

            } else {
                Toast.makeText(this, "no items selected", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * selectedSize is rebuilt from zero together with selectedItems: for files of 100 and 50
     * bytes, select-all gives 150, and the next toggle leaves 0 with nothing selected.
     */
    private void toggleSelectAll() {
        // The scan adds to the list on its own thread until it has finished.
        if (!scanTask.isFinished()) return;
        selectedItems.clear();
        selectedSize = 0;

        if (allSelected) {
            for (FileItem item : allItems) {
                item.setSelected(false);
            }
        } else {

            for (FileItem item : allItems) {
                item.setSelected(true);
                selectedSize += item.getSize();
                selectedItems.add(item);
            }
        }

        refreshList();
        updateTitle();

        allSelected = !allSelected;
    }

    /**
     * Creates and attaches the adapter on first use; later calls only reload it. With zero items
     * the empty text replaces the list.
     */
    private void refreshList() {
        if (allItems != null && allItems.size() > 0) {

            if (adapter == null) {
                adapter = new MiscellaneousFilesCleanerActivity.MiscellaneousFilesAdapter();
                adapter.setItems(allItems);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(allItems);
            }

            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * With 2 of 5 files picked the subtitle reads "2 / 5, " followed by the formatted
     * selectedSize; with none picked it reads "5 files, " followed by the formatted totalSize. The
     * title itself is set once in onCreate.
     */
    private void updateTitle() {

        if (selectedItems.size() > 0) {
            getSupportActionBar().setSubtitle(
                    selectedItems.size() + " / " + allItems.size() + ", " + Formatter.formatFileSize(this, selectedSize));
        } else {
            getSupportActionBar().setSubtitle(allItems.size() + " files, " + Formatter.formatFileSize(this, totalSize));
        }

    }

    @Override
    public void onProcessFinished(String message) {
        Logger.i("@@@@@@@ processFinished");

        // selectedSize is not touched here; the new scan's onScanStarted sets it back to zero.
        selectedItems.clear();
        // A finished AsyncTask cannot run twice, so each rescan needs a new task instance.
        scanTask = new MiscellaneousFilesCleanerActivity.MiscellaneousScanTask(this);
        scanTask.execute();

    }

    /**
     * Walks each storage root depth-first on a background thread, handing every non-empty regular
     * file to addFile and counting it, then sorts the result.
     */
    class MiscellaneousScanTask extends FileScanTask {

        public MiscellaneousScanTask(ScanListener listener) {
            setListener(listener);
        }

        private void scanFolder(File file) {
            // Returns at once when stopped, so cancelling cuts off the rest of the recursion. A
            // null or empty listing adds nothing.
            if (isStopped()) return;

            if (file.isDirectory()) {

                File[] allFiles = file.listFiles();

                if (allFiles != null && allFiles.length > 0) {
                    for (File _file : allFiles) {
                        if (_file.isDirectory()) {
                            // Android and hidden folders are skipped together with everything
                            // under them.
                            if (!isAndroidFolder(_file) && !isHiddenFile(_file)) {

                                scanFolder(_file);
                                // Published only after the subfolder's walk returns, so the
                                // message names a folder that is already done.
                                publishProgress("", "Folder : " + _file.toString());
                            }
                        } else {

                            // Zero-byte files are neither listed nor counted. The count does
                            // include non-empty files that addFile then drops because of their
                            // type.
                            if (_file.length() > 0) {
                                addFile(_file);
                                incrementCount();
                                publishProgress("", "File : " + _file.toString());
                            }
                        }
                    }
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (String storage : StorageHelper.getExternalRoots(MiscellaneousFilesCleanerActivity.this)) {

                publishProgress(StorageHelper.isInPrimaryStorage(storage) ? "Internal Memory" : "sdcard", "Initializing...");
                scanFolder(new File(storage));
            }

            // Sorted once after all roots are walked, so the order is largest first across roots,
            // and it is done before the task returns.
            Collections.sort(allItems, new FileSizeComparator());
            return null;
        }
    }

    @Override
    public void onScanStarted() {

        // Both totals go back to zero along with the list, so a rescan never adds onto old sums.
        totalSize = 0;
        selectedSize = 0;

        allItems.clear();

        loadingParent.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(String folder, String message, int count) {
        // Only a non-empty folder value changes the scanning label, so per-file and per-folder
        // updates keep the current storage name.
        if (folder.length() > 0) {
            scanningValueText.setText("Scanning: " + folder);
        }
        loadingText.setText(message);
        totalScannedText.setText("Total files scanned: " + count);
    }

    @Override
    public void onScanFinished(boolean canceled) {

        // A cancelled scan leaves the loading view and any partial list as they are.
        if (canceled) return;

        loadingParent.setVisibility(View.GONE);

        refreshList();
        updateTitle();

        // A fresh list holds only unselected items, so the next select-all has to select.
        allSelected = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results carrying request code 42, the code both retry dialogs below use for the
        // folder-tree picker, are handled; other results go only to the superclass.
        if (VersionUtil.isKitKatOrLater() && requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                Uri treeUri = intent.getData();
                // Only a tree the StoragePrefs check accepts as removable is kept; any other pick
                // leads to a dialog that can reopen the picker.
                if (StoragePrefs.isRemovableTreeUri(intent.getData())) {
                    // Keep access to the selected tree and remember it
                    grantUriPermission(getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Persisting read and write access keeps it valid after a restart, so the user
                    // is not asked again.
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // commit writes synchronously, so the URI and the flag are stored before this
                    // method returns.
                    prefs.edit().putString("storage_test_external_uri",
                            treeUri.toString()).commit();
                    prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();

                } else {

                    DialogUtil.showConfirm(this,
                            getString(R.string.message),
                            getString(R.string.please_select_only_sdcard),
                            getString(R.string.continue_txt), getString(R.string.cancel),
                            new DialogUtil.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(
                                            Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    // Reusing 42 routes the new pick back through this method,
                                    // where it is checked again.
                                    MiscellaneousFilesCleanerActivity.this.startActivityForResult(intent, 42);
                                }
                            });

                }
            } else {

                // Any result other than RESULT_OK, such as backing out of the picker, shows this
                // dialog, whose confirm button reopens the picker.
                DialogUtil.showConfirm(this,
                        getString(R.string.message),
                        getString(R.string.must_select_only_sdcard),
                        getString(R.string.continue_txt), getString(R.string.cancel),
                        new DialogUtil.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(
                                        Intent.ACTION_OPEN_DOCUMENT_TREE);
                                MiscellaneousFilesCleanerActivity.this.startActivityForResult(intent, 42);

                            }
                        });

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection and its size; only with nothing selected does it leave the
        // screen.
        if (selectedItems.size() > 0) {
            deselectAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Miscellaneous files");
        // Runs before any scan, so the subtitle starts with "0 files, " and a formatted zero size.
        updateTitle();

        scanTask = new MiscellaneousScanTask(this);
        // The thread pool executor lets this scan run beside other AsyncTasks instead of queueing
        // on the serial executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the empty-folder screen's menu resource; its delete and select-all ids are the ones
        // handled below.
        getMenuInflater().inflate(R.menu.empty_folder_cleaner_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_select_all:
                toggleSelectAll();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one row per item from its own copy of the list; a tap toggles the shared FileItem,
     * selectedItems and selectedSize together.
     */
    public class MiscellaneousFilesAdapter extends RecyclerView.Adapter<MiscellaneousFilesAdapter.MiscellaneousFilesViewHolder> {
        private ArrayList<FileItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final MiscellaneousFilesViewHolder holder, int position) {
            final FileItem item = items.get(position);

            holder.title.setText(item.getName());
            // Unlike the empty-folder rows, these rows show the size text formatted during the
            // scan.
            holder.fileSize.setText(item.getFormattedSize());
            holder.fileInfo.setText(item.getPath());

            // Set on every bind because holders are reused for other rows and would otherwise keep
            // the old check state.
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            if (item.isSafeToDelete()) {
                holder.safeToDeletePatch.setVisibility(View.VISIBLE);
            } else {
                holder.safeToDeletePatch.setVisibility(View.GONE);
            }


            if (item.getType() == FileTypeResolver.FileType.APK) {

                // Builds a load string from the APK's path and hands it to MyApplication.picasso,
                // fitted and center-cropped in RGB_565, two bytes per pixel, with the APK
                // placeholder shown until it arrives.
                String uriString = "app-icon-apk:" + item.getPath();

                MyApplication
                        .picasso
                        .load(uriString)
                        .fit()
                        .centerCrop().config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholder_apk)
                        .into(holder.icon);
            } else {
                // Set explicitly, with any pending load cancelled, so a recycled holder that showed
                // an APK icon does not keep it.
                MyApplication.picasso.cancelRequest(holder.icon);
                holder.icon.setImageResource(R.drawable.placeholder_others);
            }


            // A new listener on every bind captures this row's item. selectedSize follows each
            // toggle: picking files of 100 and 50 bytes gives 150, and dropping the first leaves
            // 50; remove matches by identity.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        selectedSize -= item.getSize();
                        holder.checkBox.setChecked(false);
                        selectedItems.remove(item);
                    } else {
                        item.setSelected(true);
                        selectedSize += item.getSize();
                        holder.checkBox.setChecked(true);
                        selectedItems.add(item);

                    }

                    updateTitle();
                }
            });
        }

        @Override
        public MiscellaneousFilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(MiscellaneousFilesCleanerActivity.this)
                    .inflate(R.layout.single_view_activity_child_items, parent, false);
            MiscellaneousFilesViewHolder viewHolder = new MiscellaneousFilesViewHolder(view);

            return viewHolder;
        }

        class MiscellaneousFilesViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            RelativeLayout parentLayout;
            TextView title, fileInfo, safeToDeletePatch, fileSize;
            CheckBox checkBox;

            public MiscellaneousFilesViewHolder(View itemView) {
                super(itemView);

                parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
                icon = (ImageView) itemView.findViewById(R.id.iconImg);
                title = (TextView) itemView.findViewById(R.id.titleText);
                fileSize = (TextView) itemView.findViewById(R.id.fileSizeText);
                checkBox = (CheckBox) itemView.findViewById(R.id.multiselect_checkbox);
                fileInfo = (TextView) itemView.findViewById(R.id.fileInfoText);
                safeToDeletePatch = (TextView) itemView.findViewById(R.id.safe_to_delete_patch);

                // Starts with the generic icon; each bind then loads an APK icon or sets the
                // generic one again.
                icon.setImageResource(R.drawable.placeholder_others);
            }
        }

        /**
         * Copies the references into the adapter's own list; it clears and notifies first, then
         * reports the whole new range as inserted.
         */
        public void setItems(ArrayList<FileItem> items) {
            this.items.clear();
            notifyDataSetChanged();
            this.items.addAll(items);
            notifyItemRangeInserted(0, this.items.size());
        }
    }
}
