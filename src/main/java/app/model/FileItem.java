package app.model;

import java.io.Serializable;

/**
 * Serializable; every field is a primitive or a String.
 */
public class FileItem implements Serializable {
    private long modified;
    private String name;
    private String path;
    private long size;
    /**
     * True for a plain file, false for a folder.
     */
    private boolean plainFile;
    /**
     * Ticked in multi-select.
     */
    private boolean checked;
    /**
     * The icon's drawable resource id; -1 means not yet looked up.
     */
    private int iconResId = -1;
    /**
     * A folder's entry count or a file's size, as the list shows it. Starts empty rather than
     * null, so getSizeInfo returns null only if null is set explicitly.
     */
    private String sizeInfo = "";

    public String getSizeInfo() {
        return this.sizeInfo;
    }

    public long getSize() {
        return this.size;
    }

    public String getPath() {
        return this.path;
    }

    public long getModified() {
        return this.modified;
    }

    public String getName() {
        return this.name;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public boolean isPlainFile() {
        return this.plainFile;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setPlainFile(boolean plainFile) {
        this.plainFile = plainFile;
    }

    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
