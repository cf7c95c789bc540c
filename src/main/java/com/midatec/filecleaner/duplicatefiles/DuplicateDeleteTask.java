/*
 * Deletes a chosen set of duplicate files one at a time on the DeleteTask's background thread,
 * reporting each path and a running "n of total" count. Each deleted item is also dropped from the
 * caller's list and from FileIndex.
 */
package com.midatec.filecleaner.duplicatefiles;

import app.storage.FileIndex;
import app.ui.BaseActivity;

import com.midatec.filecleaner.common.DeleteTask;
import com.midatec.filecleaner.singleclean.FileItem;

import java.util.ArrayList;

public class DuplicateDeleteTask extends DeleteTask {
	
	private ArrayList<FileItem> files, fileList;
	private int total= 0, done= 0;
	
	public DuplicateDeleteTask(BaseActivity activity, ArrayList<FileItem> files, ArrayList<FileItem> fileList) {
		super(activity);
		this.files= files;
		this.fileList= fileList;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		this.total= files.size();
		
		for(FileItem file : files){	
			// A cancel stops the loop before the next file; files already handled stay deleted.
			if (this.isCancelRequested()) return null;
			done++;
			publishProgress(file.getPath(), done+" of "+total);
			this.deleteFile(file.getPath());
			fileList.remove(file);
			
			FileIndex.removePath(getActivity(), file.getPath());
						
			try {
				Thread.sleep(1000);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
