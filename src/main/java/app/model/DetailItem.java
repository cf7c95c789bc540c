/*
 * Holds one label and its text; both are set once by the constructor and only read after that.
 */
package app.model;

/**
 * One name/value row of the details dialog.
 */
public class DetailItem {
    private String name;
    private String value;

    public DetailItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
