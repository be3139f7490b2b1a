package com.drarorel.tika.asp.words;

/**
 * Defines which unused or duplicate styles and lists to clean up.
 */
public class CleanupOptions {
    /**
     * Specifies whether the unused styles should be removed.
     */
    public boolean getUnusedStyles() {
        // Defaults to true; see the fields below.
        return unusedStyles;
    }

    /**
     * Specifies whether the unused styles should be removed.
     */
    public void setUnusedStyles(boolean value) {
        unusedStyles = value;
    }

    private boolean mergeStyles = false;

    /**
     * Specifies whether the unused lists should be removed.
     */
    public boolean getUnusedLists() {
        return unusedLists;
    }

    /**
     * Specifies whether the unused lists should be removed.
     */
    public void setUnusedLists(boolean value) {
        unusedLists = value;
    }

    /**
     * Specifies whether duplicate styles should be handled.
     */
    public boolean getDuplicateStyle() {
        return duplicateStyle;
    }

    /**
     * Specifies whether duplicate styles should be handled.
     */
    public void setDuplicateStyle(boolean value) {
        duplicateStyle = value;
    }

    /**
     * By default, unused styles and unused lists are cleaned up, while duplicate style handling
     * stays off until it is set.
     */
    private boolean unusedStyles = true;
    private boolean unusedLists = true;
    private boolean duplicateStyle = false;
}
