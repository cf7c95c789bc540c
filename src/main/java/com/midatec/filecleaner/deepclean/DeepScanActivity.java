/*
 * Scans external storage for the mode given by the CleanCategory in the intent's "type" extra and
 * shows the results grouped into file-type categories. DeepAnalyse walks every external root,
 * LargeFiles keeps only files of 10 MB or more, and WhatsAppAnalyse walks the WhatsApp folder. A
 * background ScanTask recurses through directories and hands each accepted file to addFile, which
 * classifies it by name, appends it to its category bucket and adds to the running count and size.
 * The listener callbacks rebuild the buckets when the scan starts, update the progress labels, and
 * on finish show the list with a count and size subtitle. Tapping a category passes it through
 * SharedFileCache to SingleViewActivity, and result code 1111 drops entries whose files no longer
 * exist.
 */
package com.midatec.filecleaner.deepclean;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.StorageHelper;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.FileScanTask;
import com.midatec.filecleaner.common.ScanItem;
import com.midatec.filecleaner.common.ScanningActivity;
import com.midatec.filecleaner.common.SharedFileCache;
import com.midatec.filecleaner.singleclean.FileItem;
import com.midatec.filecleaner.startup.CleanCategory;

import java.io.File;
import java.util.ArrayList;

public class DeepScanActivity extends ScanningActivity implements FileScanTask.ScanListener {

    /**
     * Read once in onCreate from the "type" extra; a null or unhandled value sets no title and
     * makes the scan walk nothing.
     */
    private CleanCategory scanType;
    /**
     * Reset by the ScanTask constructor, raised by addFile for each accepted file, and shown in
     * the subtitle by onScanFinished.
     */
    private long fileCount, totalSize;
    private FileAdapter adapter;
    /**
     * Static, set when a category row is tapped and read in onActivityResult to pick which bucket
     * to prune.
     */
    private static FileTypeResolver.FileType selectedCategory;

    /**
     * Filled with one bucket per file type by buildCategories, then appended to by addFile while
     * the scan runs.
     */
    protected ArrayList<ScanItem> categories = new ArrayList<>();

    public class ScanTask extends FileScanTask {

        /**
         * Zeroes the activity's totals, so each new task starts its count and size from 0.
         */
        public ScanTask(ScanListener listener) {
            setListener(listener);
            fileCount = 0;
            totalSize = 0;
        }

        /**
         * Depth-first walk that accepts every non-empty file. A null or empty listFiles result,
         * such as an unreadable folder, contributes nothing. The walk returns early once isStopped
         * reports true.
         */
        private void scanFolder(String path) {
            if(isStopped()){
                return;
            }
            File root = new File(path);
            if(root.isDirectory()){
                File []files = root.listFiles();
                if(files != null && files.length > 0){
                    for(File file : files){
                        if(file.isDirectory()){
                            if(isAndroidFolder(file) || isHiddenFile(file)){
                                continue;
                            }
                            scanFolder(file.getAbsolutePath());
                            // Published only after the subfolder's whole subtree has been walked.
                            publishProgress("", "Folder : " + file.toString());
                        }else{
                            // Zero-length files are skipped, so they are neither counted nor
                            // listed.
                            if(file.length() > 0){
                                addFile(file);
                                incrementCount();
                                publishProgress("", "File : " + file.toString());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same walk as scanFolder, but with a size floor instead of a non-empty check.
         */
        private void scanLargeFiles(String path) {
            if(isStopped()){
                return;
            }
            File root = new File(path);
            if(root.isDirectory()){
                File []files = root.listFiles();
                if(files != null && files.length > 0){
                    for(File file : files){
                        if(file.isDirectory()){
                            if(isAndroidFolder(file) || isHiddenFile(file)){
                                continue;
                            }
                            scanLargeFiles(file.getAbsolutePath());
                            publishProgress("", "Folder : " + file.toString());
                        }else {
                            // only files of at least 10 MB
                            if(file.length() >= 10485760L){
                                addFile(file);
                                incrementCount();
                                publishProgress("", "File : " + file.toString());
                            }
                        }
                    }
                }
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each root gets a status update labelled "Internal Memory" or "sdcard", depending on
            // whether StorageHelper places it in primary storage.
            if(scanType == CleanCategory.DeepAnalyse){
                for(String path : StorageHelper.getExternalRoots(DeepScanActivity.this)){
                    publishProgress(StorageHelper.isInPrimaryStorage(path) ? "Internal Memory" : "sdcard", "Initializing...");
                    scanFolder(path);
                }
            }else if(scanType == CleanCategory.LargeFiles){
                for(String path : StorageHelper.getExternalRoots(DeepScanActivity.this)){
                    publishProgress(StorageHelper.isInPrimaryStorage(path) ? "Internal Memory" : "sdcard", "Initializing...");
                    scanLargeFiles(path);
                }
            }else if(scanType == CleanCategory.WhatsAppAnalyse){
                publishProgress("WhatsApp scanning", "Initializing...");
                File fileFolder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp");
                // When there is no WhatsApp folder, nothing is walked and the task finishes with
                // empty buckets.
                if(fileFolder.exists()){
                    scanFolder(Environment.getExternalStorageDirectory() + "/WhatsApp");
                }
            }
            // Unless cancelled, the task waits one second before returning. An interrupt is only
            // printed, and null is still returned.
            if (isCancelled()) {
                return null;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Classifies the file by name only, builds its FileItem, and appends it to every bucket whose
     * category equals that type. If categories is still empty, the file counts toward the totals
     * but appears in no bucket.
     */
    private void addFile(File file) {
        FileTypeResolver.FileType type = FileTypeResolver.detectFileType(file.getName());
        FileItem item = new FileItem();
        // Media, document and archive types are marked not safe to delete, while browser, records,
        // APK and others are marked safe.
        switch (type){
            case IMAGE:
            case VIDEO:
            case COMPRESSED:
            case DOCUMENT:
            case AUDIO:
                item.setSafeToDelete(false);
                break;
            case BROWSER:
            case RECORDS:
            case APK:
            case OTHERS:
                item.setSafeToDelete(true);
                break;
        }
        item.setName(file.getName());
        item.setPath(file.toString());
        // Keeps the last segment of the parent path. For example, a parent of
        // "/storage/emulated/0/DCIM/Camera" gives "Camera", and a parent with no "/" gives
        // lastIndexOf -1 + 1 = 0, which keeps the whole string.
        item.setParentName(file.getParent().substring(file.getParent().lastIndexOf("/") + 1));
        item.setModifiedTime(file.lastModified());
        item.setSize(file.length());
        item.setFormattedSize(Formatter.formatFileSize(this, file.length()));
        item.setType(type);
        for(ScanItem category : categories){
            if(category.getCategory() == type){
                category.getChildren().add(item);
                category.setSize(category.getSize() + item.getSize());
            }
        }
        fileCount ++;
        totalSize += item.getSize();
    }

    /**
     * Clears the list and adds nine buckets in a fixed order, which is the order the rows appear
     * in. Calling it again discards any earlier results.
     */
    private void buildCategories(ArrayList<ScanItem> result) {
        result.clear();
        result.add(new ScanItem("Images", R.drawable.placeholder_photo, FileTypeResolver.FileType.IMAGE));
        result.add(new ScanItem("Videos", R.drawable.placeholder_video, FileTypeResolver.FileType.VIDEO));
        result.add(new ScanItem("Audios", R.drawable.placeholder_audio, FileTypeResolver.FileType.AUDIO));
        result.add(new ScanItem("Document", R.drawable.placeholder_doc, FileTypeResolver.FileType.DOCUMENT));
        result.add(new ScanItem("Compressed files", R.drawable.placeholder_zip, FileTypeResolver.FileType.COMPRESSED));
        result.add(new ScanItem("Browser files", R.drawable.placeholder_html, FileTypeResolver.FileType.BROWSER));
        result.add(new ScanItem("APK", R.drawable.placeholder_apk, FileTypeResolver.FileType.APK));
        result.add(new ScanItem("Records", R.drawable.placeholder_audio, FileTypeResolver.FileType.RECORDS));
        result.add(new ScanItem("Others", R.drawable.placeholder_others, FileTypeResolver.FileType.OTHERS));
    }

    /**
     * Maps the bucket's category to its row icon, falling back to the "others" icon for any
     * unlisted value.
     */
    private void setCategoryIcon(ScanItem scanItem, ImageView iconView) {
        switch (scanItem.getCategory()){
            case IMAGE:
                iconView.setImageResource(R.drawable.placeholder_photo);
                break;
            case VIDEO:
                iconView.setImageResource(R.drawable.placeholder_video);
                break;
            case AUDIO:
                iconView.setImageResource(R.drawable.placeholder_audio);
                break;
            case DOCUMENT:
                iconView.setImageResource(R.drawable.placeholder_pdf);
                break;
            case COMPRESSED:
                iconView.setImageResource(R.drawable.placeholder_zip);
                break;
            case BROWSER:
                iconView.setImageResource(R.drawable.placeholder_html);
                break;
            case APK:
                iconView.setImageResource(R.drawable.placeholder_apk);
                break;
            case RECORDS:
                iconView.setImageResource(R.drawable.placeholder_audio);
                break;
            case OTHERS:
                iconView.setImageResource(R.drawable.placeholder_others);
                break;
            default:
                iconView.setImageResource(R.drawable.placeholder_others);
                break;
        }
    }

    /**
     * Creates the adapter lazily on first use and reuses it afterwards. An empty or null category
     * list shows the empty text instead of the list.
     */
    private void refreshList() {
        if(categories != null && categories.size() > 0){
            if(adapter == null){
                adapter = new FileAdapter(this);
                adapter.setItems(categories);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.setItems(categories);
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a CleanCategory, because the cast would fail on any other
        // serializable type.
        scanType = (CleanCategory) getIntent().getSerializableExtra("type");
        if(scanType == CleanCategory.DeepAnalyse){
            getSupportActionBar().setTitle("Deep analyse");
        }else if(scanType == CleanCategory.LargeFiles){
            getSupportActionBar().setTitle("Large Files");
            getSupportActionBar().setSubtitle("More then 10MB");
        }else if(scanType == CleanCategory.WhatsAppAnalyse){
            getSupportActionBar().setTitle("WhatsApp analyse");
        }
        scanTask = new ScanTask(this);
        // Runs on the thread-pool executor rather than the default serial one, so this scan is not
        // queued behind other AsyncTasks.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onScanStarted() {
        // Rebuilding the buckets here gives a fresh empty set before any file is added.
        buildCategories(categories);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(String path, String fileType, int scannedCount) {
        // An empty path leaves the previous "Scanning:" label in place, so only non-empty values
        // replace it.
        if(path.length() > 0){
            scanningValueText.setText("Scanning: " + path);
        }
        loadingText.setText(fileType);
        totalScannedText.setText("Total files scanned: " + scannedCount);
    }

    @Override
    public void onScanFinished(boolean stopped) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingParent.setVisibility(View.GONE);
        refreshList();
        // Produces a subtitle such as "42 item(s), 1.2 GB" from the totals accumulated by addFile.
        getSupportActionBar().setSubtitle(fileCount + " item(s), " + Formatter.formatFileSize(this, totalSize));
    }

    /**
     * Shows one row per category bucket, with its item count, total size and icon.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

        private ArrayList<ScanItem> items = new ArrayList<>();
        private Activity activity;

        public FileAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.listview_scanning_activity_items, viewGroup, false);
            FileViewHolder holder = new FileViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(FileViewHolder viewHolder, int position) {
            ScanItem scanItem = categories.get(position);
            viewHolder.titleView.setText(scanItem.getPath());
            // Renders text such as "3 item(s), 12 MB", where the size comes from the bucket's
            // summed item sizes.
            viewHolder.sizeView.setText(scanItem.getChildren().size() + " item(s), " + Formatter.formatFileSize(DeepScanActivity.this, scanItem.getSize()));
            setCategoryIcon(scanItem, viewHolder.iconView);

            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bucket is handed over through the static SharedFileCache field rather
                    // than an intent extra, and the category is remembered for onActivityResult.
                    selectedCategory = scanItem.getCategory();
                    SharedFileCache.scanItem = scanItem;
                    Intent intent = new Intent(DeepScanActivity.this, SingleViewActivity.class);
                    intent.putExtra("title", getSupportActionBar().getTitle());
                    // Request code 0 is passed, but onActivityResult checks only the result code.
                    startActivityForResult(intent, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the adapter's own copy of the list, which setItems fills.
            return items.size();
        }

        /**
         * Looks up the row's views once, so binding does not search the layout again.
         */
        class FileViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout parentLayout;
            ImageView iconView;
            TextView titleView, sizeView;

            public FileViewHolder(View itemView) {
                super(itemView);
                parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
                iconView = (ImageView) itemView.findViewById(R.id.iconImg);
                titleView = (TextView) itemView.findViewById(R.id.title_txt);
                sizeView = (TextView) itemView.findViewById(R.id.size_txt);
            }
        }

        /**
         * Empties the copy and notifies, then refills it and reports the whole range as inserted.
         * With nine buckets, that range is positions 0 to 8.
         */
        public void setItems(ArrayList<ScanItem> localList){
            this.items.clear();
            notifyDataSetChanged();
            this.items.addAll(localList);
            notifyItemRangeInserted(0, items.size());
            Logger.i("localList.size() :: " + items.size());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("@@@@@@@@@@@@ onActivityResult :: " + resultCode);
        // result code returned when files of the opened category were deleted
        if(resultCode == 1111){
            for(ScanItem category : categories){
                if(category.getCategory() == selectedCategory){
                    ArrayList<FileItem> items = category.getChildren();
                    // Walking backwards keeps the indices of unvisited entries valid while entries
                    // are removed. Each removal subtracts that file's size from the bucket total.
                    for (int i = items.size() - 1; i >= 0; i--){
                        if(!new File(items.get(i).getPath()).exists()){
                            FileItem removed = items.get(i);
                            items.remove(removed);
                            category.setSize(category.getSize() - removed.getSize());
                            Logger.i("@@@@@@ removed :: " + i);
                        }
                    }
                }
            }
            // Rebinds the rows so the pruned counts and sizes appear.
            refreshList();
        }
    }
}
