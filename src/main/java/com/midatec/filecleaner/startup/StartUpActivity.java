/*
 * Home screen showing a storage header and cleanup cards in a RecyclerView. onStart asks for
 * storage permissions on Android M and above and builds the list immediately or after the
 * permission callback. buildItems refills the shared items list: only the header in pick mode,
 * otherwise the header, seven cards and a background MediaStore query that appends a Deep Analyse
 * card. The adapter picks a layout by each item's view type, and card taps open a screen by
 * category. Header taps open the file viewer, whose picked file onActivityResult returns in pick
 * mode.
 */
package com.midatec.filecleaner.startup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.StorageHelper;
import app.util.AdManager;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.appmanager.AppScanActivity;
import com.midatec.filecleaner.common.CloseDialog;
import com.midatec.filecleaner.common.CommonFileUtils;
import com.midatec.filecleaner.deepclean.DeepScanActivity;
import com.midatec.filecleaner.duplicatefiles.DuplicateScanActivity;
import com.midatec.filecleaner.filemanager.ui.FileViewerActivity;
import com.midatec.filecleaner.singleclean.CacheCleanerActivity;
import com.midatec.filecleaner.singleclean.EmptyFolderCleanerActivity;
import com.midatec.filecleaner.singleclean.MiscellaneousFilesCleanerActivity;

import java.io.File;
import java.util.ArrayList;

public class StartUpActivity extends BaseDrawerActivity {

    /**
     * The same list object is handed to the adapter. buildItems and DeepAnalyseTask both change
     * it, and the adapter sees each change after a notify.
     */
    private ArrayList<StartUpItem> items = new ArrayList<>();

    private CloseDialog exitDialog;
    /**
     * Set to true only by buildItems when the launching intent asks for content. It decides
     * whether the file viewer returns a file and whether onActivityResult answers the caller.
     */
    private boolean pickMode = false;
    private RecyclerView recyclerView;

    private StartUpAdapter adapter;
    private DeepAnalyseTask deepAnalyseTask;

    /**
     * The path DeepAnalyseTask's onPostExecute uses to append its card.
     */
    private synchronized void addItem(StartUpItem item) {
        items.add(item);
    }

    /**
     * Runs on every onStart with permissions, so the list is cleared first. Without that,
     * returning from a cleaner screen would repeat all eight rows.
     */
    private void buildItems() {
        items.clear();
        // Storage roots are refreshed before the header binds, because the header reads them.
        StorageHelper.recheckStorageRoots(this, prefs);

        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            pickMode = true;
            // A view type of 1 marks the header, which carries no text or category.
            items.add(new StartUpItem(1));
            refreshAdapter();
        } else {
            items.add(new StartUpItem(1));
            // The trailing 2 marks a card row; the category decides which screen its button opens.
            items.add(new StartUpItem("Large files", "Delete large files to release memory", "Select and delete files", CleanCategory.LargeFiles,2));
            items.add(new StartUpItem("Temporary files", "Delete temporary cache files and thumbnails", "Clean caches", CleanCategory.AppCaches,2));
            items.add(new StartUpItem("Duplicate files", "Remove duplicate files and free up extra spaces", "Select and delete duplicates", CleanCategory.DuplicateFinder,2));
            items.add(new StartUpItem("Miscellaneous files", "Remove unwanted miscellaneous files and free up extra spaces", "Select and delete miscellaneous", CleanCategory.Miscellaneous,2));
            items.add(new StartUpItem("Apps storage", "Analyse apps storage and uninstall unused apps", "Analyse and clean", CleanCategory.AppUninstall,2));
            items.add(new StartUpItem("Empty Folders", "Delete all empty folder", "Clean empty folders", CleanCategory.EmptyFolders,2));
            items.add(new StartUpItem("WhatsApp analyse", "Analyse WhatsApp media storage and free up extra spaces", "Analyse and clean", CleanCategory.WhatsAppAnalyse,2));
            refreshAdapter();
            // Runs on the thread pool so it does not queue behind other AsyncTasks. Its Deep
            // Analyse card is added when the query finishes; an earlier run still going adds none.
            if (deepAnalyseTask != null) deepAnalyseTask.cancel(false);
            deepAnalyseTask = new DeepAnalyseTask();
            deepAnalyseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * An empty list changes nothing and leaves the RecyclerView visibility untouched. The first
     * non-empty call creates the adapter; later calls hand over the list and redraw every row.
     */
    private void refreshAdapter() {
        if (items != null && items.size() > 0) {
            // first time creation
            if (adapter == null) {
                adapter = new StartUpAdapter(this, items);
                recyclerView.setAdapter(adapter);
            } else {
                // subsequent update of data
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when a request dialog was started, so onStart waits for
     * onRequestPermissionsResult. Returns false below M or when both permissions are held, meaning
     * build now. The code 2909 must match the case in onRequestPermissionsResult.
     */
    public boolean requestStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean needsRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            Logger.i("needsRead :: " + needsRead + ", " + needWrite);

            if (needsRead || needWrite) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 2909);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass runs first, so billing results are handled there before the pick-mode
        // check.
        super.onActivityResult(requestCode, resultCode, intent);
        // Only in pick mode, and only for result code 1122, is the "file" extra read as a path and
        // returned to the caller.
        if (pickMode && resultCode == 1122) {
            String path = intent.getStringExtra("file");
            CommonFileUtils.returnFileUri(this, new File(path));
        }
    }

    @Override
    public void onBackPressed() {
        // exitDialog is created in onCreate, so back normally shows it instead of closing the
        // screen.
        if (exitDialog != null) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, because buildItems calls refreshAdapter, which uses
        // recyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Runs on each creation, so every recreation advances the rating counter.
        showRatingPrompt();
        AdManager.loadInterstitial(this);

        exitDialog = new CloseDialog(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2909:
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE as the
                // first name in the request. On denial the list is never built.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Logger.i("Granted");
                    buildItems();
                } else {
                    Logger.i("Denied");
                    Toast.makeText(this, R.string.without_this_permission_app_will_never_work, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!requestStoragePermissions()) {
            buildItems();
        }
    }

    /**
     * Counts media-store files outside any "/Android/" path and outside any path segment starting
     * with a dot, and sums their sizes. Rows of 1000, 2000 and 500 bytes give a count of 3 and a
     * size of 3500 bytes, and both texts show 3500 bytes through Formatter.
     */
    class DeepAnalyseTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the worker thread and read in onPostExecute on the main thread after
         * doInBackground returns.
         */
        String summary, actionText;

        @Override
        protected Void doInBackground(Void... voids) {
            FileStats stats = new FileStats();
            final String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
            // The second pattern, "%/.%", matches any path with a segment whose name starts with a
            // dot.
            final String clause = "_data NOT LIKE ? AND _data NOT LIKE ? ";
            String[] args = {"%/Android/%", "%/.%"};

            // Rows come sorted by size, largest first, though only their total is used here.
            Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns, clause, args, MediaStore.Files.FileColumns.SIZE + " desc");
            stats.setCount(cursor.getCount());
            Logger.i(" cursor size : " + stats.getCount());
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // The column index is looked up again for every row before the row's size
                        // is added to the running total.
                        stats.setSize(stats.getSize() + cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            summary = "Totally " + stats.getCount() + " files holding " + Formatter.formatFileSize(StartUpActivity.this, stats.getSize());
            actionText = "Select and clean " + Formatter.formatFileSize(StartUpActivity.this, stats.getSize());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appended after the seven fixed cards, so Deep Analyse appears last once the query
            // ends.
            addItem(new StartUpItem("Deep Analyse", summary, actionText, CleanCategory.DeepAnalyse,2));
            refreshAdapter();
        }
    }

    /**
     * Adapter over the activity's items that draws the storage header and the cleanup cards.
     */
    public class StartUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parentLayout;
            RelativeLayout phoneMemoryContainer;
            RelativeLayout sdMemoryContainer;
            TextView phoneMemorySize;
            TextView sdMemorySize;
            ProgressBar phoneMemoryProgress;
            ProgressBar sdMemoryProgress;

            public HeaderViewHolder(View view) {
                super(view);
                this.parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
                this.phoneMemoryContainer = (RelativeLayout) view.findViewById(R.id.phone_memory_relative_container);
                this.sdMemoryContainer = (RelativeLayout) view.findViewById(R.id.sd_memory_relative_container);
                this.phoneMemorySize = (TextView) view.findViewById(R.id.phone_memory_size);
                this.sdMemorySize = (TextView) view.findViewById(R.id.sd_memory_size);

                this.phoneMemoryProgress = (ProgressBar) view.findViewById(R.id.phone_memory_progressbar);
                this.sdMemoryProgress = (ProgressBar) view.findViewById(R.id.sd_memory_progressbar);

            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView titleText;
            TextView messageText;
            TextView cleanButton;

            public ItemViewHolder(View view) {
                super(view);
                this.cardView = (CardView) view.findViewById(R.id.parent_layout);
                this.titleText = (TextView) view.findViewById(R.id.title_txt);
                this.messageText = (TextView) view.findViewById(R.id.text_message);
                this.cleanButton = (TextView) view.findViewById(R.id.clean_button);
            }
        }

        private ArrayList<StartUpItem> items;

        private Activity activity;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own view type becomes the RecyclerView type: 1 for the header, 2 for a
            // card.
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            int viewType = getItemViewType(position);

            final StartUpItem item = items.get(position);

            switch (viewType) {
                case 2: {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                    itemViewHolder.titleText.setText(item.getTitle());
                    itemViewHolder.messageText.setText(item.getDescription());
                    itemViewHolder.cleanButton.setText(item.getActionLabel());
                    // Set on every bind, so a recycled holder's old listener is replaced and taps
                    // act on the item now shown.
                    itemViewHolder.cleanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // LargeFiles, DeepAnalyse and WhatsAppAnalyse all open
                            // DeepScanActivity, told apart by the "type" extra. Each other
                            // category opens its own screen.
                            switch (item.getCategory()) {
                                case LargeFiles:
                                    Intent intent = new Intent(StartUpActivity.this, DeepScanActivity.class);
                                    intent.putExtra("type", CleanCategory.LargeFiles);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case DeepAnalyse:
                                    intent = new Intent(StartUpActivity.this, DeepScanActivity.class);
                                    intent.putExtra("type", CleanCategory.DeepAnalyse);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case EmptyFolders:
                                    intent = new Intent(StartUpActivity.this, EmptyFolderCleanerActivity.class);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case DuplicateFinder:
                                    intent = new Intent(StartUpActivity.this, DuplicateScanActivity.class);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case AppCaches:
                                    intent = new Intent(StartUpActivity.this, CacheCleanerActivity.class);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case WhatsAppAnalyse:
                                    intent = new Intent(StartUpActivity.this, DeepScanActivity.class);
                                    intent.putExtra("type", CleanCategory.WhatsAppAnalyse);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case AppUninstall:
                                    intent = new Intent(StartUpActivity.this, AppScanActivity.class);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                                case Miscellaneous:
                                    intent = new Intent(StartUpActivity.this, MiscellaneousFilesCleanerActivity.class);
                                    StartUpActivity.this.startActivity(intent);
                                    break;
                            }
                        }
                    });
                    break;
                }
                case 1: {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                    // The phone memory row appears only when more than one storage root exists,
                    // and it measures the external root.
                    if (StorageHelper.hasMultipleRoots(activity)) {
                        File dir = new File(StorageHelper.getExternalRoot());
                        headerViewHolder.phoneMemoryContainer.setVisibility(View.VISIBLE);

                        // Used space is total minus free. With 64 GB total and 16 GB free, used is
                        // 48 GB and the bar shows (48/64)*100 = 75.
                        long used = dir.getTotalSpace() - dir.getFreeSpace();

                        headerViewHolder.phoneMemorySize.setText(Formatter.formatFileSize(activity, used) + " / " + Formatter.formatFileSize(activity, dir.getTotalSpace()));

                        // The float cast keeps the ratio from truncating to 0. A total of zero
                        // gives NaN, which the int cast turns into 0.
                        headerViewHolder.phoneMemoryProgress.setProgress((int) ((used / (float) dir.getTotalSpace()) * 100));
                    } else {
                        headerViewHolder.phoneMemoryContainer.setVisibility(View.GONE);
                    }

                    // The SD card row is always filled, whether or not the phone row is shown.
                    File sdCardDir = new File(StorageHelper.getSdCardRoot(activity));

                    long used = sdCardDir.getTotalSpace() - sdCardDir.getFreeSpace();

                    headerViewHolder.sdMemorySize.setText(Formatter.formatFileSize(activity, used) + " / " + Formatter.formatFileSize(activity, sdCardDir.getTotalSpace()));


                    headerViewHolder.sdMemoryProgress.setProgress((int) ((used / (float) sdCardDir.getTotalSpace()) * 100));

                    // Attached even when the phone row is hidden; the listener then has no effect
                    // on screen.
                    headerViewHolder.phoneMemoryContainer.setOnClickListener(new View.OnClickListener() {
                       @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, FileViewerActivity.class);
                            // Passing pickMode lets the viewer return a chosen file, which
                            // onActivityResult handles when the result code is 1122.
                            intent.putExtra("isReturnIntent", pickMode);
                            intent.putExtra("rootPath", "phone_memory");
                            StartUpActivity.this.startActivityForResult(intent, 0);
                        }
                    });
                    headerViewHolder.sdMemoryContainer.setOnClickListener(new View.OnClickListener() {
                       @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, FileViewerActivity.class);
                            intent.putExtra("isReturnIntent", pickMode);
                            intent.putExtra("rootPath", "sdcard");
                            StartUpActivity.this.startActivityForResult(intent, 0);
                        }
                    });


                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View layoutView;

            // Type 1 inflates the header layout; any other value falls through to the card layout.
            switch (viewType) {
                case 1: {
                    layoutView = LayoutInflater.from(activity).inflate(R.layout.startup_activity_header, viewGroup, false);
                    viewHolder = new HeaderViewHolder(layoutView);
                    break;
                }
                case 2:
                default: {
                    layoutView = LayoutInflater.from(activity).inflate(R.layout.startup_activity_item, viewGroup, false);
                    viewHolder = new ItemViewHolder(layoutView);
                }
            }
            return viewHolder;
        }

        /**
         * Replaces the list reference; refreshAdapter passes the same list it already holds.
         */
        public void setItems(ArrayList<StartUpItem> items) {
            this.items = items;
        }

        public StartUpAdapter(Activity activity, ArrayList<StartUpItem> items) {
            this.activity = activity;
            this.items = items;
        }
    }

}
