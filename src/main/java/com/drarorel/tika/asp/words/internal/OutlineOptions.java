/*
 * Settings that OutlineBuilder reads. With every field left at its default of 0 or false, no
 * heading is accepted and bookmarks without a map entry get level 0, so they are skipped. Nodes
 * are expanded only when their level is at most expandedOutlineLevels.
 */
package com.drarorel.tika.asp.words.internal;

public final class OutlineOptions
{
    public final int getHeadingsOutlineLevels()
    {
        return headingsOutlineLevels;
    }


    public final void setHeadingsOutlineLevels(int value)
    {
        headingsOutlineLevels = value;
    }


    public final int getExpandedOutlineLevels()
    {
        return expandedOutlineLevels;
    }


    public final void setExpandedOutlineLevels(int newExpandedOutlineLevels)
    {
        expandedOutlineLevels = newExpandedOutlineLevels;
    }


    public final int getDefaultBookmarksOutlineLevel()
    {
        return defaultBookmarksOutlineLevel;
    }


    public final void setDefaultBookmarksOutlineLevel(int value)
    {
        defaultBookmarksOutlineLevel = value;
    }


    /**
     * Returns the live map, which has no setter, so entries are added in place; OutlineBuilder
     * reads them only when it is constructed.
     */
    public final OrderedMap<Integer> getBookmarkOutlineLevels()
    {
        return bookmarkOutlineLevels;
    }


    public final boolean getCreateMissingOutlineLevels()
    {
        return createMissingOutlineLevels;
    }


    public final void setCreateMissingOutlineLevels(boolean createMissingOutlineLevels1)
    {
        createMissingOutlineLevels = createMissingOutlineLevels1;
    }

    private int headingsOutlineLevels;
    private int expandedOutlineLevels;
    private int defaultBookmarksOutlineLevel;
    private OrderedMap<Integer> bookmarkOutlineLevels = new OrderedMap<>(false);
    private boolean createMissingOutlineLevels;
}
