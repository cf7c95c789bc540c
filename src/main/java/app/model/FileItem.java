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
    private boolean selected;
    private boolean expanded;
    /**
     * -1 means no position has been assigned yet.
     */
    private int position = -1;
    /**
     * Starts empty rather than null, so getMimeType returns null only if null is set explicitly.
     */
    private String mimeType = "";

    public String getMimeType() {
        return this.mimeType ;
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

    public int getPosition() {
        return this.position;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMimeType(String str) {
        this.mimeType = str;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
