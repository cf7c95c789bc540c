/*
 * Android screen that browses a directory tree from a root chosen by the launching intent, lists
 * the entries of one directory at a time, and lets the user open, rename, copy, move, share or
 * delete them and create folders. Each directory load runs in DirectoryLoadTask: a background step
 * builds a fresh FileItem list and a details line, then the UI step hands the list to updateList,
 * which sorts it and gives it to the adapter. The shared state is currentPath, fileItems,
 * selectedItems and isMultiSelectMode. Every file action works on selectedItems, and the adapter
 * reads isMultiSelectMode to pick each row's icon. Copy and move first open
 * DirectoryChooserActivity, and the chosen folder returns through onActivityResult, where copyMode
 * picks the task. Scroll positions are saved per directory when descending and restored when
 * coming back up.
 */
package com.midatec.filecleaner.filemanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FileItem;
import app.task.CopyTask;
import app.task.DeleteTask;
import app.task.MoveTask;
import app.thumbnail.VideoThumbnailHandler;
import app.util.AdManager;
import app.util.DialogUtil;
import app.util.VersionUtil;
import app.storage.FileOperations;
import app.storage.StorageHelper;
import app.storage.StoragePrefs;
import app.ui.BaseActivity;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.CommonFileUtils;
import com.midatec.filecleaner.common.ImageViewerActivity;
import com.midatec.filecleaner.common.MyApplication;
import com.midatec.filecleaner.common.SharedFileCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * <p>
 * A class which offers navigation operations through a hierarchy of files
 * </p>
 * 
 */
public class FileViewerActivity extends BaseActivity {

	private TextView rootPathText;
	private TextView detailsText;
	/**
	 * Top of navigation: navigateUp stops once currentPath equals it. loadFromIntent sets it, and
	 * it stays null if the intent carries none of the recognised rootPath values.
	 */
	private String rootPath;
	/**
	 * Directory shown now. It is set by loadDirectoryEntries only when the loaded path is a
	 * directory, and navigateUp trims it before its own load starts.
	 */
	private String currentPath = "";
	/**
	 * Entries of currentPath. Each load replaces the whole list, and updateList sorts it in place.
	 */
	private ArrayList<FileItem> fileItems = new ArrayList<>();
	/**
	 * Targets of every file action. Single-item actions (open, rename) read index 0.
	 */
	private ArrayList<FileItem> selectedItems = new ArrayList<>();
	private ActionMode actionMode;
	/**
	 * Set by copySelected or moveSelected before the folder picker opens, and read when the
	 * picker's result arrives to choose CopyTask or MoveTask and the confirm wording.
	 */
	private boolean copyMode;
	/**
	 * Also read by the adapter to choose between check icons and the more-options icon, and by the
	 * click handlers to toggle items instead of opening them.
	 */
	private boolean isMultiSelectMode = false;
	private boolean isReturnMode = false;
	private Handler handler = new Handler();

	/**
	 * Keyed by directory path. Each Bundle holds "index" (first visible row) and "top" (its pixel
	 * offset). Written when leaving a directory downwards, and removed once it has been restored.
	 */
	private HashMap<String, Bundle> scrollStates = new HashMap<>();
	private TextView emptyView;
	private ProgressBar progressBar;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	/**
	 * Stays null until the first non-empty list is shown.
	 */
	private FileListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_file_viewer_activity);

		Toolbar topToolBar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(topToolBar);
		ActionBar ab = getSupportActionBar();
		setupActionBar(ab);

		recyclerView = (RecyclerView) findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		rootPathText = (TextView) findViewById(R.id.fileRootTxt);
		detailsText = (TextView) findViewById(R.id.fileDetailsTxt);
		emptyView = (TextView) findViewById(R.id.no_items);
		// Any touch on the list turns off entry animations, so rows the user scrolls into view
		// don't fade in with a growing delay.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (adapter != null) {
					adapter.setAnimationSuppressed(true);
				}
				// Returning false leaves the touch unconsumed, so the RecyclerView still scrolls.
				return false;
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		getSupportActionBar().setTitle("");
		// Starts the first directory load, so the views above must already be looked up.
		loadFromIntent();
		AdManager.showInterstitialIfDue(this, prefs, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.file_manager_fileviewer_activity_menu, menu);
		MenuItem item = menu.findItem(R.id.action_show_hidden_folders);
		// The preference defaults to true, so hidden entries are shown until the user turns them
		// off.
		if (prefs.getBoolean("showHiddenFiles", true)){
			item.setTitle("Hide hidden folders");
		}
		else{
			item.setTitle("Show hidden folders");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search:
				openSearch();
				break;
			case R.id.action_edit:
				enterMultiSelectMode();
				break;
			case R.id.action_sort:
				// Sort order is read later from the "sort_order" preference in updateList.
				new FileSortDialog(this, prefs);
				break;
			case R.id.action_refresh:
				reloadCurrentDirectory();
				Toast.makeText(this, R.string.folder_refreshed, Toast.LENGTH_SHORT).show();
				break;
			case R.id.action_add_folder:
				showCreateFolderDialog();
				break;
			// Flips the preference and the title, then reloads so the leading-dot filter in
			// loadDirectoryEntries uses the new value.
			case R.id.action_show_hidden_folders:
				if (prefs.getBoolean("showHiddenFiles", true)){
					prefs.edit().putBoolean("showHiddenFiles", false).apply();
					item.setTitle("Show hidden folders");
				}
				else{
					prefs.edit().putBoolean("showHiddenFiles", true).apply();
					item.setTitle("Hide hidden folders");

				}

				reloadCurrentDirectory();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * selectedItems is rebuilt from scratch, so no item appears twice.
	 */
	private void selectAll(boolean selectAll) {
		selectedItems.clear();
		if (selectAll) {
			for (FileItem f : fileItems) {
				f.setChecked(true);
				selectedItems.add(f);
			}
		} else {
			for (FileItem f : fileItems) {
				f.setChecked(false);
			}
		}
		// updateList(false) rebinds every row so the check icons change, and it also scrolls back
		// to the top.
		updateList(false);
		updateSelectionTitle();
	}

	/**
	 * Opened only outside multi-select, after onItemIconClick has made the tapped item the only
	 * entry in selectedItems.
	 */
	private void showItemPopupMenu(final ImageView multiSelectIcon) {
		PopupMenu popup = new PopupMenu(this, multiSelectIcon);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.file_manager_popup_menu_single_more_option, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				if (item.getItemId() == R.id.popup_m_open) {
					// returnFilePath gets the first chance at the path. Only when it returns false
					// is the item opened here: images in the image viewer, everything else through
					// openPath.
					if (!CommonFileUtils.returnFilePath(FileViewerActivity.this, selectedItems.get(0).getPath(),
							isReturnMode)) {
						if (CommonFileUtils.isImageFile(selectedItems.get(0).getPath())) {
							// The image viewer gets this same list object, including non-image
							// entries. A later load swaps in a new list and leaves this one as it is.
							SharedFileCache.loadedImages = fileItems;
							Intent myIntent = new Intent(FileViewerActivity.this,
									ImageViewerActivity.class);
							myIntent.putExtra("fileid", selectedItems.get(0).getPath());
							startActivityForResult(myIntent, 0);
						} else {
							openPath(selectedItems.get(0).getPath());
						}
					}

				} else if (item.getItemId() == R.id.popup_m_rename) {
					renameSelected();
				} else if (item.getItemId() == R.id.popup_m_copy) {
					copySelected();
				} else if (item.getItemId() == R.id.popup_m_move) {
					moveSelected();
				} else if (item.getItemId() == R.id.popup_m_send) {
					shareSelected();
				} else if (item.getItemId() == R.id.popup_m_delete) {
					deleteSelected();
				} else if (item.getItemId() == R.id.popup_m_details) {
					// The properties dialog receives the whole selection list, which here holds
					// one item.
					new FilePropertiesDialog(FileViewerActivity.this, selectedItems);
				}
				return true;
			}

		});

		popup.show();
	}

	private void enterMultiSelectMode() {
		selectedItems.clear();
		isMultiSelectMode = true;
		// Starting the action mode creates the contextual menu, and updateList(true) rebinds the
		// rows so they show check icons.
		actionMode = startActionMode(actionModeCallback);
		updateList(true);
	}

	private void updateSelectionTitle() {
		if (actionMode != null)
			actionMode.setTitle(selectedItems.size() + "/" + fileItems.size());
	}

	/**
	 * Called from onDestroyActionMode. Unchecking every item means the next multi-select starts
	 * with nothing checked.
	 */
	private void exitMultiSelectMode(boolean restoreScrollPos) {
		selectedItems.clear();
		isMultiSelectMode = false;
		for (FileItem f : fileItems) {
			f.setChecked(false);
		}
		updateSelectionTitle();
		updateList(restoreScrollPos);
	}

	private void copySelected() {
		if (selectedItems.size() == 0) {
			Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
		} else {
			// The picker is started with request code 0. Its answer is handled in onActivityResult
			// under result code 7755.
			copyMode = true;
			Intent intent = new Intent(FileViewerActivity.this, DirectoryChooserActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	private void showCreateFolderDialog() {
		// On Lollipop and later, a current path under the saved storage root without stored
		// external permission opens the access dialog, and no folder dialog is shown.
		if (StoragePrefs.hasStorageRoot(this) && VersionUtil.isLollipopOrLater()
				&& currentPath.startsWith(StoragePrefs.getStorageRoot(this))
				&& !StoragePrefs.hasExternalPermission(this)) {
			StorageHelper.showAccessDialog(this);
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.new_directory));
		final EditText input = new EditText(this);
		alertDialogBuilder.setView(input);
		alertDialogBuilder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (!TextUtils.isEmpty(input.getText())) {
					// The new folder goes directly under currentPath. An empty name does nothing.
					File f = new File(currentPath + "/" + input.getText().toString());
					FileOperations.createDirectory(f, FileViewerActivity.this);
					Toast.makeText(FileViewerActivity.this, getString(R.string.folder_created), Toast.LENGTH_LONG).show();
					reloadCurrentDirectory();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void deleteSelected() {
		// The size check comes first so get(0) is only reached with a selection. The storage-root
		// test is decided by the first selected item's path.
		if (selectedItems.size() > 0 && StoragePrefs.hasStorageRoot(this) && VersionUtil.isLollipopOrLater()
				&& selectedItems.get(0).getPath().startsWith(StoragePrefs.getStorageRoot(this))
				&& !StoragePrefs.hasExternalPermission(this)) {
			StorageHelper.showAccessDialog(this);
			return;
		}
		if (selectedItems.size() == 0) {
			Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
		} else {
			Logger.i("selectedBean " + selectedItems.get(0).getPath());
			AlertDialog.Builder builder = new AlertDialog.Builder(FileViewerActivity.this);
			builder.setTitle(getString(R.string.delete));
			builder.setMessage(
					String.format(getString(R.string.delete_confirmation), selectedItems.size()));
			builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The task receives the live selectedItems list, not a copy made here.
					DeleteTask deleteTask = new DeleteTask(FileViewerActivity.this, selectedItems);
					deleteTask.execute();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create().show();
		}
	}

	private void moveSelected() {
		if (selectedItems.size() == 0) {
			Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
		} else {
			// Same flow as copySelected. copyMode false makes the confirm text say "move" and the
			// result run MoveTask.
			copyMode = false;
			Intent intent = new Intent(FileViewerActivity.this, DirectoryChooserActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	private void renameSelected() {
		// Reached from the popup, where selectedItems holds the one tapped item.
		if (StoragePrefs.hasStorageRoot(this) && VersionUtil.isLollipopOrLater()
				&& selectedItems.get(0).getPath().startsWith(StoragePrefs.getStorageRoot(this))
				&& !StoragePrefs.hasExternalPermission(this)) {
			StorageHelper.showAccessDialog(this);
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.rename));
		final EditText input = new EditText(this);
		// The field is filled with the current name so the user edits it instead of retyping.
		input.setText(selectedItems.get(0).getName());
		alertDialogBuilder.setView(input);
		alertDialogBuilder.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (!TextUtils.isEmpty(input.getText())) {
					int renamedSuccessfully = FileOperations.renameFile(selectedItems.get(0).getPath(),
							input.getText().toString(), FileViewerActivity.this);
					// renameFile reports 0 for success. Any other value is treated as failure and
					// the list is left as it is.
					if (renamedSuccessfully == 0) {
						Toast.makeText(FileViewerActivity.this,
								getString(R.string.was_renamed_to), Toast.LENGTH_LONG)
								.show();
						reloadCurrentDirectory();
					} else {
						Toast.makeText(FileViewerActivity.this, getString(R.string.was_not_renamed), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel drops the single-item selection.
				selectedItems.clear();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void openSearch() {
		startActivity(new Intent(FileViewerActivity.this, SearchActivity.class));
	}

	private void shareSelected() {
		if (selectedItems.size() == 0) {
			Toast.makeText(FileViewerActivity.this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG)
					.show();
		} else {
			ArrayList<Uri> files = new ArrayList<Uri>();

			for (FileItem f : selectedItems) {
				// Only plain files are attached, and folders are skipped. A selection of only
				// folders still opens the chooser, with an empty stream list.
				if (f.isPlainFile())
					files.add(Uri.fromFile(new File(f.getPath())));
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			intent.setType("*/*");
			startActivity(Intent.createChooser(intent, getString(R.string.send)));
		}
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared first so updateSelectionTitle, called inside exitMultiSelectMode, doesn't
			// write to an ending mode. This runs however the mode ends, including
			// actionMode.finish() after a load or a 7756 result.
			actionMode = null;
			exitMultiSelectMode(true);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.file_viewer_contextual_menu, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.c_select:
				// The toggle is decided by the item's current title text, which flips on each
				// press.
				if (item.getTitle().toString().equals("Select all")) {
					selectAll(true);
					item.setTitle("Deselect all");
				} else {
					selectAll(false);
					item.setTitle("Select all");
				}
				break;
			case R.id.c_copy:
				copySelected();
				break;
			case R.id.c_send:
				shareSelected();
				break;
			case R.id.c_move:
				moveSelected();
				break;
			case R.id.c_delete:
				deleteSelected();
				break;
			}
			return false;
		}
	};

	/**
	 * For example, copyMode true, 3 items and "/sdcard/Music" give "Sure? you want to copy 3
	 * items, to /sdcard/Music?", with the action and destination parts in blue.
	 */
	private Spanned buildConfirmMessage(String destination, int itemsCount) {
		String action = copyMode ? "copy" : "move";
		String html = "Sure? you want to <font color='#0000FF'>" + action + " " + itemsCount
				+ " items</font>, to <font color='#0000FF'>" + destination + "?</font>";
		return Html.fromHtml(html);
	}

	/**
	 * Returns true when the caller should finish: at rootPath, or when currentPath has no slash.
	 * Otherwise it loads the parent and returns false.
	 */
	private boolean navigateUp() {
		if (currentPath.equals(rootPath)) // base case
			return true;
		else {
			int indexLastSlashChar = currentPath.lastIndexOf("/");
			if (currentPath.length() > indexLastSlashChar && indexLastSlashChar >= 0) {
				// Drops the last segment. For example, "/storage/emulated/0/DCIM/Camera" becomes
				// "/storage/emulated/0/DCIM", whose position saved on the way down is restored by
				// the load below.
				currentPath = currentPath.substring(0, indexLastSlashChar);
				Logger.i("currentPath", currentPath);
				DirectoryLoadTask task = new DirectoryLoadTask(true);
				task.execute(currentPath);
				return false;
			}
			return true;
		}
	}

	private void loadFromIntent() {
		Intent i = getIntent();
		if (i != null) {
			// Read before the load so every later open respects it.
			if (i.hasExtra("isReturnIntent")) {
				isReturnMode = i.getBooleanExtra("isReturnIntent", false);
			}
			if (i.hasExtra("rootPath")) {
				String rootPathExtra = i.getStringExtra("rootPath");
				// "phone_memory" and "sdcard" map to storage roots and set the title. "search"
				// takes the root from the "root" extra.
				if (rootPathExtra.equals("phone_memory")) {
					rootPath = StorageHelper.getExternalRoot();
					ActionBar ab = getSupportActionBar();
					ab.setTitle(getString(R.string.phone_memory));
				} else if (rootPathExtra.equals("sdcard")) {
					rootPath = StorageHelper.getSdCardRoot(FileViewerActivity.this);
					ActionBar ab = getSupportActionBar();
					ab.setTitle(getString(R.string.sd_card));
				} else if (rootPathExtra.equals("search")) {
					rootPath = i.getStringExtra("root");
				}
			}
		}
		// The first load starts at the top, since there is no saved position yet.
		DirectoryLoadTask task = new DirectoryLoadTask(false);
		task.execute(rootPath);
	}

	private void openPath(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			if (f.canRead()) {
				// Saved before currentPath changes, so going back up restores this directory's
				// position.
				saveScrollState();
				DirectoryLoadTask task = new DirectoryLoadTask(false);
				task.execute(path);
			} else {
				Toast.makeText(this, getString(R.string.this_system_folder_cant_be_read), Toast.LENGTH_LONG).show();
			}

		} else {
			// Any path that is not a directory, including one that no longer exists, is handed to
			// the file opener.
			CommonFileUtils.openFile(this, path);
		}
	}

	/**
	 * onPreExecute hides the list behind the progress bar, doInBackground builds fileItems and the
	 * details line off the UI thread, and onPostExecute shows the result.
	 */
	class DirectoryLoadTask extends AsyncTask<String, Void, Void> {
		private String details = "";
		private boolean restoreScroll;

		public DirectoryLoadTask(boolean restoreScroll) {
			this.restoreScroll = restoreScroll;
		}

		@Override
		protected Void doInBackground(String... params) {
			loadDirectoryEntries(params[0]);
			// Uses currentPath, which loadDirectoryEntries has just set when params[0] was a
			// directory. For any other path, the details describe the previous directory.
			File f = new File(currentPath);
			details = FileOperations.getDirectoryDetails(f, prefs);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			rootPathText.setText("Path : " + currentPath);
			detailsText.setText(details);
			// With an action mode open, finishing it makes onDestroyActionMode call
			// exitMultiSelectMode, which calls updateList(true). Either branch rebuilds the list
			// once.
			if (actionMode != null) {
				actionMode.finish();
			} else {
				updateList(restoreScroll);
			}
			// After 100 ms the progress bar is hidden, and the list is shown again only if the new
			// directory has entries.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					if (fileItems.size() != 0) {
						recyclerView.setVisibility(View.VISIBLE);
					}
				}
			}, 100);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	private void loadDirectoryEntries(String path) {
		File selectedFile = new File(path);
		// A path that is not a directory leaves currentPath and fileItems unchanged.
		if (selectedFile.isDirectory()) {
			currentPath = path;
			File[] files = selectedFile.listFiles();
			// Filled on its own and swapped in whole at the end, so a list that the screen or the
			// image viewer is reading meanwhile never changes under it.
			ArrayList<FileItem> loaded = new ArrayList<>();

			// listFiles can return null (for example, when the directory can't be listed), which
			// gives an empty list.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Names starting with a dot are skipped only while the showHiddenFiles
					// preference is false.
					if (file.getName().startsWith(".") && !prefs.getBoolean("showHiddenFiles", true)) {
						continue;
					}
					final FileItem fileItem = new FileItem();
					// Directory size is left at 0 instead of being summed.
					if (file.isDirectory()) {
						fileItem.setPlainFile(false);
						fileItem.setSize(0);
					} else {
						fileItem.setPlainFile(true);
						fileItem.setSize(file.length());
					}
					fileItem.setName(file.getName());
					fileItem.setPath(file.toString());
					fileItem.setModified(file.lastModified());
					loaded.add(fileItem);
				}
			}
			fileItems = loaded;
		}
	}

	public void updateList(boolean scrollPosition) {
		// An empty directory shows the empty view instead of the list.
		if (fileItems == null || fileItems.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.stopScroll();
			emptyView.setVisibility(View.GONE);
			// The list is kept invisible while it is sorted, refilled and scrolled, then shown
			// again at the end.
			recyclerView.setVisibility(View.INVISIBLE);
			// Sorts fileItems in place with the stored order, defaulting to 1. The adapter then
			// copies the sorted order.
			FileSortDialog.sortFiles(fileItems, prefs.getInt("sort_order", 1));
			// A new adapter is also made if the RecyclerView has lost its adapter, even though the
			// field is set.
			if (adapter == null || recyclerView.getAdapter() == null) {
				adapter = new FileListAdapter(this);
				adapter.updateItems(fileItems);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.updateItems(fileItems);
			}

			if (scrollPosition) {
				// A saved position is used once and then removed. With none saved, no scroll is
				// done.
				if (scrollStates.containsKey(currentPath)) {
					Bundle bundle = scrollStates.get(currentPath);
					int position = bundle.getInt("index");
					int top = bundle.getInt("top");
					layoutManager.scrollToPositionWithOffset(position, top);
					scrollStates.remove(currentPath);
				}
			} else {
				layoutManager.scrollToPositionWithOffset(0, 0);
			}
			recyclerView.setVisibility(View.VISIBLE);
		}
		// Refreshed here because the entry count may have changed.
		updateSelectionTitle();
	}

	public void reloadCurrentDirectory() {
		// Uses restoreScroll true, but it saves no position first. It only restores one already
		// stored for currentPath.
		DirectoryLoadTask task = new DirectoryLoadTask(true);
		task.execute(currentPath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 42 is the request code this activity uses when it opens the document tree picker.
		if (VersionUtil.isKitKatOrLater() && requestCode == 42) {
			if (resultCode == Activity.RESULT_OK) {
				Uri treeUri = data.getData();
				// An accepted tree gets persistable read and write permission, and its URI and a
				// granted flag are stored with commit, which writes synchronously before the next
				// line.
				if (StoragePrefs.isRemovableTreeUri(data.getData())) {
					grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					prefs.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
					prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();
				} else {
					// A tree that is not accepted brings a prompt to pick again, which relaunches
					// the same picker with request 42.
					DialogUtil.showConfirm(FileViewerActivity.this, getString(R.string.message),
							getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt),
							getString(R.string.cancel), new DialogUtil.ConfirmCallback() {
								@Override
								public void onConfirm() {
									Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
									startActivityForResult(intent, 42);
								}
							});
				}
			} else {
				// A cancelled picker also brings the same prompt to choose again.
				DialogUtil.showConfirm(FileViewerActivity.this, getString(R.string.message),
						getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt),
						getString(R.string.cancel), new DialogUtil.ConfirmCallback() {
							@Override
							public void onConfirm() {
								Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
								startActivityForResult(intent, 42);
							}
						});
			}
		} else if (resultCode == 7755) {
			// A result code of 7755 carries the chosen destination in the "SelectedFolder" extra.
			final String selectedFolder = data.getStringExtra("SelectedFolder");
			Logger.i("selected :: " + selectedFolder);
			DialogUtil.showSpannedConfirm(FileViewerActivity.this, "Confirm",
					buildConfirmMessage(selectedFolder, selectedItems.size()), "Do it", "Cancel",
					new DialogUtil.ConfirmCallback() {
						@Override
						public void onConfirm() {
							// copyMode still holds the value set before the picker opened. The
							// task works on the live selectedItems list.
							if (copyMode)
								new CopyTask(FileViewerActivity.this, selectedItems, selectedFolder).execute();
							else
								new MoveTask(FileViewerActivity.this, selectedItems, selectedFolder).execute();
						}
					});

		} else if (resultCode == 7756) {
			// A result code of 7756 only ends multi-select, if it is active.
			if (actionMode != null) {
				actionMode.finish();
			}
		}
	}

	public void onItemIconClick(ImageView multiselectIcon, FileItem fileItem) {
		// Outside multi-select, the tapped item becomes the only selection and the popup opens.
		// Inside it, the item's checked state and icon are toggled directly without rebinding the
		// list.
		if (!isMultiSelectMode) {
			selectedItems.clear();
			selectedItems.add(fileItem);
			showItemPopupMenu(multiselectIcon);
		} else {
			if (fileItem.isChecked()) {
				multiselectIcon.setImageResource(R.drawable.ic_untic);
				fileItem.setChecked(false);
				selectedItems.remove(fileItem);
			} else {
				multiselectIcon.setImageResource(R.drawable.ic_tic);
				fileItem.setChecked(true);
				selectedItems.add(fileItem);
			}
			updateSelectionTitle();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes only at the root. Otherwise the parent directory is loaded.
		if (navigateUp())
			finish();
	}

	public void onItemClick(View parentView, FileItem fileItem) {
		if (isMultiSelectMode) {
			// The check icon is found inside the tapped row, so only that row changes.
			ImageView multiSelectIcon = (ImageView) parentView.findViewById(R.id.multiselect_icon);
			if (fileItem.isChecked()) {
				multiSelectIcon.setImageResource(R.drawable.ic_untic);
				fileItem.setChecked(false);
				selectedItems.remove(fileItem);
			} else {
				multiSelectIcon.setImageResource(R.drawable.ic_tic);
				fileItem.setChecked(true);
				selectedItems.add(fileItem);
			}
			updateSelectionTitle();
		} else {
			if (!CommonFileUtils.returnFilePath(this, fileItem.getPath(), isReturnMode)) {
				if (CommonFileUtils.isImageFile(fileItem.getPath())) {
					// The image viewer gets the whole current list so it can step through the
					// other entries.
					SharedFileCache.loadedImages = fileItems;
					Intent myIntent = new Intent(FileViewerActivity.this, ImageViewerActivity.class);
					myIntent.putExtra("fileid", fileItem.getPath());
					startActivityForResult(myIntent, 0);
				} else {
					openPath(fileItem.getPath());
				}
			}
		}
	}

	public void onItemLongClick(View v, FileItem fileItem) {
		// Enters multi-select with the pressed item already checked. While multi-select is active,
		// a long press does nothing here.
		if (!isMultiSelectMode) {
			selectedItems.clear();
			fileItem.setChecked(true);
			selectedItems.add(fileItem);
			isMultiSelectMode = true;
			actionMode = startActionMode(actionModeCallback);
			updateList(true);
		}
	}

	/**
	 * Stores the first visible row and its top offset. For example, row 14 with its top 37 px
	 * above the list edge is stored as index 14 and top -37, and updateList replays it with
	 * scrollToPositionWithOffset(14, -37).
	 */
	public void saveScrollState() {
		if (scrollStates.containsKey(currentPath)) {
			scrollStates.remove(currentPath);

		}
		View v = recyclerView.getChildAt(0);
		// With no child attached, the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		int index = layoutManager.findFirstVisibleItemPosition();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putInt("top", top);
		scrollStates.put(currentPath, bundle);
	}

	// ========================ListAdapter====================
	private class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
		private ArrayList<FileItem> items = new ArrayList<>();
		private SimpleDateFormat dateFormat;
		private FileViewerActivity activity;
		/**
		 * Grows by 30 ms for each animated bind. For example, the first three rows start at 0, 30
		 * and 60 ms. It is reset only by updateItems outside multi-select.
		 */
		private int delay = 0;
		public boolean animationSuppressed = false;

		public FileListAdapter(FileViewerActivity activity) {
			this.activity = activity;
			dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		}

		private void startItemAnimation(FileViewHolder holder) {

			// Clearing first stops a recycled row from keeping the animation of its previous item.
			holder.parentLayout.clearAnimation();
			Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.fade_in_top);
			slide_down.setStartOffset(delay);
			holder.parentLayout.startAnimation(slide_down);
			delay += 30;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(FileViewHolder holder, int position) {
			final FileItem fileItem = items.get(position);
			holder.titleText.setText(fileItem.getName());
			holder.titleText.setSelected(true);

			// Empty size info means not yet computed. It is worked out on first bind and cached
			// in the item.
			if (fileItem.getSizeInfo().length() == 0) {
				final File f = new File(fileItem.getPath());
				fileItem.setSizeInfo(FileOperations.getSizeInfo(f, fileItem.getSize(), activity, prefs));
			}

			// Size info and date are joined, for example "<size>, 05 Mar 2021 14:02:09".
			holder.fileInfoText.setText(fileItem.getSizeInfo() + ", " + dateFormat.format(fileItem.getModified()));
			if (!animationSuppressed) {
				startItemAnimation(holder);
			}

			// The icon is looked up on first bind. The placeholder ids below choose how the
			// thumbnail is loaded.
			if (fileItem.getIconResId() == -1) {
				fileItem.setIconResId(CommonFileUtils.getFileIcon(fileItem.getPath()));
			}

			// Cancelling stops a recycled holder from receiving an image requested for its
			// previous item.
			MyApplication.picasso.cancelRequest(holder.iconImage);

			// Photos, videos, APKs and audio load a thumbnail with Picasso, using their
			// placeholder as the image until it arrives. RGB_565 uses 2 bytes per pixel instead of
			// 4. Other types show the icon resource directly.
			if (fileItem.getIconResId() == R.drawable.placeholder_photo) {
				MyApplication.picasso.load(new File(fileItem.getPath())).fit().centerCrop().config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholder_photo).into(holder.iconImage);
				holder.videoPlayIcon.setVisibility(View.GONE);
			} else if (fileItem.getIconResId() == R.drawable.placeholder_video) {
				// Videos load through a URI built from the handler's scheme and the file path, and
				// also get a play overlay.
				String uri = VideoThumbnailHandler.videoScheme + ":" + fileItem.getPath();
				MyApplication.picasso.load(uri).fit().centerCrop().config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholder_video).into(holder.iconImage);
				holder.videoPlayIcon.setVisibility(View.VISIBLE);
				holder.videoPlayIcon.setImageResource(R.drawable.thumbnail_play);
			} else if (fileItem.getIconResId() == R.drawable.placeholder_apk) {
				String uri = "app-icon-apk:" + fileItem.getPath();
				MyApplication.picasso.load(uri).fit().centerCrop().config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholder_apk).into(holder.iconImage);
				holder.videoPlayIcon.setVisibility(View.GONE);
			} else if (fileItem.getIconResId() == R.drawable.placeholder_audio) {
				holder.videoPlayIcon.setVisibility(View.GONE);
				String uri = "byte:" + fileItem.getPath();
				MyApplication.picasso.load(uri).fit().centerCrop().config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholder_audio).into(holder.iconImage);
				holder.videoPlayIcon.setVisibility(View.GONE);
			} else {
				holder.iconImage.setImageResource(fileItem.getIconResId());
				holder.videoPlayIcon.setVisibility(View.GONE);
			}
			// The row icon follows the activity's mode: a tick or empty box in multi-select, and
			// the more-options icon otherwise.
			if (activity.isMultiSelectMode) {
				if (fileItem.isChecked()) {
					holder.multiselectIcon.setImageResource(R.drawable.ic_tic);
				} else {
					holder.multiselectIcon.setImageResource(R.drawable.ic_untic);
				}
			} else {
				holder.multiselectIcon.setImageResource(R.drawable.ic_action_more_vert);
			}

			// Listeners are set again on each bind so they capture the item now shown in this
			// holder.
			holder.parentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.onItemClick(v, fileItem);
				}
			});
			holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					activity.onItemLongClick(v, fileItem);
					return false;
				}
			});
			holder.multiselectIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes this row's icon so onItemIconClick can anchor the popup on it or
					// toggle its image.
					activity.onItemIconClick(holder.multiselectIcon, fileItem);
				}
			});

		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(activity).inflate(R.layout.file_viewer_activity_child, parent,
					false);
			FileViewHolder holder = new FileViewHolder(v);
			return holder;
		}

		private class FileViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout parentLayout;
			ImageView iconImage;
			ImageView videoPlayIcon;
			TextView titleText;
			ImageView multiselectIcon;
			TextView filePathText;
			TextView fileInfoText;

			public FileViewHolder(View itemView) {
				super(itemView);
				parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent);
				iconImage = (ImageView) itemView.findViewById(R.id.iconImg);
				titleText = (TextView) itemView.findViewById(R.id.titleText);
				multiselectIcon = (ImageView) itemView.findViewById(R.id.multiselect_icon);
				filePathText = (TextView) itemView.findViewById(R.id.filePathText);
				fileInfoText = (TextView) itemView.findViewById(R.id.fileInfoText);
				videoPlayIcon = (ImageView) itemView.findViewById(R.id.video_play_icon);
				// Every row hides the path line, so only name and size/date info show.
				filePathText.setVisibility(View.GONE);
			}

		}

		/**
		 * Outside multi-select, it resets the stagger and enables animation so the new list fades
		 * in. In multi-select, animation is suppressed so rows don't replay it when the mode
		 * changes.
		 */
		public void updateItems(ArrayList<FileItem> fileItems) {
			if (!activity.isMultiSelectMode) {
				delay = 0;
				animationSuppressed = false;
			} else {
				animationSuppressed = true;
			}
			// The adapter is told the old rows are gone before the new ones are reported as
			// inserted from position 0.
			items.clear();
			notifyDataSetChanged();
			items.addAll(fileItems);
			notifyItemRangeInserted(0, items.size());
		}

		/**
		 * Turning suppression on also stops animations already running on attached rows. Turning
		 * it off restarts nothing.
		 */
		public void setAnimationSuppressed(boolean suppressed) {
			animationSuppressed = suppressed;
			if (suppressed) {
				for (int i = 0; i < recyclerView.getChildCount(); i++) {
					View v = recyclerView.getChildAt(i);
					if (v != null) {
						v.clearAnimation();
					}
				}
			}
		}

	}

}
