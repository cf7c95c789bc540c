/*
 * Takes a name from the input, then a background AsyncTask walks every external root recursively
 * and collects the entries whose lowercased name contains the lowercased query. onPostExecute
 * swaps in the new results list and builds two-line name and path rows from it, so a tapped
 * position indexes results directly. A tap starts FileViewerActivity with rootPath set to "search"
 * and root set to the folder to open.
 */
package com.midatec.filecleaner.filemanager.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.Toolbar;

import app.storage.StorageHelper;
import app.ui.BaseActivity;
import app.util.DialogUtil;

import com.midatec.filecleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds files and folders by part of their name on every storage root. A tap opens the file
 * manager on the folder, or on a file's parent folder.
 */
public class SearchActivity extends BaseActivity {

    private EditText nameInput;
    private ListView listView;
    /**
     * Each finished search replaces this list rather than editing it, and its order matches the
     * rows on screen.
     */
    private ArrayList<File> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle("Search");

        nameInput = (EditText) findViewById(R.id.search_input);
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = results.get(position);
                Intent intent = new Intent(SearchActivity.this, FileViewerActivity.class);
                intent.putExtra("rootPath", "search");
                intent.putExtra("root", file.isDirectory() ? file.getPath() : file.getParent());
                startActivity(intent);
            }
        });
    }

    private void search() {
        String name = nameInput.getText().toString().trim();
        // Blank or spaces-only input shows a toast and starts no search.
        if (TextUtils.isEmpty(name)) {
            DialogUtil.showToast(this, "Enter a name to search");
            return;
        }
        getSupportActionBar().setSubtitle("Searching...");
        // The query is lowercased once here, so searchFolder only needs to lowercase each entry
        // name for a case-blind match.
        new SearchTask().execute(name.toLowerCase());
    }

    class SearchTask extends AsyncTask<String, Void, ArrayList<File>> {

        private void searchFolder(File folder, String name, ArrayList<File> found) {
            File[] files = folder.listFiles();
            // Null for folders that cannot be read, which are skipped without notice.
            if (files == null) {
                return;
            }
            for (File file : files) {
                // The match is tested before the skip below, so a hidden or Android folder can
                // itself be a result; only its contents go unsearched.
                if (file.getName().toLowerCase().contains(name)) {
                    found.add(file);
                }
                // Hidden and Android folders are left out, as the scans do.
                if (file.isDirectory() && !file.getName().startsWith(".") && !file.getName().equals("Android")) {
                    searchFolder(file, name, found);
                }
            }
        }

        @Override
        protected ArrayList<File> doInBackground(String... names) {
            ArrayList<File> found = new ArrayList<>();
            for (String root : StorageHelper.getExternalRoots(SearchActivity.this)) {
                // One shared list collects the hits root by root, depth-first within each root: a
                // matching folder comes just before the matches inside it.
                searchFolder(new File(root), names[0], found);
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<File> found) {
            results = found;
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            for (File file : found) {
                HashMap<String, String> row = new HashMap<>();
                row.put("name", file.getName());
                row.put("path", file.getPath());
                rows.add(row);
            }
            listView.setAdapter(new SimpleAdapter(SearchActivity.this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"name", "path"}, new int[]{android.R.id.text1, android.R.id.text2}));
            // Example: three hits give "3 result(s)", which replaces the "Searching..." subtitle.
            getSupportActionBar().setSubtitle(found.size() + " result(s)");
        }
    }
}
