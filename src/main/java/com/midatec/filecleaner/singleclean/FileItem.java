/*
 * Plain data record for one listed file or folder, with a getter and setter per field and no other
 * logic; the scan tasks fill it, the adapters and selection code read and flip its flags, and
 * FileSizeComparator orders by its size.
 */
package com.midatec.filecleaner.singleclean;

import com.midatec.filecleaner.deepclean.FileTypeResolver;

import java.io.Serializable;

/**
 * Serializable holder for one listed entry. equals is not overridden, so selectedItems.remove
 * matches by identity. Defaults: not selected, not safe to delete, deletable, and groupNumber -1
 * until set.
 */
public class FileItem implements Serializable {
    /**
     * Full path of the entry; the activities here set it from File.getAbsolutePath or
     * File.toString and show it as the row's second line.
     */
    private String path;
    private String name;
    private String description;
    private String formattedSize;
    /**
     * Byte count from File.length in the miscellaneous scan, which selection totals add up and
     * FileSizeComparator sorts by. It stays 0 for empty-folder items, which never set it.
     */
    private long size;
    /**
     * Set from File.lastModified, so milliseconds since the epoch.
     */
    private long modifiedTime;
    private int group;
    /**
     * Flipped by row taps, select-all and deselect-all, and read on every bind to set the row's
     * checkbox.
     */
    private boolean selected;
    /**
     * Both scans here set it to true, which makes the row show the safe-to-delete badge.
     */
    private boolean safeToDelete = false;
    private boolean deletable = true;
    private int groupNumber = -1;
    private FileTypeResolver.FileType type;

    public FileTypeResolver.FileType getType() {
        return type;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Last segment of the parent folder's path, set only by the miscellaneous scan.
     */
    private String parentName;

    public int getGroupNumber() {
        return groupNumber;
    }

    public String getName() {
        return name;
    }

    public int getGroup() {
        return group;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getFormattedSize() {
        return formattedSize;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isSafeToDelete() {
        return safeToDelete;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setType(FileTypeResolver.FileType type) {
        this.type = type;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFormattedSize(String formattedSize) {
        this.formattedSize = formattedSize;
    }

    public void setSafeToDelete(boolean safeToDelete) {
        this.safeToDelete = safeToDelete;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }


}
