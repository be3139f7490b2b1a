/*
 * Settings read by OutlineBuilder: how many heading levels to include, and up to which level nodes
 * start expanded. They also hold the level for bookmarks without a mapping, per-name bookmark
 * levels, and whether skipped levels get filler nodes. The builder reads the mappings once when it
 * is constructed, so they must be filled first.
 */
package tika.words.internal;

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

    public final void setExpandedOutlineLevels(int value)
    {
        expandedOutlineLevels = value;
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
     * Headings whose 0-based level is at or above this value are left out.
     */
    private int headingsOutlineLevels;
    private int expandedOutlineLevels;
    private int defaultBookmarksOutlineLevel;
    /**
     * Returned live, so callers fill it in place.
     */
    private AttrMap<Integer> levelMappings = new AttrMap<Integer>(false);

    public final AttrMap<Integer> getLevelMappings()
    {
        return levelMappings;
    }
    private boolean createMissingOutlineLevels;

    public final boolean getCreateMissingOutlineLevels()
    {
        return createMissingOutlineLevels;
    }

    public final void setCreateMissingOutlineLevels(boolean value)
    {
        createMissingOutlineLevels = value;
    }
}
