/*
 * Returns -1 when item1 is larger, so bigger items sort first; comparing instead of subtracting
 * cannot overflow.
 */
package com.midatec.filecleaner.singleclean;

import java.util.Comparator;

// Orders items by size, largest first
public class FileSizeComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem item1, FileItem item2) {

        if (item2.getSize() < item1.getSize()) return -1;
        else if (item2.getSize() > item1.getSize()) return 1;
        else return 0;
    }
}
