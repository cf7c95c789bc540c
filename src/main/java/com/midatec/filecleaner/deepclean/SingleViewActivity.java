/*
 * Shows a file scan result, handed over through a static cache, as an expandable list of file
 * rows, and lets the user select rows and delete them. The list has either one group holding every
 * file or one group per parent name. LoadItemsTask rebuilds allFolders from rootFolder on a
 * background thread, sorts each group, and filters the groups into displayedFolders, which
 * refreshAdapter pushes into the adapter. Selection is held three ways that must agree: each
 * FileItem's selected flag, the selectedItems list and the running selectedSize total. Group
 * checkboxes, row taps and clearSelection each update all three together. Confirmed deletion
 * passes the activity's own lists to FileDeleteTask; onProcessFinished then re-filters, clears the
 * selection and sets hasChanges, so going back returns result code 1111.
 */
package com.midatec.filecleaner.deepclean;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import app.storage.StorageHelper;
import app.storage.StoragePrefs;
import app.thumbnail.VideoThumbnailHandler;
import app.ui.BaseActivity;
import app.util.AdManager;
import app.util.DialogUtil;
import app.util.VersionUtil;
import com.midatec.filecleaner.common.CommonFileUtils;
import com.midatec.filecleaner.common.ImageViewerActivity;
import com.midatec.filecleaner.common.MyApplication;
import com.midatec.filecleaner.common.ScanItem;
import com.midatec.filecleaner.common.SharedFileCache;
import com.midatec.filecleaner.singleclean.FileItem;

import java.io.File;
import java.util.ArrayList;

public class SingleViewActivity extends BaseActivity {

    private AdView adView;
    /**
     * The scan result whose children are the full file list that every grouping is built from. It
     * is the only state retained across a configuration change, and it stays null when nothing was
     * handed in.
     */
    private ScanItem rootFolder;
    /**
     * Running byte total of the selected items, kept in step by adding or subtracting each item's
     * getSize as it is toggled; it is never recomputed from selectedItems.
     */
    private long selectedSize;
    private ExpandableListView listView;
    private FileTreeAdapter adapter;
    private boolean hasChanges;
    /**
     * Groups built from rootFolder for the current mode, before filtering. displayedFolders holds
     * new group objects made by applyFilter but shares the same FileItem instances, so a selected
     * flag set through a shown row is also seen through allFolders and rootFolder.
     */
    protected ArrayList<FileItem> selectedItems = new ArrayList<>();
    protected ArrayList<ScanItem> allFolders = new ArrayList<>();
    protected ArrayList<ScanItem> displayedFolders = new ArrayList<>();
    /**
     * Starts in flat mode with a single group; a recreated activity starts flat again, because
     * only rootFolder is retained.
     */
    private boolean flatMode = true;
    private String title;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_view_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());

        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        listView = (ExpandableListView) findViewById(R.id.expandable_listview);
        // The scan result is handed over through a static field and cleared once taken; a recreated
        // activity takes the result it kept back, with nothing selected. If nothing is pending,
        // rootFolder stays null and nothing is loaded.
        ScanItem scanItem = SharedFileCache.scanItem;
        // The new instance begins with an empty selectedItems and a selectedSize of 0, so any
        // flags still set on the kept items would show checked rows that are not counted.
        if (scanItem == null && getLastCustomNonConfigurationInstance() != null) {
            scanItem = (ScanItem) getLastCustomNonConfigurationInstance();
            for (FileItem item : scanItem.getChildren()) {
                item.setSelected(false);
            }
        }
        if (scanItem != null) {
            rootFolder = scanItem;
            SharedFileCache.scanItem = null;
            // The list gets no adapter until the task's onPostExecute, so the screen stays empty
            // until grouping, sorting and filtering are done.
            new LoadItemsTask().execute();

        }
        title = getIntent().getStringExtra("title");
        // updateSubtitle returns at once when rootFolder is null, so the toolbar keeps its default
        // title when no scan result arrived.
        updateSubtitle();

        adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBannerAd(adView, this);
        AdManager.showInterstitialIfDue(this, prefs, false);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return rootFolder;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_view_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_sort:
                new SortDialog(this, prefs);
                break;
            case R.id.action_folder_view:
                // Selection is cleared before switching modes because the rebuild makes new group
                // objects, and item flags and selectedItems left from the old grouping would no
                // longer match any group checkbox.
                clearSelection();
                flatMode = !flatMode;
                if (flatMode)
                    item.setIcon(R.drawable.ic_folder_view);
                else
                    item.setIcon(R.drawable.ic_file_view);
                new LoadItemsTask().execute();

                break;
            case R.id.action_filter:
                new FilterDialog(this, prefs);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete() {

        // On Lollipop and later, with a storage root known but no external write permission yet,
        // the access dialog is shown instead and this tap deletes nothing, so delete has to be
        // chosen again after access is granted.
        if(VersionUtil.isLollipopOrLater() && StoragePrefs.hasStorageRoot(this)
                && !StoragePrefs.hasExternalPermission(this)) {
            StorageHelper.showAccessDialog(this);
            return;
        }
        // An empty selection only shows a toast and opens no dialog.
        if (selectedItems.size() <= 0) {
            Toast.makeText(this, "no items selected", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("Confirm");
            ab.setMessage(selectedItems.size() + " file(s) are selected to delete" + "\nWanna continue?");
            ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The live selectedItems, allFolders and rootFolder objects are passed, not
                    // snapshots of them.
                    new FileDeleteTask(SingleViewActivity.this, selectedItems, allFolders,
                        rootFolder)
                        .execute();
                }
            });
            ab.setNegativeButton("No", null);
            ab.create().show();
        }
    }

    /**
     * Walks displayedFolders only, so group flags and item flags are reset just for the groups and
     * files the current filter shows. It then redraws the subtitle and the rows.
     */
    private void clearSelection() {
        selectedItems.clear();
        selectedSize = 0;
        for (ScanItem folder : displayedFolders) {
            folder.setChecked(false);
            for (FileItem item : folder.getChildren()) {
                item.setSelected(false);
            }
        }
        updateSubtitle();
        refreshAdapter();
    }

    class LoadItemsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // A zero-distance smooth scroll stops any fling still running before the list is
            // hidden and its data is rebuilt.
            listView.smoothScrollBy(0, 0);
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The work touches allFolders and displayedFolders off the main thread. The adapter
            // keeps its own copy of the group list, made by setGroups, so the rows already shown
            // are not changed until refreshAdapter runs in onPostExecute.
            buildGroups();
            applySort();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshAdapter();
            if (flatMode) {
                // Flat mode always builds exactly one group, so index 0 is the whole file list,
                // opened at once.
                listView.expandGroup(0);
            }
            else {
                // In grouped mode every group starts collapsed, leaving only the parent-name
                // headers visible.
                for (int i = 0, count = adapter.getGroupCount(); i < count; i++) {
                    listView.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Rebuilds allFolders for the current mode; group sizes are not set here, since applyFilter
     * computes them on its copies. In grouped mode, headers runs parallel to allFolders, so
     * indexOf on a parent name gives its group index. Groups keep the order in which each parent
     * name first appears. Example: items with parents A, B, A give group A holding items 1 and 3,
     * then group B holding item 2.
     */
    private void buildGroups() {
        allFolders.clear();
        ArrayList<String> headers = new ArrayList<String>();
        if (flatMode) {
            ScanItem folder = new ScanItem();
            // The flat group's title is the root path prefixed with "All ".
            folder.setPath("All " + rootFolder.getPath());
            folder.setChildren(new ArrayList<FileItem>());
            allFolders.add(folder);
            for (FileItem item : rootFolder.getChildren()) {
                allFolders.get(0).getChildren().add(item);
            }
        } else {
            for (FileItem item : rootFolder.getChildren()) {
                if (!headers.contains(item.getParentName())) {
                    headers.add(item.getParentName());
                    ScanItem folder = new ScanItem();
                    folder.setPath(item.getParentName());
                    ArrayList<FileItem> itemList = new ArrayList<FileItem>();
                    itemList.add(item);
                    folder.setChildren(itemList);
                    allFolders.add(folder);
                } else {
                    int position = headers.indexOf(item.getParentName());
                    allFolders.get(position).getChildren().add(item);
                }
            }
        }
    }

    /**
     * Builds group header and file rows from its own copy of the groups. Child and group ids are
     * plain positions, so a child id is unique only within its group.
     */
    private class FileTreeAdapter extends BaseExpandableListAdapter {

        private ArrayList<ScanItem> groups = new ArrayList<>();
        private LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        /**
         * Copies the group references into this adapter's own list, so later changes to
         * displayedFolders reach the rows only when this method is called again.
         */
        public void setGroups(ArrayList<ScanItem> folders) {
            groups.clear();
            groups.addAll(folders);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View view, ViewGroup parent) {
            ChildViewHolder holder;
            // Rows are inflated once and their views cached in the tag; a recycled row only has
            // its content and listeners rebound.
            if (view == null) {
                holder = new ChildViewHolder();
                view = inflater.inflate(R.layout.single_view_activity_child_items, null);
                holder.iconImage = (ImageView) view.findViewById(R.id.iconImg);
                holder.titleText = (TextView) view.findViewById(R.id.titleText);
                holder.sizeText = (TextView) view.findViewById(R.id.fileSizeText);
                holder.checkBox = (CheckBox) view.findViewById(R.id.multiselect_checkbox);
                holder.infoText = (TextView) view.findViewById(R.id.fileInfoText);
                holder.safeToDeleteLabel = (TextView) view.findViewById(R.id.safe_to_delete_patch);

                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            final FileItem item = (FileItem) getChild(groupPosition, childPosition);
            holder.titleText.setText(item.getName());
            holder.sizeText.setText(item.getFormattedSize());
            holder.infoText.setText(item.getPath());
            // Non-image types are loaded by a scheme-prefixed string instead of a File, so each
            // goes through whatever request handler claims that scheme. RGB_565 uses 2 bytes per
            // pixel instead of 4. A load still pending for this recycled row is cancelled first.
            MyApplication.picasso.cancelRequest(holder.iconImage);
            if (item.getType() == FileTypeResolver.FileType.IMAGE) {
                MyApplication.picasso.load(new File(item.getPath()))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_photo)
                    .into(holder.iconImage);
            }
            else if (item.getType() == FileTypeResolver.FileType.VIDEO) {
                MyApplication.picasso.load(VideoThumbnailHandler.videoScheme + ":" + item.getPath())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_video)
                    .into(holder.iconImage);
            }
            else if (item.getType() == FileTypeResolver.FileType.AUDIO) {
                MyApplication.picasso.load("byte:" + item.getPath())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_audio)
                    .into(holder.iconImage);
            }
            else if (item.getType() == FileTypeResolver.FileType.RECORDS) {
                holder.iconImage.setImageResource(R.drawable.placeholder_audio);
            }
            else if (item.getType() == FileTypeResolver.FileType.DOCUMENT) {
                // Documents are matched by the end of the lowercased name, with no dot checked.
                // Word and spreadsheet files share the doc icon, and a name matching none of the
                // suffixes gets no icon set in this branch.
                String name = item.getName().toLowerCase();
                if (name.endsWith("txt")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_txt);
                } else if (name.endsWith("pdf")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_pdf);
                } else if (name.endsWith("docx") || name.endsWith("doc")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_doc);
                } else if (name.endsWith("xlsx") || name.endsWith("xls")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_doc);
                }
            }
            else if (item.getType() == FileTypeResolver.FileType.COMPRESSED) {
                holder.iconImage.setImageResource(R.drawable.placeholder_zip);
            }
            else if (item.getType() == FileTypeResolver.FileType.BROWSER) {
                // Web-type files are matched by suffix too: html and xml share an icon and json
                // uses the text icon.
                String itemName = item.getName().toLowerCase();
                if (itemName.endsWith("html")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_html);
                } else if (itemName.endsWith("xml")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_html);
                } else if (itemName.endsWith("json")) {
                    holder.iconImage.setImageResource(R.drawable.placeholder_txt);
                }
            }
            else if (item.getType() == FileTypeResolver.FileType.APK) {
                // App packages are loaded through the "app-icon-apk:" scheme string, so the
                // request goes to whatever handler claims that scheme, with the apk placeholder
                // shown meanwhile.
                MyApplication.picasso.load("app-icon-apk:" + item.getPath())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_apk)
                    .into(holder.iconImage);
            }
            else {
                //others
                holder.iconImage.setImageResource(R.drawable.placeholder_others);
            }

            // The checkbox is set from the item's flag on every bind, because a recycled row still
            // shows the check state of the item it held before.
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            if (item.isSafeToDelete()) {
                holder.safeToDeleteLabel.setVisibility(View.VISIBLE);
            } else {
                holder.safeToDeleteLabel.setVisibility(View.GONE);
            }

            // Listeners are rebound on each bind and capture this row's item, so a recycled view
            // never acts on the item it showed earlier. Tapping the icon opens the file; tapping
            // the checkbox or the rest of the row toggles selection.
            holder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openItem(item);
                }
            });
            // A final copy of the holder is needed for the anonymous listeners below to capture
            // it.
            final ChildViewHolder holderCopy = holder;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleItemSelection(holderCopy.checkBox, item);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleItemSelection(holderCopy.checkBox, item);
                }
            });

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChildren().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groups == null)
                return null;
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            if (groups == null)
                return 0;
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                                 View view, ViewGroup parent) {
            GroupViewHolder holder;

            if (view == null) {
                holder = new GroupViewHolder();
                view = inflater.inflate(R.layout.single_view_activity_parent_items, null);
                holder.arrowImage = (ImageView) view.findViewById(R.id.arrow_img);
                holder.titleText = (TextView) view.findViewById(R.id.title_txt);
                holder.sizeText = (TextView) view.findViewById(R.id.size_txt);
                holder.checkBox = (CheckBox) view.findViewById(R.id.multiselect_checkbox);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            final ScanItem folder = (ScanItem) getGroup(groupPosition);
            holder.titleText.setText(folder.getPath());
            // The group size was summed by applyFilter over only the files it kept. For example, a
            // group keeping files of 2 MB and 3 MB reads "2 item(s), " followed by the formatted 5
            // MB total.
            holder.sizeText.setText(folder.getChildren().size() + " item(s), "
                + Formatter.formatFileSize(SingleViewActivity.this, folder.getSize()));
            if (isExpanded) {
                holder.arrowImage.setImageResource(R.drawable.arrow_up);
            } else {
                holder.arrowImage.setImageResource(R.drawable.arrow_down);
            }
            if (folder.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final GroupViewHolder holderCopy = holder;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time the click listener runs, the checkbox has already toggled
                    // itself, so isChecked gives the state the user just chose.
                    if (holderCopy.checkBox.isChecked()) {
                        folder.setChecked(true);

                        // In flat mode the single group holds every shown file, so the selection
                        // is rebuilt from scratch. This avoids counting any item that was already
                        // picked by itself a second time.
                        if (flatMode) {
                            selectedItems.clear();
                            selectedSize = 0;
                            for (FileItem item : folder.getChildren()) {
                                item.setSelected(true);
                                selectedItems.add(item);
                                selectedSize += item.getSize();
                            }
                        } else {
                            // In grouped mode, selections in other groups are kept. The contains
                            // check stops an item already selected by itself from being added
                            // twice and having its size counted twice.
                            for (FileItem item : folder.getChildren()) {
                                if (!selectedItems.contains(item)) {
                                    item.setSelected(true);
                                    selectedItems.add(item);
                                    selectedSize += item.getSize();
                                }
                            }
                        }
                    } else {
                        folder.setChecked(false);

                        // Unchecking the single flat group drops the whole selection.
                        if (flatMode) {
                            selectedItems.clear();
                            selectedSize = 0;
                            for (FileItem item : folder.getChildren()) {
                                item.setSelected(false);
                            }
                        } else {
                            // Grouped unchecking removes only this group's selected items and
                            // subtracts their sizes; the group flag changes only here, not when
                            // single rows are toggled.
                            for (FileItem item : folder.getChildren()) {
                                if (selectedItems.contains(item)) {
                                    item.setSelected(false);
                                    selectedItems.remove(item);
                                    selectedSize -= item.getSize();
                                }
                            }
                        }
                    }
                    updateSubtitle();
                    // Refreshing the adapter redraws the child rows so their checkboxes show the
                    // flags just changed.
                    refreshAdapter();
                }
            });
            // Tapping the header toggles the group using the expanded state it had when this view
            // was bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isExpanded) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, declared stable as long as each group's content stays in place
            // between refreshes.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        private class GroupViewHolder {
            ImageView arrowImage;
            TextView titleText, sizeText;
            CheckBox checkBox;
        }

        private class ChildViewHolder {
            ImageView iconImage;
            TextView titleText, sizeText;
            CheckBox checkBox;
            TextView infoText, safeToDeleteLabel;
        }
    }

    /**
     * Decides by the item's own flag, not by the checkbox, so a checkbox tap (which has already
     * toggled the box) and a row tap (which has not) give the same result. Example: with 5 MB
     * selected, selecting a 3 MB file gives 8 MB. The group header is not redrawn here.
     */
    private void toggleItemSelection(CheckBox checkBox, FileItem item) {
        if (item.isSelected()) {
            item.setSelected(false);
            checkBox.setChecked(false);
            selectedItems.remove(item);
            // The item's stored size, as the group checkbox uses, so the sum stays in step.
            selectedSize -= item.getSize();
            updateSubtitle();
        } else {
            item.setSelected(true);
            checkBox.setChecked(true);
            selectedItems.add(item);
            selectedSize += item.getSize();
            updateSubtitle();
        }
    }

    /**
     * Images open in the app's own viewer through the "filepath" extra; every other type is passed
     * to CommonFileUtils.openFile.
     */
    private void openItem(FileItem item) {
        if (item.getType() == FileTypeResolver.FileType.IMAGE) {
            Intent intent = new Intent(this, ImageViewerActivity.class);
            intent.putExtra("filepath", item.getPath());
            startActivity(intent);
        }
        else
            CommonFileUtils.openFile(this, item.getPath());
    }

    /**
     * With a selection, the subtitle shows the selected count over rootFolder's full child count,
     * then the selected bytes; for example, 2 of 10 gives "2/10 , " and the formatted
     * selectedSize. The total counts every scanned file, not just those the filter shows.
     */
    private void updateSubtitle() {
        if (rootFolder == null)
            return;
        if (selectedItems.size() > 0) {

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(selectedItems.size() + "/" + rootFolder.getChildren().size() + " , "
                + Formatter.formatFileSize(this, selectedSize));
        } else {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(rootFolder.getChildren().size() + " item(s), "
                + Formatter.formatFileSize(this, rootFolder.getSize()));
        }
    }

    @Override
    public void onProcessFinished(String result) {
        Logger.i("@@@@@@@ processFinished");
        applyFilter();
        selectedItems.clear();
        clearSelection();
        hasChanges = true;
    }

    // filter_type: 0 shows everything, 1..4 keep only files larger than 1, 5, 10 or 100 MB
    public void applyFilter() {
        // A filter_type with no case leaves displayedFolders as it was. Each case makes fresh
        // groups that share the FileItems, and a group with no files over the threshold is still
        // kept, showing 0 items.
        switch (prefs.getInt("filter_type", 0)) {
            case 1:
                displayedFolders.clear();
                for (ScanItem folder : allFolders) {
                    ScanItem newFolder = new ScanItem(folder.getPath(), folder.getType(), folder.getCategory());
                    for (FileItem item : folder.getChildren()) {
                        // The test is strictly greater and uses 1024-based megabytes: 1 * 1024 *
                        // 1024 = 1,048,576 bytes, so a file of exactly that size is left out and
                        // one byte more is kept.
                        if (item.getSize() > 1 * 1024 * 1024) {
                            newFolder.getChildren().add(item);
                            newFolder.setSize(newFolder.getSize() + item.getSize());
                        }
                    }
                    displayedFolders.add(newFolder);
                }
                break;
            case 2:
                displayedFolders.clear();
                for (ScanItem folder : allFolders) {
                    ScanItem newFolder = new ScanItem(folder.getPath(), folder.getType(), folder.getCategory());
                    for (FileItem item : folder.getChildren()) {
                        if (item.getSize() > 5 * 1024 * 1024) {
                            newFolder.getChildren().add(item);
                            newFolder.setSize(newFolder.getSize() + item.getSize());
                        }
                    }
                    displayedFolders.add(newFolder);
                }
                break;
            case 3:
                displayedFolders.clear();
                for (ScanItem folder : allFolders) {
                    ScanItem newFolder = new ScanItem(folder.getPath(), folder.getType(), folder.getCategory());
                    for (FileItem item : folder.getChildren()) {
                        if (item.getSize() > 10 * 1024 * 1024) {
                            newFolder.getChildren().add(item);
                            newFolder.setSize(newFolder.getSize() + item.getSize());
                        }
                    }
                    displayedFolders.add(newFolder);
                }
                break;
            case 4:
                displayedFolders.clear();
                for (ScanItem folder : allFolders) {
                    ScanItem newFolder = new ScanItem(folder.getPath(), folder.getType(), folder.getCategory());
                    for (FileItem item : folder.getChildren()) {
                        // 100 * 1024 * 1024 = 104,857,600, which still fits in an int before it is
                        // compared with the file size.
                        if (item.getSize() > 100 * 1024 * 1024) {
                            newFolder.getChildren().add(item);
                            newFolder.setSize(newFolder.getSize() + item.getSize());
                        }
                    }
                    displayedFolders.add(newFolder);
                }
                break;
            case 0:
                displayedFolders.clear();
                for (ScanItem folder : allFolders) {
                    ScanItem newFolder = new ScanItem(folder.getPath(), folder.getType(), folder.getCategory());
                    for (FileItem item : folder.getChildren()) {
                        newFolder.getChildren().add(item);
                        newFolder.setSize(newFolder.getSize() + item.getSize());
                    }
                    displayedFolders.add(newFolder);
                }
                break;
        }
    }

    public void applySort() {
        // Sort type 6 is the default when none is stored. Each group's child list is sorted in
        // place, and then the filter runs so the shown groups copy the children in their sorted
        // order; the groups must already be built.
        int sorttype = prefs.getInt("sort_type", 6);
        for (ScanItem scanItem : allFolders) {
            SortDialog.sortList(scanItem.getChildren(), sorttype);
        }
        applyFilter();
    }

    protected void refreshAdapter() {
        // A new adapter is made on the first load, or when the list has none; after that the same
        // adapter gets the new group copies and a data change notice.
        if (adapter == null || listView.getAdapter() == null) {
            adapter = new FileTreeAdapter();
            adapter.setGroups(displayedFolders);
            listView.setAdapter(adapter);
        } else {
            adapter.setGroups(displayedFolders);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The document tree picker used under request code 42 is not used before KitKat, so
        // results are ignored there.
        if (!VersionUtil.isKitKatOrLater())
            return;
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = resultData.getData();
                // A tree that is not on removable storage is refused, and confirming launches the
                // picker again under the same code. This repeats until a removable tree is picked
                // or the prompt is cancelled.
                if (!StoragePrefs.isRemovableTreeUri(resultData.getData())) {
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
                } else {
                    grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The persistable read and write grant keeps access to the tree after the app
                    // restarts. The URI and the permission flag are then saved with commit, which
                    // writes synchronously.
                    getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    prefs.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                }
            } else {
                // A cancelled or failed pick shows the stricter message, and confirming opens the
                // picker again.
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

    @Override
    public void onBackPressed() {
        // A back press with files selected only offers to clear the selection; the screen closes
        // only on a back press with nothing selected.
        if (selectedItems.size() > 0) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("Confirm");
            ab.setMessage(selectedItems.size() + " file(s) are selected." + "\nWanna clear selection?");
            ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clearSelection();
                }
            });
            ab.setNegativeButton("No", null);
            ab.create().show();
        } else {
            if (hasChanges) {
                // Result code 1111 tells the caller that onProcessFinished ran; otherwise the
                // activity closes with the default result.
                setResult(1111);
            }
            super.onBackPressed();
        }
    }
}
