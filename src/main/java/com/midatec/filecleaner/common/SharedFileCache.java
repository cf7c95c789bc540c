/*
 * Static fields hand lists and a scan item between screens. The image viewer reads loadedImages
 * once and then sets it to null.
 */
package com.midatec.filecleaner.common;

import app.model.FileItem;


import java.util.ArrayList;

public class SharedFileCache {
	public static ArrayList<app.model.FileItem> loadedImages = new ArrayList<>();
	public static ArrayList<com.midatec.filecleaner.singleclean.FileItem> selectedFiles = new ArrayList<>();
	public static ScanItem scanItem;
}
