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
		for (FileItem i : items) {
			// Checked before each file, so cancelling stops the loop; files already deleted stay
			// deleted.
			if (isCancelRequested()) {
				return null;
			}
			processed++;
			publishProgress(i.getPath(), processed + " of " + total);
			long delSize = i.getSize();
			int res = deleteFile(i.getPath());
			// Parent bookkeeping, the media notification and the pause happen only when deleteFile
			// returns 0.
			if (res == 0) {
				// Only the first list that held the item is reduced: the shared parent shrinks
				// once by the size read before deleting, then the loop breaks.
				for (ScanItem p : parents) {
					if (p.getChildren().remove(i)) {
						parent.setSize(parent.getSize() - delSize);
						parent.getChildren().remove(i);
						Logger.i("Removed from parent :: ");
						break;
					}

				}
				FileIndex.removePath(getActivity(), i.getPath());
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
