/*
 * Data for one start-screen row: title, description, action label, category and view type. The
 * adapter reads the view type to choose between header (1) and card (2).
 */
package com.midatec.filecleaner.startup;

public class StartUpItem {
    private String title;
    private String description;
    private String actionLabel;
    private CleanCategory category;
    private int viewType;

    public String getActionLabel() {
        return actionLabel;
    }

    public String getDescription() {
        return description;
    }

    public CleanCategory getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public StartUpItem(String title, String description, String actionLabel, CleanCategory category, int viewType) {
        this.title = title;
        this.description = description;
        this.actionLabel = actionLabel;
        this.category = category;
        this.viewType = viewType;
    }

    /**
     * Header constructor: the text fields and the category stay null, and the header binding reads
     * none of them.
     */
    public StartUpItem(int viewType) {
        this.viewType = viewType;
    }
}
