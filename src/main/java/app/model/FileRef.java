/*
 * Holds a source path and a target path as a plain pair of strings, with getters and setters and
 * no checks on either value.
 */
package app.model;

public class FileRef {
    private String source;
    private String target;

    public String getTarget() {
        return this.target;
    }

    public String getSource() {
        return this.source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
