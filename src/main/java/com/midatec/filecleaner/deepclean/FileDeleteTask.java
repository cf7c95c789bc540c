/*
 * Deletes a list of file items off the UI thread, reporting each path and an "n of total" count as
 * progress, and stops early once cancellation is requested. For each item whose delete call
 * returns 0, it drops the item from the scan tree, lowers the parent's size, clears the path from
 * the file index, then pauses briefly before the next file.
 */
package com.midatec.filecleaner.deepclean;

import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.common.DeleteTask;
import com.midatec.filecleaner.common.ScanItem;
import com.midatec.filecleaner.singleclean.FileItem;

import java.util.ArrayList;

import app.ui.BaseActivity;
import app.storage.FileIndex;

public class FileDeleteTask extends DeleteTask {

	private ScanItem parent;
	private ArrayList<ScanItem> parents;
	private ArrayList<FileItem> items;
	private int total = 0;
	private int processed = 0;

	public FileDeleteTask(BaseActivity activity, ArrayList<FileItem> items, ArrayList<ScanItem> parents, ScanItem parent) {
		super(activity);
		this.items = items;
		this.parents = parents;
		this.parent = parent;
	}

	@Override
	protected Void doInBackground(Void... params) {
		total = items.size();
		for (FileItem item : items) {
			if (isCancelRequested()) {
				return null;
			}
			processed++;
			publishProgress(item.getPath(), processed + " of " + total);
			long delSize = item.getSize();
			int res = deleteFile(item.getPath());
			// Only a result of 0 updates the tree and the index; any other result leaves the item
			// listed and its size counted.
			if (res == 0) {
				for (ScanItem scanItem : parents) {
					if (scanItem.getChildren().remove(item)) {
						parent.setSize(parent.getSize() - delSize);
						parent.getChildren().remove(item);
						Logger.i("Removed from parent :: ");
						break;
					}

				}
				FileIndex.removePath(getActivity(), item.getPath());
				try {
					// short pause after each deleted file
					Thread.sleep(100L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return null;
	}

}
