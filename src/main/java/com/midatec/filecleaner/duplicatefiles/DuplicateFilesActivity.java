/*
 * Shows files grouped as duplicates, lets the user select some of them and deletes the selection.
 * onCreate takes its starting list from SharedFileCache or from the instance kept over a
 * configuration change, and the adapter draws a copy of allFiles with a header wherever the group
 * changes. Row taps and the menu's select modes set each FileItem's selected flag, keep
 * selectedFiles and selectedSize in step, and updateSummary shows both in the action bar. Delete
 * checks storage access first and then runs DuplicateDeleteTask. When onProcessFinished reports a
 * delete, FindDuplicatesTask rehashes the listed paths, rebuilds allFiles with new groups and
 * stores the result in SharedFileCache again.
 */
package com.midatec.filecleaner.duplicatefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.BaseActivity;
import app.storage.StorageHelper;
import app.storage.StoragePrefs;
import app.util.AdManager;
import app.util.DialogUtil;
import app.thumbnail.VideoThumbnailHandler;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.CommonFileUtils;
import com.midatec.filecleaner.common.ImageViewerActivity;
import com.midatec.filecleaner.common.MyApplication;
import com.midatec.filecleaner.common.SharedFileCache;
import com.midatec.filecleaner.deepclean.FileTypeResolver.FileType;
import com.midatec.filecleaner.singleclean.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DuplicateFilesActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyText;
    private AdView adView;
    private MenuItem selectAllItem;
    /**
     * Next number given to a group header; doInBackground sets it back to 1 before each rebuild,
     * so labels restart at Group 1.
     */
    private int groupCounter = 1;

    /**
     * The list the screen works on. The adapter shows a shallow copy, but both lists hold the same
     * FileItem objects, so selection flags and group numbers set through either list are seen by
     * both.
     */
    private ArrayList<FileItem> allFiles = new ArrayList<>();
    /**
     * Files currently selected; every selection method keeps this list in step with each
     * FileItem's selected flag.
     */
    private ArrayList<FileItem> selectedFiles = new ArrayList<>();
    /**
     * Sum of the on-disk lengths of the selected files, read at the moment each file was selected;
     * the subtitle shows this value.
     */
    private long selectedSize;
    /**
     * Total length of all files added during the latest rebuild; it is returned to the caller as
     * currentSize.
     */
    private long totalSize;
    private DuplicateFilesAdapter adapter;
    /**
     * True after select-all and false after un-select-all; decides which way the select-all menu
     * item acts on its next tap.
     */
    private boolean selectAllMode;
    /**
     * Read from the launching intent's "type" extra; every FileItem built during a rebuild gets
     * this type, whatever the file actually is.
     */
    private FileType fileType;

    private void confirmDelete() {
        // Access is checked before the empty check. If any selected file lies under the stored
        // storage root and the external permission flag is not set, the access dialog opens and
        // nothing is deleted.
        if (StoragePrefs.hasStorageRoot(this)) {
            for (FileItem fileItem : selectedFiles) {
                if (fileItem.getPath().startsWith(StoragePrefs.getStorageRoot(this))) {
                    if (!StoragePrefs.hasExternalPermission(this)) {
                        StorageHelper.showAccessDialog(this);
                        return;
                    }
                }
            }
        }
        // Only a non-empty selection reaches the confirmation dialog.
        if (selectedFiles.size() == 0) {
            Toast.makeText(this, "0 item selected", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage(String.format("Do you want to delete %d items?", selectedFiles.size()));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.i("allFileList.size() :: " + allFiles.size());
                    // The task receives the live selectedFiles and allFiles lists, not copies of
                    // them.
                    DuplicateDeleteTask deleteTask = new DuplicateDeleteTask(DuplicateFilesActivity.this, selectedFiles, allFiles);
                    deleteTask.execute();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        }
    }

    /**
     * Flips one item's selection and keeps the checkbox, selectedFiles and selectedSize in step.
     * The length is read from disk at each toggle, so selecting a 2048-byte file adds 2048, and
     * unselecting it subtracts whatever length the file has at that later moment.
     */
    private void toggleItemSelection(CheckBox cb, FileItem fileItem) {
        if (fileItem.isSelected()) {
            fileItem.setSelected(false);
            cb.setChecked(false);
            selectedFiles.remove(fileItem);
            selectedSize -= new File(fileItem.getPath()).length();
            updateSummary();
        } else {
            fileItem.setSelected(true);
            cb.setChecked(true);
            selectedFiles.add(fileItem);
            selectedSize += new File(fileItem.getPath()).length();
            updateSummary();
        }
    }

    /**
     * Images open in ImageViewerActivity, which receives the path and the row position as
     * "fileid"; every other type goes to CommonFileUtils.openFile.
     */
    private void openItem(FileItem fileItem, int id) {
        if (fileItem.getType() == FileType.IMAGE) {
            Intent intent = new Intent(DuplicateFilesActivity.this, ImageViewerActivity.class);
            intent.putExtra("filepath", fileItem.getPath());
            intent.putExtra("fileid", id);
            startActivity(intent);
        } else {
            CommonFileUtils.openFile(this, fileItem.getPath());
        }
    }


    /**
     * Binds the list's rows. setItems must be called before the list view asks for a count,
     * because getCount reads the items list directly.
     */
    private class DuplicateFilesAdapter extends BaseAdapter {
        private ArrayList<FileItem> items;
        private LayoutInflater mInflater;

        public DuplicateFilesAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the current counter and then advances it, so the first header drawn after a
         * rebuild gets number 1.
         */
        private int nextGroupNumber() {
            return groupCounter++;
        }

        public void setItems(ArrayList<FileItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is offered. The ViewHolder stored in
            // the row's tag saves repeating the findViewById lookups each time the row is reused.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.duplicate_files_list_items, null);
                viewHolder = new ViewHolder();
                viewHolder.groupNameText = (TextView) view.findViewById(R.id.group_name_txt);
                viewHolder.iconImg = (ImageView) view.findViewById(R.id.iconImg);
                viewHolder.titleText = (TextView) view.findViewById(R.id.titleText);
                viewHolder.fileSizeText = (TextView) view.findViewById(R.id.fileSizeText);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.multiselect_checkbox);
                viewHolder.fileInfoText = (TextView) view.findViewById(R.id.fileInfoText);
                viewHolder.separator = view.findViewById(R.id.separator);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Every field below is set on each bind, because a recycled view still carries the
            // previous row's text, icon, header and checkbox.
            final FileItem fileItem = items.get(position);
            viewHolder.titleText.setText(fileItem.getName());
            viewHolder.fileSizeText.setText(fileItem.getFormattedSize());
            viewHolder.fileInfoText.setText(fileItem.getPath());
            // Images, videos, audio and APKs get icons loaded through Picasso, fitted,
            // centre-cropped, decoded as RGB_565 and shown with a placeholder for their type. The
            // other types get a fixed drawable, chosen by type and, for documents and browser
            // files, by the file name's ending.
            if (fileItem.getType() == FileType.IMAGE) {
                MyApplication.picasso
                        .load(new File(fileItem.getPath()))
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_photo)
                        .into(viewHolder.iconImg);
            } else if (fileItem.getType() == FileType.VIDEO) {
                MyApplication.picasso
                        .load(VideoThumbnailHandler.videoScheme + ":" + fileItem.getPath())
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_video)
                        .into(viewHolder.iconImg);
            } else if (fileItem.getType() == FileType.AUDIO) {
                // For audio, a failed load puts the audio placeholder back on the icon.
                final ViewHolder finalViewHolder = viewHolder;
                MyApplication.picasso
                        .load("byte:" + fileItem.getPath())
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_audio)
                        .into(viewHolder.iconImg, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                finalViewHolder.iconImg.setImageResource(R.drawable.placeholder_audio);
                            }
                        });

            } else if (fileItem.getType() == FileType.DOCUMENT) {
                // The name is lower-cased so endings match regardless of case; REPORT.PDF, for
                // example, gets the PDF icon. Word and spreadsheet endings both use the doc icon.
                String fileName = fileItem.getName().toLowerCase();
                if (fileName.endsWith("txt")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_txt);
                } else if (fileName.endsWith("pdf")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_pdf);
                } else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_doc);
                } else if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_doc);
                }
            } else if (fileItem.getType() == FileType.COMPRESSED) {
                viewHolder.iconImg.setImageResource(R.drawable.placeholder_zip);
            } else if (fileItem.getType() == FileType.BROWSER) {
                String fileName = fileItem.getName().toLowerCase();
                if (fileName.endsWith("html")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_html);
                } else if (fileName.endsWith("xml")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_html);
                } else if (fileName.endsWith("json")) {
                    viewHolder.iconImg.setImageResource(R.drawable.placeholder_txt);
                }

            } else if (fileItem.getType() == FileType.APK) {
                MyApplication.picasso
                        .load("app-icon-apk" + ":" + fileItem.getPath())
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_apk)
                        .into(viewHolder.iconImg);
            } else if (fileItem.getType() == FileType.OTHERS) {
                viewHolder.iconImg.setImageResource(R.drawable.placeholder_others);
            }
            // A group header is shown where the group number changes from the previous row
            if ((position - 1) >= 0) {
                // For any row after the first, the header and separator are hidden when the
                // previous row has the same group. On a change both are shown. The group number is
                // assigned only once and stored on the FileItem, so scrolling back shows the same
                // label.
                if (items.get(position - 1).getGroup() == fileItem.getGroup()) {
                    viewHolder.separator.setVisibility(View.GONE);
                    viewHolder.groupNameText.setVisibility(View.GONE);
                } else {
                    viewHolder.separator.setVisibility(View.VISIBLE);
                    viewHolder.groupNameText.setVisibility(View.VISIBLE);
                    if(fileItem.getGroupNumber() == -1) {
                        fileItem.setGroupNumber(nextGroupNumber());
                    }
                    viewHolder.groupNameText.setText("Group " + fileItem.getGroupNumber());
                }
            } else {
                // The first row always shows a header and never a separator.
                viewHolder.separator.setVisibility(View.GONE);
                if (position == 0) {
                    viewHolder.groupNameText.setVisibility(View.VISIBLE);
                    if(fileItem.getGroupNumber() == -1) {
                        fileItem.setGroupNumber(nextGroupNumber());
                    }
                    viewHolder.groupNameText.setText("Group " + fileItem.getGroupNumber());
                } else {
                    viewHolder.groupNameText.setVisibility(View.GONE);
                }
            }
            // The checkbox follows the item's flag, because a recycled row may still show another
            // item's state.
            if (fileItem.isSelected()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // Tapping the icon opens the file; tapping anywhere else on the row toggles its
            // selection.
            viewHolder.iconImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openItem(fileItem, position);
                }
            });
            final ViewHolder finalViewHolder = viewHolder;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleItemSelection(finalViewHolder.checkBox, fileItem);
                }
            });
            return view;
        }

        /**
         * Holds one row's views so that binding skips repeated lookups.
         */
        private class ViewHolder {
            ImageView iconImg;
            TextView titleText;
            TextView groupNameText;
            CheckBox checkBox;
            TextView fileSizeText;
            TextView fileInfoText;
            View separator;
        }


    }

    /**
     * Shows the empty text when allFiles has no items; otherwise hands the adapter a shallow clone
     * of allFiles. A new adapter is created when none exists, when the list view has none, or when
     * isNew is set; otherwise the existing adapter gets the clone and is notified. The summary is
     * updated in both cases.
     */
    private void refreshList(boolean isNew) {
        if (allFiles.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No items found");
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null || listView.getAdapter() == null || isNew) {
                adapter = new DuplicateFilesAdapter();
                adapter.setItems((ArrayList<FileItem>) allFiles.clone());
                listView.setAdapter(adapter);
            } else {
                adapter.setItems((ArrayList<FileItem>) allFiles.clone());
                adapter.notifyDataSetChanged();
            }
        }

        updateSummary();
    }

    /**
     * Resets selectedSize to 0 first. Selecting adds each file's current length, while unselecting
     * leaves the size at 0 and removes each file from selectedFiles. The list is then redrawn so
     * the checkboxes follow the flags.
     */
    private void setAllSelected(boolean flag) {
        selectedSize = 0;
        if (flag) {
            selectAllMode = true;
            selectedFiles.clear();
            for (FileItem fileitem : allFiles) {
                fileitem.setSelected(true);
                selectedFiles.add(fileitem);
                selectedSize += new File(fileitem.getPath()).length();
            }
        } else {
            selectAllMode = false;
            for (FileItem fileitem : allFiles) {
                fileitem.setSelected(false);
                selectedFiles.remove(fileitem);
            }
        }
        refreshList(false);
    }

    /**
     * Leaves the first file of each group unselected and selects the rest. With groups 1, 1, 1, 2,
     * 2, rows 0 and 3 stay unselected and rows 1, 2 and 4 are selected. The last row of a group is
     * always selected, because the group change takes the else branch.
     */
    private void selectAllExceptFirst() {
        selectedSize = 0;
        selectedFiles.clear();
        boolean first = true;
        for (int i = 0; i < allFiles.size(); i++) {
            if (i + 1 < allFiles.size()) {
                if (allFiles.get(i).getGroup() == allFiles.get(i + 1).getGroup()) {
                    if (first) {
                        allFiles.get(i).setSelected(false);
                        selectedFiles.remove(allFiles.get(i));
                        first = false;
                    } else {
                        allFiles.get(i).setSelected(true);
                        selectedFiles.add(allFiles.get(i));
                        selectedSize += new File(allFiles.get(i).getPath()).length();
                    }
                } else {
                    // A group change resets first, so the next row, which starts a new group, is
                    // left unselected.
                    first = true;
                    allFiles.get(i).setSelected(true);
                    selectedFiles.add(allFiles.get(i));
                    selectedSize += new File(allFiles.get(i).getPath()).length();
                }
            } else {
                // The final row is selected whether or not it starts a group of its own.
                allFiles.get(i).setSelected(true);
                selectedFiles.add(allFiles.get(i));
                selectedSize += new File(allFiles.get(i).getPath()).length();
            }
        }
        refreshList(false);
    }

    /**
     * Leaves the last file of each group unselected. With groups 1, 1, 1, 2, 2, rows 0, 1 and 3
     * are selected and rows 2 and 4 stay unselected. The final row in the list always counts as a
     * group's last.
     */
    private void selectAllExceptLast() {
        // The selection is rebuilt from nothing, so selectedSize counts only the rows this pass
        // selects.
        selectedSize = 0;
        selectedFiles.clear();
        for (int i = 0; i < allFiles.size(); i++) {
            if ((i + 1) < allFiles.size()) {
                if (allFiles.get(i).getGroup() == allFiles.get(i + 1).getGroup()) {
                    allFiles.get(i).setSelected(true);
                    selectedFiles.add(allFiles.get(i));
                    selectedSize += new File(allFiles.get(i).getPath()).length();
                } else {
                    allFiles.get(i).setSelected(false);
                    selectedFiles.remove(allFiles.get(i));
                }
            } else {
                allFiles.get(i).setSelected(false);
                selectedFiles.remove(allFiles.get(i));
            }
        }
        refreshList(false);
    }


    /**
     * The title shows how many files allFiles holds. The subtitle shows the selection count and
     * selectedSize, formatted in the platform's size units.
     */
    private void updateSummary() {
        getSupportActionBar().setTitle("Total files(" + allFiles.size() + ")");
        getSupportActionBar().setSubtitle(selectedFiles.size() + " selected, " + Formatter.formatFileSize(this, selectedSize));
    }

    @Override
    public void onProcessFinished(String type) {
        // After the base handling, only the "delete" type starts FindDuplicatesTask, which
        // rebuilds the groups from the paths currently in allFiles.
        super.onProcessFinished(type);
        Logger.i("type :: " + type);
        Logger.i("allFileList.size() :: " + allFiles.size());

        if (type.equals("delete")) {
            FindDuplicatesTask task = new FindDuplicatesTask();
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ACTION_OPEN_DOCUMENT_TREE action.
        super.onActivityResult(requestCode, resultCode, data);
        // 42 is the request code this class uses when it reopens the ACTION_OPEN_DOCUMENT_TREE
        // picker.
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                final Uri treeUri = data.getData();
                // Only a tree that the StoragePrefs check accepts as removable is kept. Any other
                // choice, or a cancelled pick, offers to open the picker again.
                if (StoragePrefs.isRemovableTreeUri(data.getData())) {
                    // Persist URI in shared preference so that you can use it later.
                    this.grantUriPermission(this.getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The persistable grant keeps read and write access to the tree across
                    // restarts. The two preference entries record the tree URI and the fact that
                    // permission was given, and commit writes each entry synchronously.
                    this.getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    prefs.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();

                } else {
                    DialogUtil.showConfirm(this, getString(R.string.message), getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, 42);
                        }
                    });
                }
            }else{
                DialogUtil.showConfirm(this, getString(R.string.message), getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new DialogUtil.ConfirmCallback() {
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
        // While files are selected, back asks whether to clear the selection instead of leaving
        // the screen.
        if (selectedFiles.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateFilesActivity.this);
            builder.setTitle("Confirm");
            builder.setMessage(selectedFiles.size() + " file(s) are selected.\nWanna clear selection?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setAllSelected(false);
                }
            });
            builder.setNegativeButton("No", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicate_files_activity);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        setupActionBar(getSupportActionBar());
        listView = (ListView) findViewById(R.id.listView);
        emptyText = (TextView) findViewById(R.id.no_image_text);

        // The list comes from a static cache. The cache is cleared so it no longer holds the list
        // once this activity owns it; a recreated activity takes the list it kept back.
        allFiles = SharedFileCache.selectedFiles != null ? SharedFileCache.selectedFiles : (ArrayList<FileItem>) getLastCustomNonConfigurationInstance();
        SharedFileCache.selectedFiles = null;
        // -1 marks a file whose group number has not been given yet. getView gives numbers lazily,
        // in the order group headers are first drawn. The selection starts empty.
        for (FileItem fileItem : allFiles) {
            fileItem.setGroupNumber(-1);
            fileItem.setSelected(false);
        }
        refreshList(true);
        selectedSize = 0;
        // fileType must be set before any rebuild runs, because addItem stamps it on every new
        // FileItem.
        fileType = (FileType) getIntent().getSerializableExtra("type");
        adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBannerAd(adView, this);
        // Loads the banner ad, then lets AdManager decide whether an interstitial is due.
        AdManager.showInterstitialIfDue(this, prefs, false);

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return allFiles;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.duplicate_files_activity_menu, menu);
        // Kept so the select-all handler can change this item's title.
        selectAllItem = menu.findItem(R.id.action_select_all);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();



        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_select_all:
                // The select-all item toggles, and its title names the action the next tap will
                // take.
                if(selectAllMode){
                    setAllSelected(false);
                    selectAllItem.setTitle("Select all");
                    break;
                }else{
                    setAllSelected(true);
                    selectAllItem.setTitle("Un-select all");
                    break;
                }
            case R.id.action_select_first:
                selectAllExceptFirst();
                break;
            case R.id.action_select_last:
                selectAllExceptLast();
                break;
        }

        // Every item is reported as handled, including ids the switch does not list.
        return true;
    }

    /**
     * Runs the rescan off the main thread behind a progress dialog, then redraws the list and sets
     * the activity result.
     */
    class FindDuplicatesTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Each file is hashed once, however many files of its size it is compared with.
         */
        private HashMap<File, String> hashes = new HashMap<>();

        /**
         * Hashes the whole file with MD5 and returns it as lowercase hex. Errors are only printed,
         * so the caller still gets a string back: "", which findDuplicates never treats as a match.
         */
        private String getMd5(File file) {
            if (hashes.containsKey(file)) return hashes.get(file);
            String md5 = "";
            try (FileInputStream fis = new FileInputStream(file)) {
                md5 = new String(Hex.encodeHex(DigestUtils.md5(fis)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            hashes.put(file, md5);
            return md5;
        }

        /**
         * Rebuilds allFiles from scratch. Once the paths are copied out, allFiles is cleared and
         * only files that match another file are added back, so a file with no match drops out of
         * the list.
         */
        private void findDuplicates() {
            if (allFiles != null) {
                ArrayList<File> duplicates = new ArrayList<>();
                ArrayList<File> allFileList = new ArrayList<>();
                for (FileItem fileItem : allFiles) {
                    allFileList.add(new File(fileItem.getPath()));
                }
                allFiles.clear();

                Logger.i("start sorting files");
                // The inner loop stops at the first file of a different length, so files of equal
                // length must sit next to each other after this sort.
                Collections.sort(allFileList, new FileSizeComparator());
                Logger.i("start sorting finished");



                Logger.i("allFileList.size() :: " + allFiles.size());
                int group = 0;
                // Each file of the size-sorted list is compared with the later files of its size,
                // by MD5. A file already in duplicates belongs to an earlier file's group.
                for (int i = 0; i < allFileList.size() - 1; i++) {
                    if (duplicates.contains(allFileList.get(i))) continue;
                    // getMd5 is only reached for pairs of equal length, so a file whose size no
                    // other file shares is never hashed at all.
                    for (int j = i + 1; j < allFileList.size() && allFileList.get(i).length() == allFileList.get(j).length(); j++) {
                        // A file whose hashing failed gets an empty string and never starts a
                        // match. It is still cached when it appears on the j side, so it is not
                        // read a second time.
                        if (!getMd5(allFileList.get(i)).isEmpty() && getMd5(allFileList.get(i)).equals(getMd5(allFileList.get(j)))) {
                            // The first match of a file starts a new group, numbered one higher;
                            // every later match joins it. For example, with sizes 10, 10, 10,
                            // 20 and equal hashes, step 0 adds three items to group 1.
                            if (!duplicates.contains(allFileList.get(i))) {
                                duplicates.add(allFileList.get(i));
                                group++;
                                addItem(allFileList.get(i), group);
                            }
                            duplicates.add(allFileList.get(j));
                            addItem(allFileList.get(j), group);
                        }
                    }
                }

            }
        }

        /**
         * Builds a FileItem from the file on disk and appends it to allFiles, adding the file's
         * length to totalSize. With three matching 10-byte files, totalSize grows by 30.
         */
        public void addItem(File file, int group) {
            FileItem item = new FileItem();
            item.setName(file.getName());
            item.setPath(file.toString());
            item.setModifiedTime(file.lastModified());
            item.setFormattedSize(Formatter.formatFileSize(DuplicateFilesActivity.this, file.length()));
            item.setGroup(group);
            item.setType(fileType);
            totalSize += file.length();
            allFiles.add(item);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Selection and totals are reset before the rebuild, and groupCounter returns to 1 so
            // headers are numbered from Group 1 again.
            selectedFiles.clear();
            selectedSize = 0;
            totalSize = 0;
            groupCounter = 1;

            findDuplicates();
            // The rebuilt list goes into the static SharedFileCache field, the same field onCreate
            // reads.
            SharedFileCache.selectedFiles = allFiles;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread, so the dialog is dismissed and the list is redrawn
            // with a fresh adapter here rather than in doInBackground.
            progressDialog.dismiss();
            refreshList(true);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("currentSize", totalSize);
            // Result code 1111 carries currentSize, the total length of all files left in
            // duplicate groups.
            setResult(1111, returnIntent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the background work starts and stays up until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(DuplicateFilesActivity.this, null, "Please wait...");
        }
    }
}
