/*
 * Scans the external storage roots for files with identical content and shows them grouped by file
 * type. DuplicateScanTask walks each root, collects every non-empty file into allFiles, sorts them
 * by length, then compares MD5 hashes only among files of equal length. Each match goes into
 * duplicateFiles and through processFile, which tags it with a group number and adds it to one of
 * eight type categories. When the scan ends, updateList shows the categories in DuplicateAdapter.
 * Tapping a category passes its files through SharedFileCache to DuplicateFilesActivity, and the
 * returned selection replaces that category's children.
 */
package com.midatec.filecleaner.duplicatefiles;

import android.app.Activity;
import android.content.Intent;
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

import app.storage.StorageHelper;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.FileScanTask;
import com.midatec.filecleaner.common.ScanItem;
import com.midatec.filecleaner.common.ScanningActivity;
import com.midatec.filecleaner.common.SharedFileCache;
import com.midatec.filecleaner.deepclean.FileTypeResolver;
import com.midatec.filecleaner.singleclean.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DuplicateScanActivity extends ScanningActivity implements FileScanTask.ScanListener {
	
	/**
	 * The scan task fills these same list objects, and onScanStarted clears them.
	 */
	private ArrayList<File> allFiles = new ArrayList<File>(), duplicateFiles = new ArrayList<File>();
	/**
	 * Holds one ScanItem per file type, rebuilt in a fixed order by buildCategories; processFile
	 * adds to it from the scan thread.
	 */
	private ArrayList<ScanItem> categories = new ArrayList<ScanItem>();
	private DuplicateAdapter adapter;
	/**
	 * These hold the group and type from the previous processFile call, so later members of a
	 * group reuse the first member's type instead of detecting it again.
	 */
	private int lastGroup;
	private FileTypeResolver.FileType lastType;
	/**
	 * This field is static and holds the type of the category last tapped; onActivityResult reads
	 * it back to find the category to update.
	 */
	private static FileTypeResolver.FileType selectedType;
	
	/**
	 * Runs the walk, sort and comparison in that order on a background thread, and reports through
	 * the ScanListener passed in.
	 */
	class DuplicateScanTask extends FileScanTask
	{
		private ArrayList<File> files, duplicates;
		/**
		 * Each file is hashed once, however many files of its length it is compared with.
		 */
		private HashMap<File, String> hashes= new HashMap<File, String>();

		public DuplicateScanTask(ScanListener listener, ArrayList<File> allFiles, ArrayList<File> duplicateFiles) {
			setListener(listener);
			this.files= allFiles;
			this.duplicates= duplicateFiles;
		}
		
		/**
		 * Walks the tree depth first by recursion. listFiles returns null for unreadable folders,
		 * which are then skipped. Folders matched by isAndroidFolder or isHiddenFile are not
		 * entered. Zero-length files are left out, so they never form duplicate groups.
		 */
		private void scanDirectory(String path) {			
			if (isStopped()) return;
			
			File f = new File(path);
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if(files != null && files.length > 0){
					for(File file : files){
						
						if (file.isDirectory()) {
							if (isAndroidFolder(file) || isHiddenFile(file)) continue;
							scanDirectory(file.getAbsolutePath());
						} else {
							if (file.length() <= 0) continue;
							publishProgress("", "File : "+file.toString());
							this.files.add(file);
							incrementCount();
						}
					}
				}
			}
		}
		
		/**
		 * Returns the lowercase hex MD5 of the file's content and caches it per File. If opening
		 * or reading fails, the empty string is cached and returned.
		 */
		private String md5(File file){
			if (hashes.containsKey(file)) return hashes.get(file);
			String result= "";
			try (FileInputStream fin= new FileInputStream(file)) {
				char[] hash = Hex.encodeHex(DigestUtils.md5(fin));
				result= String.valueOf(hash);
			}catch (Exception e) {
				e.printStackTrace();
			}	
			
			hashes.put(file, result);
			return result;
		}
		
		// The list is sorted by size, so each file is compared with the files of its length after it.
		private void findDuplicates() {
			if (this.files == null) return;
			
			int group= 0;
			
			// The loop stops at size-1 because the last file has no later file to compare with; an
			// empty list skips the loop.
			for(int i=0; i<this.files.size()-1; i++) {
				
				if (isStopped()) return;
				
				// Reports on i = 0, 9, 18, … as "1 of N", "10 of N", "19 of N", which keeps UI
				// updates sparse.
				if (i%9 == 0) {
					String message= "Almost finished, Comparing files... ";
					message+= (i+1)+" of "+this.files.size();
					publishProgress("",message);
				}
				
				// A file already matched belongs to the group of the earlier file it matched.
				if (this.duplicates.contains(this.files.get(i))) continue;
				
				// Hashing is only done for files of equal length, so most pairs cost just two
				// length() calls. A different file of the same length between two equal ones does
				// not hide the match.
				for(int j=i+1; j<this.files.size() && this.files.get(i).length() == this.files.get(j).length(); j++) {
					
					// A file whose hashing failed has an empty hash and is skipped, so two
					// unreadable files of equal length are never grouped.
					if(!md5(this.files.get(i)).isEmpty() && md5(this.files.get(i)).equals(md5(this.files.get(j)))) {
						// Equal files A, B, C get one group: A opens group 1 and B and C
						// join it, so a group's files are listed one after another.
						if (!this.duplicates.contains(this.files.get(i))) {
							this.duplicates.add(this.files.get(i));
							group++;
							processFile(this.files.get(i), group);
						}
						this.duplicates.add(this.files.get(j));
						processFile(this.files.get(j), group);
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Roots are scanned one after another into the same files list. A stop request ends
			// each walk at its next directory call.
			for(String rootPath : StorageHelper.getExternalRoots(DuplicateScanActivity.this)) {
				scanDirectory(rootPath);
			}
			
			if (isStopped()) return null;
			
			String message= "Preparing to compare, please wait...";
						
			publishProgress("", message);
			
			// Sorting first is required: findDuplicates compares a file only with the files of its
			// length that follow it, so equal sizes must sit next to each other.
			if (this.files != null) Collections.sort(this.files, new FileSizeComparator());
			
			if (isStopped()) return null;
			
			findDuplicates();
			
			publishProgress("", "Comparing finished");
			
			if (isStopped()) return null;
			
			// Pauses one second after the final progress message before the task returns.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}		
	}
	
	/**
	 * Turns a matched file into a FileItem carrying its group number and adds it to its type's
	 * category; it is called from the scan thread. For group 2, the first file detects its type
	 * from its name; the next group-2 file finds lastGroup == 2 and reuses lastType. Groups start
	 * at 1, so the first call never matches the initial lastGroup of 0.
	 */
	private void processFile(File file, int group) {		
		
		FileItem item= new FileItem();
		item.setName(file.getName());
		item.setPath(file.toString());
		item.setModifiedTime(file.lastModified());
		item.setFormattedSize(Formatter.formatFileSize(DuplicateScanActivity.this, file.length()));
		item.setGroup(group);
				
		FileTypeResolver.FileType type;
		
		// Files of one duplicate group share the type of the group's first file.
		if (lastGroup == group) 
			type= lastType;			
		else 
			type= FileTypeResolver.detectFileType(file.getName());
		
		switch (type) {
			case IMAGE:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.IMAGE, file.length());
				break;
				
			case VIDEO:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.VIDEO, file.length());
				break;
				
			case AUDIO:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.AUDIO, file.length());
				break;
				
			case DOCUMENT:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.DOCUMENT, file.length());
				break;
				
			case COMPRESSED:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.COMPRESSED, file.length());
				break;
				
			case BROWSER:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.BROWSER, file.length());
				break;
				
			case APK:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.APK, file.length());
				break;
				
			case OTHERS:
				item.setType(type);
				addToCategory(item, FileTypeResolver.FileType.OTHERS, file.length());
				break;	
		}
		
		lastGroup= group;
		lastType= type;
	}
	
	/**
	 * Adds the item to the category with a matching type and adds its size to that category's byte
	 * total. buildCategories makes one entry per type, so a single category receives the item.
	 */
	private void addToCategory(FileItem item, FileTypeResolver.FileType type, long size) {
		for(ScanItem category: categories){
			if (category.getCategory() == type) {
				category.getChildren().add(item);
				category.setSize(category.getSize()+size);
			}
		}
	}
	
	private void buildCategories(){
		
		categories.clear();		
		categories.add(new ScanItem("Images", R.drawable.placeholder_photo, FileTypeResolver.FileType.IMAGE));
		categories.add(new ScanItem("Videos", R.drawable.placeholder_video, FileTypeResolver.FileType.VIDEO));
		categories.add(new ScanItem("Audios", R.drawable.placeholder_audio, FileTypeResolver.FileType.AUDIO));
		categories.add(new ScanItem("Document", R.drawable.placeholder_doc, FileTypeResolver.FileType.DOCUMENT));
		categories.add(new ScanItem("Compressed files", R.drawable.placeholder_zip, FileTypeResolver.FileType.COMPRESSED));
		categories.add(new ScanItem("Browser files", R.drawable.placeholder_html, FileTypeResolver.FileType.BROWSER));
		categories.add(new ScanItem("APK", R.drawable.placeholder_apk, FileTypeResolver.FileType.APK));
		categories.add(new ScanItem("Others", R.drawable.placeholder_others, FileTypeResolver.FileType.OTHERS));
	}
	
	/**
	 * Shows the categories when any exist and shows the empty text otherwise. The adapter is
	 * created on the first call and reused on later ones.
	 */
	private void updateList(){
		
		if (categories != null && categories.size() > 0) {
			
			if (adapter == null) {
				adapter= new DuplicateAdapter(this);
				adapter.setItems(categories);
				recyclerView.setAdapter(adapter);
			} else
				adapter.setItems(categories);
			
			recyclerView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScanStarted() {
		// Clears the lists the scan task writes into and rebuilds the eight empty categories, so
		// results from an earlier scan do not carry over.
		allFiles.clear();
		duplicateFiles.clear();
		
		buildCategories();
		
		emptyText.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		
		loadingParent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgress(String scanningPath, String message, int totalFileFound) {
		
		// An empty path means a message-only update, and the last path shown stays on screen.
		if (scanningPath.length() > 0) scanningValueText.setText("Scanning: " + scanningPath);
		
		loadingText.setText(message);
		totalScannedText.setText("Total files scanned: "+totalFileFound);
	}

	@Override
	public void onScanFinished(boolean stopped) {
		recyclerView.setVisibility(View.VISIBLE);		
		loadingParent.setVisibility(View.GONE);		
		updateList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this result code updates a category. The category matching selectedType takes the
		// list left in SharedFileCache, and the cache is then cleared. Its size comes from the
		// currentSize extra, or 0 if the extra is absent.
		if (resultCode == 1111) {
			
			for (ScanItem item: categories) {
				if (item.getCategory() == selectedType) {
					item.setChildren(SharedFileCache.selectedFiles);
					SharedFileCache.selectedFiles= null;
					item.setSize(data.getLongExtra("currentSize", 0));
				}
			}
			
			updateList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("Duplicate files");
		
		// Runs on the thread pool executor instead of AsyncTask's serial default, so the task does
		// not wait behind other AsyncTasks.
		scanTask= new DuplicateScanTask(this, allFiles, duplicateFiles);
		scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Shows one row per category with an icon, a title, and the item count and total size.
	 */
	public class DuplicateAdapter extends RecyclerView.Adapter<DuplicateAdapter.DuplicateViewHolder> {	
		
		private ArrayList<ScanItem> items= new ArrayList<ScanItem>();
		private Activity activity;

		public DuplicateAdapter(Activity activity) {
			this.activity= activity;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
		
		@Override
		public DuplicateAdapter.DuplicateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view= LayoutInflater.from(this.activity).inflate(R.layout.listview_scanning_activity_items, parent, false);
			return new DuplicateViewHolder(view);
		}

		@Override
		public void onBindViewHolder(DuplicateViewHolder holder, int idx) {
			ScanItem item= categories.get(idx);
			holder.iconView.setImageResource(item.getType());
			holder.titleView.setText(item.getPath());
			// For example, a category with 3 files totalling 2048 bytes shows "3 item(s), "
			// followed by Formatter's text for 2048 bytes.
			holder.sizeView.setText(item.getChildren().size() + " item(s), "+Formatter.formatFileSize(DuplicateScanActivity.this, item.getSize()));

			holder.parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the category's file list over through a shared static field instead of
					// the intent, and keeps its type in selectedType for onActivityResult.
					selectedType= item.getCategory();	
					SharedFileCache.selectedFiles= item.getChildren();
					Intent intent= new Intent(DuplicateScanActivity.this, DuplicateFilesActivity.class);
					intent.putExtra("type", selectedType);
					startActivityForResult(intent, 0);
				}
			});
		}
		
		/**
		 * Replaces the rows by clearing and notifying first, then copying in the given categories
		 * and reporting them as inserted from position 0.
		 */
		public void setItems(ArrayList<ScanItem> categories){
			items.clear();
			notifyDataSetChanged();
			items.addAll(categories);
			notifyItemRangeInserted(0, items.size());	
			Logger.i("localList.size() :: " + items.size());
		}
		
		class DuplicateViewHolder extends RecyclerView.ViewHolder {
			
			RelativeLayout parentLayout;
			ImageView iconView;
			TextView titleView, sizeView;
			
			public DuplicateViewHolder(View view) {
				super(view);
				parentLayout= (RelativeLayout) view.findViewById(R.id.parent_layout);
				iconView= (ImageView) view.findViewById(R.id.iconImg);
				titleView= (TextView) view.findViewById(R.id.title_txt);
				sizeView= (TextView) view.findViewById(R.id.size_txt);
			}

		}	
	}

}
