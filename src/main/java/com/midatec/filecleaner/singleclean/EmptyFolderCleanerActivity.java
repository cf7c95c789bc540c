/*
 * Lists folders that have no entries at all across each external storage root and lets the user
 * select and delete them. On creation a background scan task walks every root, sends progress to
 * this activity through the ScanListener callbacks and fills allItems; once it finishes, the list
 * and the action-bar subtitle are shown. Row taps and the select-all menu item keep each item's
 * selected flag and selectedItems in step, and the delete action hands both lists to
 * DeleteFilesTask. When processing finishes the selection is dropped and a fresh scan rebuilds the
 * list, since onScanStarted empties allItems first.
 */
package com.midatec.filecleaner.singleclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.midatec.filecleaner.common.ScanningActivity;

import java.io.File;
import java.util.ArrayList;

public class EmptyFolderCleanerActivity extends ScanningActivity implements FileScanTask.ScanListener {

    /**
     * Every folder the current scan found, filled on the scan thread and read by the adapter and
     * the selection code once the scan is done. The same FileItem objects are referenced from
     * selectedItems and from the adapter's own list.
     */
    private ArrayList<FileItem> allItems = new ArrayList<>();
    /**
     * Items the user picked, in the order picked, as a subset of allItems by reference. Its size
     * drives the subtitle, the back button and whether delete shows a dialog.
     */
    private ArrayList<FileItem> selectedItems = new ArrayList<>();

    private EmptyFolderAdapter adapter;
    /**
     * Reset to false when a scan finishes and by deselectAll, so the first select-all after either
     * one selects every item.
     */
    private boolean allSelected = false;

    /**
     * Clears every selection and redraws the list. The next select-all selects again.
     */
    private void deselectAll() {

        allSelected = false;
        selectedItems.clear();
        for (FileItem item : allItems) {
            item.setSelected(false);
        }

        refreshList();
        updateTitle();
    }

    /**
     * On Lollipop and later, when StoragePrefs records a storage root but no external permission,
     * only the storage access dialog is shown and nothing is deleted; the user has to choose
     * delete again afterwards.
     */
    private void confirmDelete() {
        if (VersionUtil.isLollipopOrLater() && StoragePrefs.hasStorageRoot(this) && !StoragePrefs.hasExternalPermission(this)) {
            StorageHelper.showAccessDialog(this);
        } else {
            if (selectedItems.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                // With three folders picked the message reads "3 file(s) are selected to delete,"
                // and the question follows on a new line.
                builder.setMessage(selectedItems.size() + " file(s) are selected to delete,\nwant to continue?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The task gets the activity's own lists, so it works on the selection as
                        // it stands when Yes is pressed.
                        DeleteFilesTask deleteTask = new DeleteFilesTask(EmptyFolderCleanerActivity.this,
                                selectedItems, allItems);

                        deleteTask.execute();

                    }
                });
                builder.setNegativeButton("No", null);
                builder.create().show();

            } else {
                // An empty selection never reaches a dialog or the delete task.
                Toast.makeText(this, "no items selected", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * allSelected records what the previous toggle did, until the selection is cleared. Clearing
     * selectedItems first keeps it free of duplicates when every item is added.
     */
    private void toggleSelectAll() {
        // The scan adds to the list on its own thread until it has finished.
        if (!scanTask.isFinished()) return;
        selectedItems.clear();

        if (allSelected) {
            for (FileItem item : allItems) {
                item.setSelected(false);
            }
        } else {
            for (FileItem item : allItems) {
                item.setSelected(true);
                selectedItems.add(item);
            }
        }

        refreshList();
        updateTitle();

        allSelected = !allSelected;
    }

    /**
     * Creates and attaches the adapter on first use; later calls only reload it. With zero items
     * the empty text replaces the list, which is what a finished scan shows when it found no empty
     * folder.
     */
    private void refreshList() {
        if (allItems != null && allItems.size() > 0) {

            if (adapter == null) {
                adapter = new EmptyFolderAdapter(this);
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
     * With 3 of 10 folders picked the subtitle reads "3 / 10"; with none picked it reads "10
     * folders". It is called after every change to either list so the numbers stay current.
     */
    private void updateTitle() {

        if (selectedItems.size() > 0) {
            getSupportActionBar().setTitle("Empty folders");
            getSupportActionBar().setSubtitle(selectedItems.size() + " / " + allItems.size());
        } else {
            getSupportActionBar().setTitle("Empty folders");
            getSupportActionBar().setSubtitle(allItems.size() + " folders");
        }

    }

    @Override
    public void onProcessFinished(String message) {
        Logger.i("@@@@@@@ processFinished");

        // The old selection refers to items the rescan will throw away, so it is emptied before
        // the new task starts; allItems itself is cleared by the new scan's onScanStarted.
        selectedItems.clear();
        // A finished AsyncTask cannot be executed a second time, so a new task instance is needed
        // for each scan.
        scanTask = new EmptyFolderScanTask(this);
        scanTask.execute();

    }

    /**
     * Walks each external storage root depth-first on a background thread and adds every readable
     * folder without entries to allItems.
     */
    class EmptyFolderScanTask extends FileScanTask {

        public EmptyFolderScanTask(ScanListener listener) {
            setListener(listener);
        }

        /**
         * Returns at once when stopped, so cancelling cuts off the whole remaining recursion. A
         * path that is not a directory is ignored, and each directory reached adds one to the
         * count whether or not it ends up listed.
         */
        private void scanFolder(String path) {
            if (isStopped()) return;

            File file = new File(path);

            if (file.isDirectory()) {

                File[] allFiles = file.listFiles();

                incrementCount();

                // The empty first value is what onProgress treats as no new storage name, so only
                // the message line changes.
                publishProgress("", "Folder : " + file.getAbsolutePath());

                // A null from listFiles means the folder could not be read, so it is not listed. A
                // folder that holds only files, or only other folders, is never listed itself.
                if (allFiles != null && allFiles.length > 0) {
                    for (File _file : allFiles) {
                        // Android and hidden folders are skipped together with everything under
                        // them, so an empty folder inside one is never listed.
                        if (_file.isDirectory() && !isAndroidFolder(_file) && !isHiddenFile(_file)) {
                            scanFolder(_file.getAbsolutePath());
                        }
                    }
                } else if (allFiles != null) {
                    // A folder without any entries is listed as empty
                    FileItem fileItem = new FileItem();
                    fileItem.setName(file.getName());
                    fileItem.setPath(file.getAbsolutePath());
                    // Marking it safe makes its row show the safe-to-delete badge.
                    fileItem.setSafeToDelete(true);

                    allItems.add(fileItem);
                }

            }
        }

        /**
         * Roots are scanned one after another, and before each walk the storage label switches to
         * "Internal Memory" or "sdcard". allItems stays in walk order; nothing sorts it.
         */
        @Override
        protected Void doInBackground(Void... params) {

            for (String storage : StorageHelper.getExternalRoots(EmptyFolderCleanerActivity.this)) {

                publishProgress(StorageHelper.isInPrimaryStorage(storage) ? "Internal Memory" : "sdcard", "Initializing...");
                scanFolder(storage);
            }

            return null;
        }
    }

    /**
     * Runs before the walk, so every scan, including the rescan after processing, starts from an
     * empty list; list and empty text stay hidden behind the loading view until onScanFinished.
     */
    @Override
    public void onScanStarted() {
        allItems.clear();

        loadingParent.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(String folder, String message, int count) {
        // Only a non-empty folder value changes the scanning label, so per-folder updates keep the
        // current storage name. The count shown here is the number of folders visited.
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
        // folder-tree picker, are handled; every other result goes only to the superclass.
        if (VersionUtil.isKitKatOrLater() && requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                Uri treeUri = intent.getData();
                // Only a tree that the StoragePrefs check accepts as removable is kept; any other
                // pick leads to a dialog that can reopen the picker.
                if (StoragePrefs.isRemovableTreeUri(intent.getData())) {
                    // Keep access to the selected tree and remember it
                    grantUriPermission(getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Persisting read and write access keeps it valid after the app or device
                    // restarts, so the user is not asked again.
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
                                    EmptyFolderCleanerActivity.this.startActivityForResult(intent, 42);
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
                                EmptyFolderCleanerActivity.this.startActivityForResult(intent, 42);

                            }
                        });

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection; only with nothing selected does it leave the screen.
        if (selectedItems.size() > 0) {
            deselectAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Empty folders");
        // Runs before any scan, so the subtitle shows "0 folders" at first.
        updateTitle();

        scanTask = new EmptyFolderScanTask(this);
        // The thread pool executor lets this scan run beside other AsyncTasks instead of queueing
        // behind them on the serial executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
     * Shows one row per item from its own copy of the list; a tap toggles selection directly on
     * the shared FileItem and in the activity's selectedItems.
     */
    public class EmptyFolderAdapter extends RecyclerView.Adapter<EmptyFolderAdapter.EmptyFolderViewHolder> {
        private Activity activity;
        private ArrayList<FileItem> items = new ArrayList<>();

        public EmptyFolderAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final EmptyFolderViewHolder holder, int position) {
            final FileItem item = items.get(position);

            holder.title.setText(item.getName());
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

            // A new listener on every bind captures this row's item, so a recycled holder never
            // toggles the item it showed before. selectedItems.remove matches by identity, so only
            // this exact item leaves the list.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        holder.checkBox.setChecked(false);
                        selectedItems.remove(item);
                        updateTitle();
                    } else {
                        item.setSelected(true);
                        holder.checkBox.setChecked(true);
                        selectedItems.add(item);
                        updateTitle();
                    }
                }
            });
        }

        @Override
        public EmptyFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(activity).inflate(R.layout.single_view_activity_child_items, parent, false);
            EmptyFolderViewHolder viewHolder = new EmptyFolderViewHolder(view);

            return viewHolder;
        }

        class EmptyFolderViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            RelativeLayout parentLayout;
            TextView title, fileInfo, safeToDeletePatch, fileSize;
            CheckBox checkBox;

            public EmptyFolderViewHolder(View itemView) {
                super(itemView);

                parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
                icon = (ImageView) itemView.findViewById(R.id.iconImg);
                title = (TextView) itemView.findViewById(R.id.titleText);
                fileSize = (TextView) itemView.findViewById(R.id.fileSizeText);
                checkBox = (CheckBox) itemView.findViewById(R.id.multiselect_checkbox);
                fileInfo = (TextView) itemView.findViewById(R.id.fileInfoText);
                safeToDeletePatch = (TextView) itemView.findViewById(R.id.safe_to_delete_patch);

                // Folder rows have no size, and every row uses the folder icon, so both are set
                // once per holder instead of on every bind.
                fileSize.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.placeholder_folder);

            }
        }

        /**
         * Copies the references into the adapter's own list, so later changes to the source list
         * show only after the next call. It clears and notifies first, then reports the whole new
         * range as inserted.
         */
        public void setItems(ArrayList<FileItem> items) {
            this.items.clear();
            notifyDataSetChanged();
            this.items.addAll(items);
            notifyItemRangeInserted(0, this.items.size());
        }
    }
}
