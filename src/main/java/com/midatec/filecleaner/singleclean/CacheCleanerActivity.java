/*
 * Scans every external storage root for folders whose lower-cased name is cache or contains
 * thumbnail or temp, lists each non-empty one with its size, and lets the user select and delete
 * them. A background scan task fills the shared items list and totalSize and reports progress
 * through the ScanListener callbacks. The list and subtitle are refreshed once a scan has finished
 * without being canceled. Selection state is kept in step across the items' selected flags,
 * selectedItems, selectedSize and allSelected, and changes through row taps, select-all, back and
 * clearSelection.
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
import android.text.TextUtils;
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
import app.util.IntentUtil;
import app.util.VersionUtil;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.FileScanTask;
import com.midatec.filecleaner.common.MyApplication;
import com.midatec.filecleaner.common.ScanningActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class CacheCleanerActivity extends ScanningActivity implements FileScanTask.ScanListener {

    /**
     * Created on the first non-empty refresh and reused afterwards.
     */
    private CacheAdapter adapter;
    /**
     * Written by the scan on its background thread and read by the UI after the scan finishes. The
     * adapter copies this list but shares the FileItem objects, so selected flags set here show in
     * the rows.
     */
    private ArrayList<FileItem> items = new ArrayList<>();
    private ArrayList<FileItem> selectedItems = new ArrayList<>();
    /**
     * Sum of all found folder sizes, shown in the subtitle when nothing is selected.
     */
    private long totalSize;
    /**
     * Sum of sizes in selectedItems; each add or remove of an item must adjust it by that item's
     * size.
     */
    private long selectedSize;
    /**
     * Whether the last select-all selected everything, so the next one deselects; single-row taps
     * do not change it.
     */
    private boolean allSelected = false;

    /**
     * Deselects every item and resets the counters without touching the scan results, then redraws
     * the rows and subtitle.
     */
    private void clearSelection() {
        selectedSize = 0;
        // The next select-all selects again.
        allSelected = false;
        selectedItems.clear();
        for (FileItem item : items) {
            item.setSelected(false);
        }
        updateList();

        updateTitle();
    }

    private void deleteSelected() {

        // On Lollipop and later, when a storage root is recorded but external permission is not,
        // the access dialog is shown and nothing is deleted.
        if (VersionUtil.isLollipopOrLater() && StoragePrefs.hasStorageRoot(this)
                && !StoragePrefs.hasExternalPermission(this)) {
            StorageHelper.showAccessDialog(this);
        } else {

            if (selectedItems.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                builder.setMessage(selectedItems.size() + " file(s) are selected to delete,\nwant to continue?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletion starts only after the user confirms; the task receives the
                        // activity's live selection and item lists.
                        new DeleteFilesTask(CacheCleanerActivity.this, selectedItems, items).execute();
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
     * Returns the second-to-last path segment, the folder holding the match. For example,
     * /storage/emulated/0/Android/data/pkg.name/cache splits into eight parts and gives pkg.name.
     * A path with two or fewer parts, such as /cache, gives an empty string.
     */
    private String parentFolderName(String path) {
        String[] parts = path.split("/");
        if (parts.length > 2) {
            return parts[parts.length - 2];
        }
        return "";
    }

    private void toggleSelectAll() {
        // The scan adds to the list on its own thread until it has finished.
        if (!scanTask.isFinished()) return;
        // The selection is rebuilt from scratch either way, so selectedSize is recomputed rather
        // than adjusted.
        selectedItems.clear();
        selectedSize = 0;
        if (allSelected) {
            for (FileItem item : items) {
                item.setSelected(false);
            }
        } else {
            for (FileItem item : items) {
                item.setSelected(true);
                selectedSize += item.getSize();
                selectedItems.add(item);
            }
        }
        updateList();
        updateTitle();
        // Flipped last, after the loops have used the old value to choose between select and
        // deselect.
        allSelected = !allSelected;
    }

    private void updateList() {

        // The adapter is created or refilled only when there are items; otherwise the empty text
        // replaces the list.
        if (items != null && items.size() > 0) {

            if (adapter == null) {
                adapter = new CacheAdapter();
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }

            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        if (selectedItems.size() > 0) {
            // With a selection, the subtitle shows the selected and total counts and the selected
            // size, for example 3 / 10, 4.2 MB; otherwise it shows the item count and total size.
            getSupportActionBar().setSubtitle(selectedItems.size() + " / " + items.size() + ", " + Formatter.formatFileSize(this, selectedSize));
        } else {
            getSupportActionBar().setSubtitle(items.size() + " Apps, " + Formatter.formatFileSize(this, totalSize));
        }
    }

    @Override
    public void onProcessFinished(String processValue) {
        Logger.i("@@@@@@@ processFinished");
        // The old selection is dropped before rescanning; onScanStarted then clears the items and
        // both totals.
        selectedItems.clear();

        scanTask = new CacheScanTask(this);
        // Started with execute(), not the thread pool executor used in onCreate.
        scanTask.execute();
    }

    @Override
    public void onScanStarted() {
        // Resets the totals and the list the scan adds to, and hides the list behind the loading
        // view.
        totalSize = 0;
        selectedSize = 0;
        items.clear();

        loadingParent.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(String currentSDCard, String currentFolder, int totalFiles) {
        // Folder-level progress passes an empty storage name, so only the per-root message changes
        // the scanning label.
        if (currentSDCard.length() > 0) {
            scanningValueText.setText("Scanning: " + currentSDCard);
        }

        loadingText.setText(currentFolder);
        totalScannedText.setText("Total files scanned: " + totalFiles);
    }

    @Override
    public void onScanFinished(boolean canceled) {
        // A canceled scan leaves the loading view and lists as they are.
        if (!canceled) {
            loadingParent.setVisibility(View.GONE);
            updateList();
            updateTitle();
            allSelected = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears an active selection; only with nothing selected does it leave the
        // screen.
        if (selectedItems.size() > 0) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_folder_cleaner_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_select_all) {
            toggleSelectAll();
        } else if (itemId == R.id.action_delete) {
            deleteSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (VersionUtil.isKitKatOrLater()) {

            // Result of the document-tree picker; the picker is reopened with the same code, so
            // retries also land here.
            if (requestCode == 42) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = resultData.getData();
                    // Only a removable-storage tree is accepted. Its read and write access is
                    // persisted, and the tree URI and a granted flag are saved to prefs.
                    boolean isExternalStorage = StoragePrefs.isRemovableTreeUri(resultData.getData());
                    if (isExternalStorage) {
                        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        prefs.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                        prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();

                    } else {
                        DialogUtil.showConfirm(this,
                                getString(R.string.message),
                                getString(R.string.please_select_only_sdcard),
                                getString(R.string.continue_txt),
                                getString(R.string.cancel),
                                new DialogUtil.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        startActivityForResult(intent, 42);
                                    }
                                });
                    }
                } else {
                    // The user backed out of the picker; confirming reopens it.
                    DialogUtil.showConfirm(this,
                            getString(R.string.message),
                            getString(R.string.must_select_only_sdcard),
                            getString(R.string.continue_txt),
                            getString(R.string.cancel),
                            new DialogUtil.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(intent, 42);
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Temporary files");
        updateTitle();

        scanTask = new CacheScanTask(this);
        // The first scan runs on the thread pool executor, so it can run alongside other
        // AsyncTasks.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class CacheScanTask extends FileScanTask {

        public CacheScanTask(ScanListener listener) {
            setListener(listener);
        }

        /**
         * Depth-first walk over subdirectories only; plain files are ignored. A folder whose name
         * matches is recorded with its full recursive size and not descended into, so matches
         * nested inside it are not listed twice.
         */
        private void scanDirectory(File directory) {
            // check if canceled.
            if (isStopped()) {
                return;
            }

            // Locale.ROOT keeps lower-casing the same in every device locale, so names such as
            // Cache and TEMP match.
            String name = directory.getName().toLowerCase(Locale.ROOT);

            if (name.equals("cache") || name.contains("thumbnail") || name.contains("temp")) {
                long size = FileUtils.sizeOfDirectory(directory);
                // Empty matching folders are skipped and, like any match, not searched further.
                if (size > 0) {
                    FileItem item = new FileItem();

                    String parent = parentFolderName(directory.getAbsolutePath());
                    // The parent folder name is looked up as an app. An empty label means no app
                    // matched, and such rows are titled with the folder name and flagged not
                    // deletable, which makes them show their path and a folder icon.
                    String appName = IntentUtil.getAppLabel(CacheCleanerActivity.this, parent);
                    // Title
                    if (TextUtils.isEmpty(appName)) {
                        item.setName(directory.getName());
                        item.setDeletable(false);
                    } else {
                        item.setName(appName + " cache");
                        item.setDeletable(true);
                    }

                    // Description
                    item.setDescription(parent);
                    item.setSize(size);
                    item.setFormattedSize(Formatter.formatFileSize(CacheCleanerActivity.this, size));
                    item.setPath(directory.getAbsolutePath());
                    item.setSafeToDelete(true);
                    // totalSize and items are changed here on the background thread.
                    totalSize += size;
                    items.add(item);
                }
                return;
            }

            File[] children = directory.listFiles();
            if (null != children && children.length > 0) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // Every subdirectory entered adds one to the scanned count, and the
                        // progress message names the folder being listed.
                        incrementCount();
                        publishProgress("", "Folder : " + directory.getAbsolutePath());
                        scanDirectory(child);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (String path : StorageHelper.getExternalRoots(CacheCleanerActivity.this)) {

                boolean isMountedOnPrimaryStorage = StorageHelper.isInPrimaryStorage(path);
                publishProgress(isMountedOnPrimaryStorage ? "Internal Memory" : "sdcard", "Initializing...");

                scanDirectory(new File(path));
            }

            // A stopped scan returns before sorting.
            if (isStopped()) {
                return null;
            }

            // Sorting happens once, after all roots are scanned.
            Collections.sort(items, new FileSizeComparator());

            return null;
        }

    }

    public class CacheAdapter extends RecyclerView.Adapter<CacheAdapter.CacheViewHolder> {
        /**
         * The adapter's own list, separate from the activity's list of the same name but holding
         * the same FileItem objects.
         */
        private ArrayList<FileItem> items = new ArrayList<FileItem>();

        public void setItems(ArrayList<FileItem> fileItems) {
            // Clearing and notifying before refilling makes the view drop all old rows and then
            // insert the full new range; for example, 5 items become rows 0 to 4.
            items.clear();
            notifyDataSetChanged();

            items.addAll(fileItems);
            notifyItemRangeInserted(0, items.size());
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(CacheCleanerActivity.this).inflate(R.layout.single_view_activity_child_items, parent, false);
            CacheViewHolder holder = new CacheViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final CacheViewHolder holder, final int position) {
            final FileItem currentItem = items.get(position);

            holder.titleText.setText(currentItem.getName());
            holder.fileSizeText.setText(currentItem.getFormattedSize());
            // Deletable rows load the app icon through the shared Picasso instance, keyed by the
            // stored parent folder name. Other rows cancel any pending load first, so a recycled
            // view does not receive an icon meant for another row.
            if (currentItem.isDeletable()) {
                MyApplication.picasso.load("app-icon-apk:" + currentItem.getDescription())
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.apk_placeholder)
                        .into(holder.iconImg);
                holder.fileInfoText.setVisibility(View.GONE);
            } else {
                MyApplication.picasso.cancelRequest(holder.iconImg);
                holder.iconImg.setImageResource(R.drawable.placeholder_folder);
                holder.fileInfoText.setVisibility(View.VISIBLE);
                holder.fileInfoText.setText(currentItem.getPath());
            }

            if (currentItem.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            if (currentItem.isSafeToDelete()) {
                holder.safeToDeletePatch.setVisibility(View.VISIBLE);
            } else {
                holder.safeToDeletePatch.setVisibility(View.GONE);
            }

            // A new listener is bound on each bind. A tap flips the item's flag, moves it in or
            // out of selectedItems and adjusts selectedSize by its size; for example, selecting a
            // 2 MB row after a 3 MB one gives 5 MB.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItem.isSelected()) {
                        currentItem.setSelected(false);

                        selectedSize = selectedSize - currentItem.getSize();
                        holder.checkBox.setChecked(false);
                        selectedItems.remove(currentItem);
                    } else {
                        currentItem.setSelected(true);
                        selectedSize = selectedSize + currentItem.getSize();
                        holder.checkBox.setChecked(true);
                        selectedItems.add(currentItem);
                    }

                    updateTitle();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's child views once, so binding does not search the layout again.
         */
        class CacheViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            ImageView iconImg;
            TextView titleText;
            TextView fileSizeText;
            CheckBox checkBox;
            TextView fileInfoText;
            TextView safeToDeletePatch;

            public CacheViewHolder(View view) {
                super(view);

                parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
                iconImg = (ImageView) view.findViewById(R.id.iconImg);
                titleText = (TextView) view.findViewById(R.id.titleText);
                fileSizeText = (TextView) view.findViewById(R.id.fileSizeText);
                checkBox = (CheckBox) view.findViewById(R.id.multiselect_checkbox);
                fileInfoText = (TextView) view.findViewById(R.id.fileInfoText);
                safeToDeletePatch = (TextView) view.findViewById(R.id.safe_to_delete_patch);
            }
        }
    }

}
