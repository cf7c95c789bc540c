/*
 * Serializable holder for one scan result: a path, a size, a checked flag, an int type, a
 * FileTypeResolver category and a list of child FileItem entries. type and category are set only
 * through the three-argument constructor, which also creates an empty children list. The
 * no-argument constructor leaves children null until setChildren is called, and size stays 0 until
 * setSize.
 */
package com.midatec.filecleaner.common;

import com.midatec.filecleaner.singleclean.FileItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanItem implements Serializable {

	private long size;
	private com.midatec.filecleaner.deepclean.FileTypeResolver.FileType category;
	private int type;
	private String path;
	private boolean checked;
	private ArrayList<FileItem> children;

	public ScanItem() {
	}

	public com.midatec.filecleaner.deepclean.FileTypeResolver.FileType getCategory() {
		return category;
	}

	public int getType() {
		return type;
	}

	public ArrayList<FileItem> getChildren() {
		return children;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean isChecked) {
		checked = isChecked;
	}

	public void setChildren(ArrayList<FileItem> children) {
		this.children = children;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public ScanItem(String path, int type,
			com.midatec.filecleaner.deepclean.FileTypeResolver.FileType category) {
		super();
		this.path = path;
		this.type = type;
		this.category = category;
		this.children = new ArrayList<FileItem>();
	}
}
