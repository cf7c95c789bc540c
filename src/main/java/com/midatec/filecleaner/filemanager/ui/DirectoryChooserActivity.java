/*
 * Browses folders in a plain ListView backed by the folders list, with currentPath as the only
 * navigation state. A null currentPath means the two-root list is showing; otherwise it is the
 * folder whose subfolders are listed. Taps go down one level, while Back and the up arrow go up
 * one level, then to the root list, then out of the screen. The choose menu item returns
 * currentPath.
 */
package com.midatec.filecleaner.filemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.storage.StorageHelper;
import app.ui.BaseActivity;

import com.midatec.filecleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick a folder, starting at the primary storage root, or with an SD card at the
 * list of the two roots. Answers 7755 with the chosen path in "SelectedFolder", or 7756 when left
 * without choosing.
 */
public class DirectoryChooserActivity extends BaseActivity {

    /**
     * Index 0 holds the primary root and index 1, when present, the SD card; showRoots adds its
     * labels in the same order, so a list position maps to a root.
     */
    private ArrayList<String> roots = new ArrayList<>();
    private String currentPath;
    private ArrayList<String> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_chooser_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle("Choose folder");

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentPath == null) {
                    openFolder(roots.get(position));
                } else {
                    openFolder(currentPath + "/" + folders.get(position));
                }
            }
        });

        roots.add(StorageHelper.getExternalRoot());
        String sdCardRoot = StorageHelper.getSdCardRoot(this);
        // When both calls give the same root there is only one to offer, so the chooser opens
        // straight in it.
        if (!sdCardRoot.equals(roots.get(0))) {
            roots.add(sdCardRoot);
            showRoots();
        } else {
            openFolder(roots.get(0));
        }
    }

    /**
     * The first level with an SD card: "Phone memory" and "SD card", no folder chosen yet.
     */
    private void showRoots() {
        currentPath = null;
        getSupportActionBar().setSubtitle(null);
        folders.clear();
        folders.add(getString(R.string.phone_memory));
        folders.add(getString(R.string.sd_card));
        adapter.notifyDataSetChanged();
    }

    private void openFolder(String path) {
        currentPath = path;
        getSupportActionBar().setSubtitle(path);
        folders.clear();
        // Only subfolders are listed, and a failed listing leaves the list empty rather than
        // raising an error.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.directory_chooser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Choosing is ignored while the root list shows, since no folder is picked yet; other
        // items, including up, reach the base class, which calls this class's onBackPressed.
        if (item.getItemId() == R.id.action_choose && currentPath != null) {
            setResult(7755, new Intent().putExtra("SelectedFolder", currentPath));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Example with roots /p and /s: in /p/DCIM Back opens /p, in /p it shows the root list,
        // and from there, or from /p when there is no SD card, it answers 7756.
        if (currentPath != null && !roots.contains(currentPath)) {
            openFolder(new File(currentPath).getParent());
        } else if (currentPath != null && roots.size() > 1) {
            showRoots();
        } else {
            setResult(7756);
            finish();
        }
    }
}
