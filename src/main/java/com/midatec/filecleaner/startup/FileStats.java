/*
 * Mutable holder for a file count and a total byte size, both starting at zero and set while query
 * rows are summed.
 */
package com.midatec.filecleaner.startup;

public class FileStats {
    private int count;
    private long size;

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
