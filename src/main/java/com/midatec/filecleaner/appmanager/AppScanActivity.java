/*
 * Scans the installed apps on a background task and keeps those without the system flag that have
 * an APK path. Each app is sized by its APK file, and the apps are shown in a RecyclerView with a
 * total in the subtitle. The task fills the shared apps list and totalSize; onScanStarted resets
 * them, and onScanFinished hands a copy of the list to a fresh adapter. Each row's description
 * holds the package name, which later drives the icon load, the uninstall screen and the settings
 * screen.
 */
package com.midatec.filecleaner.appmanager;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.IntentUtil;

import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.FileScanTask;
import com.midatec.filecleaner.common.MyApplication;
import com.midatec.filecleaner.common.ScanningActivity;
import com.midatec.filecleaner.singleclean.FileItem;
import com.midatec.filecleaner.singleclean.FileSizeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the installed apps that the user can uninstall, largest first. A row opens the uninstall
 * screen, its icon the app's settings. Every resume scans again, so an app uninstalled from the
 * dialog over this screen leaves.
 */
public class AppScanActivity extends ScanningActivity implements FileScanTask.ScanListener {

    /**
     * Written by the background task and read on the main thread once the task ends; it is cleared
     * in onScanStarted so that a rescan adds no duplicates.
     */
    private ArrayList<FileItem> apps = new ArrayList<>();
    private long totalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Apps storage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is made on each resume, because an AsyncTask can run only once; it reports
        // back through this activity's ScanListener methods.
        scanTask = new AppScanTask(this);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class AppScanTask extends FileScanTask {

        public AppScanTask(ScanListener listener) {
            setListener(listener);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
                // System apps can't be uninstalled.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.sourceDir == null) {
                    // new File(null) would throw, so an app without an APK path is skipped before
                    // its size is read.
                    continue;
                }
                FileItem item = new FileItem();
                item.setName(IntentUtil.getAppLabel(AppScanActivity.this, info.packageName));
                // The description carries the package name, which the row's icon, uninstall and
                // settings actions read back.
                item.setDescription(info.packageName);
                // The app's size is the size of its APK file.
                item.setSize(new File(info.sourceDir).length());
                item.setFormattedSize(Formatter.formatFileSize(AppScanActivity.this, item.getSize()));
                apps.add(item);
                totalSize += item.getSize();
                incrementCount();
                publishProgress("", "App : " + item.getName());
            }
            // The list is sorted on the background thread, so the UI receives only the finished
            // order.
            Collections.sort(apps, new FileSizeComparator());
            return null;
        }
    }

    @Override
    public void onScanStarted() {
        apps.clear();
        totalSize = 0;
        loadingParent.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(String path, String message, int count) {
        loadingText.setText(message);
        totalScannedText.setText("Total apps scanned: " + count);
    }

    @Override
    public void onScanFinished(boolean stopped) {
        loadingParent.setVisibility(View.GONE);
        // The adapter gets a copy, so a later onScanStarted clearing apps cannot change what the
        // shown list holds.
        recyclerView.setAdapter(new AppAdapter(new ArrayList<>(apps)));
        // The stopped flag is not read, so whatever was found is shown.
        recyclerView.setVisibility(apps.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
        // Example: APKs of 5000 and 3000 bytes give "2 Apps, 8.00 kB".
        getSupportActionBar().setSubtitle(apps.size() + " Apps, " + Formatter.formatFileSize(this, totalSize));
    }

    class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        private ArrayList<FileItem> items;

        AppAdapter(ArrayList<FileItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AppScanActivity.this).inflate(R.layout.single_view_activity_child_items, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            final FileItem item = items.get(position);
            holder.titleText.setText(item.getName());
            holder.fileSizeText.setText(item.getFormattedSize());
            holder.fileInfoText.setText(item.getDescription());
            // The icon is requested by the package name behind a fixed scheme prefix and drawn in
            // RGB_565, which uses half the memory of ARGB_8888, with a placeholder shown until it
            // loads.
            MyApplication.picasso.load("app-icon-apk:" + item.getDescription())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_apk)
                    .into(holder.iconImg);
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens the uninstall screen; the rescan in onResume then drops the
                    // app if it was removed.
                    IntentUtil.uninstallApp(AppScanActivity.this, item.getDescription());
                }
            });
            holder.iconImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.openAppSettings(AppScanActivity.this, item.getDescription());
                }
            });
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            ImageView iconImg;
            TextView titleText, fileSizeText, fileInfoText;

            AppViewHolder(View view) {
                super(view);
                parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
                iconImg = (ImageView) view.findViewById(R.id.iconImg);
                titleText = (TextView) view.findViewById(R.id.titleText);
                fileSizeText = (TextView) view.findViewById(R.id.fileSizeText);
                fileInfoText = (TextView) view.findViewById(R.id.fileInfoText);
                // multiselect_checkbox and safe_to_delete_patch are hidden because the rows here
                // are not selected for deletion.
                view.findViewById(R.id.multiselect_checkbox).setVisibility(View.GONE);
                view.findViewById(R.id.safe_to_delete_patch).setVisibility(View.GONE);
            }
        }
    }
}
