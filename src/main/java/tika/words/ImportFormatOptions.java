/*
 * Holds four boolean switches for importing content; text boxes and header/footer default to true,
 * the other two to false. A separate package-private modified flag is kept beside them, and none
 * of the public setters change it.
 */
package tika.words;

/**
 * 

Options that control how formatting is handled when importing content. 

 * 
 * 
 */

public class ImportFormatOptions {

    public boolean getSmartStyleBehavior() {

        return smartStyleBehavior;
    }

    public void setSmartStyleBehavior(boolean value) {
        smartStyleBehavior = value;
    }

    public boolean getKeepSourceNumbering() {
        return keepSourceNumbering;
    }

    public void setKeepSourceNumbering(boolean value) {
        keepSourceNumbering = value;
    }

    public boolean getIgnoreTextBoxes() {
        return ignoreTextBoxes;
    }

    public void setIgnoreTextBoxes(boolean value) {
        ignoreTextBoxes = value;
    }

    public boolean getIgnoreHeaderFooter() {
        return ignoreHeaderFooter;
    }

    public void setIgnoreHeaderFooter(boolean value) {
        ignoreHeaderFooter = value;
    }

    final boolean isModified() {
        return modified;
    }

    /**
     * The flag becomes true whatever value is passed, and nothing in this class sets it back to
     * false.
     */
    final void markModified(boolean value) {
        modified = true;
    }

    private boolean smartStyleBehavior;
    private boolean keepSourceNumbering;
    private boolean ignoreTextBoxes = true;
    private boolean ignoreHeaderFooter = true;
    private boolean modified;
}
