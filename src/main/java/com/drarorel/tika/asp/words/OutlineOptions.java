package com.drarorel.tika.asp.words;

import java.util.Map;

/**
 * Specifies various settings that control generation of outlines for headings in the document.
 */
public class OutlineOptions {
    /**
     * True if missing outline levels should be automatically created.
     */
    private boolean createMissingOutlineLevels;

    /**
     * True if missing outline levels should be automatically created.
     */
    public boolean getCreateMissingOutlineLevels() {
        return this.createMissingOutlineLevels;
    }

    /**
     * True if missing outline levels should be automatically created.
     */
    public void setCreateMissingOutlineLevels(boolean value) {
        this.createMissingOutlineLevels = value;
    }

    /**
     * Gets the maximum depth of the headings outlines.
     */
    private int headingsOutlineLevels;

    /**
     * Gets the maximum depth of the headings outlines.
     */
    public int getHeadingsOutlineLevels() {
        return this.headingsOutlineLevels;
    }

    /**
     * Sets the maximum depth of the headings outlines. Valid values are 0 to 9.
     */
    public void setHeadingsOutlineLevels(int value) {
        // Levels outside 0 to 9 are rejected before assignment, so a failed call leaves the
        // previous value in place.
        if (value < 0 || value > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        this.headingsOutlineLevels = value;
    }

    /**
     * Gets the maximum depth of the default expanded headings outlines.
     */
    private int expandedOutlineLevels;

    /**
     * Gets the maximum depth of the default expanded headings outlines.
     */
    public int getExpandedOutlineLevels() {
        return this.expandedOutlineLevels;
    }

    /**
     * Sets the maximum depth of the default expanded headings outlines. Valid values are 0 to 9.
     */
    public void setExpandedOutlineLevels(int value) {
        // Same 0 to 9 bound as the headings depth. The two limits are checked separately, so the
        // expanded depth may be larger than the headings depth.
        if (value < 0 || value > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        this.expandedOutlineLevels = value;
    }

    /**
     * Numeric level of bookmarks which are not explicitly mentioned in the BookmarksOutlineLevels collection.
     */
    private int defaultBookmarksOutlineLevel;

    /**
     * Numeric level of bookmarks which are not explicitly mentioned in the BookmarksOutlineLevels collection.
     */
    public int getDefaultBookmarksOutlineLevel() {
        return this.defaultBookmarksOutlineLevel;
    }

    /**
     * Numeric level of bookmarks which are not explicitly mentioned in the BookmarksOutlineLevels collection.
     */
    public void setDefaultBookmarksOutlineLevel(int value) {
        // Same 0 to 9 range. If the value is rejected, the stored default level stays unchanged.
        if (value < 0 || value > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        else
            this.defaultBookmarksOutlineLevel = value;
    }

    /**
     * Collection of user-specified levels of certain bookmarks.
     */
    private BookmarksOutlineLevelCollection bookmarksOutlineLevels = new BookmarksOutlineLevelCollection();

    /**
     * Collection of user-specified levels of certain bookmarks.
     */
    public BookmarksOutlineLevelCollection getBookmarksOutlineLevels() {
        // Returns the live collection created with these options, not a copy, so callers add
        // entries to it directly. The field is never reassigned, so it is never null.
        return this.bookmarksOutlineLevels;
    }

    /**
     * True if outlines should be created for headings fomatted in tables.
     */
    private boolean createOutlinesForHeadingsInTables;

    /**
     * True if outlines should be created for headings fomatted in tables.
     */
    public boolean getCreateOutlinesForHeadingsInTables() {
        return this.createOutlinesForHeadingsInTables;
    }

    /**
     * True if outlines should be created for headings fomatted in tables.
     */
    public void setCreateOutlinesForHeadingsInTables(boolean value) {
        this.createOutlinesForHeadingsInTables = value;
    }

    /**
     * Copies these settings into a new internal outline options object.
     */
    final com.drarorel.tika.asp.words.internal.OutlineOptions copyToInternal() {
        // Builds a new internal object on each call, so later changes to these options do not
        // reach a copy already made.
        com.drarorel.tika.asp.words.internal.OutlineOptions outlineOptions = new com.drarorel.tika.asp.words.internal.OutlineOptions();
        outlineOptions.setHeadingsOutlineLevels(this.headingsOutlineLevels);
        outlineOptions.setExpandedOutlineLevels(this.expandedOutlineLevels);
        outlineOptions.setDefaultBookmarksOutlineLevel(this.defaultBookmarksOutlineLevel);
        outlineOptions.setCreateMissingOutlineLevels(this.createMissingOutlineLevels);

        // Each bookmark name and level pair is added to the internal table one at a time.
        for (Map.Entry<String, Integer> item : this.bookmarksOutlineLevels)
            outlineOptions.getBookmarkOutlineLevels().add(item.getKey(), item.getValue());

        return outlineOptions;
    }
}
