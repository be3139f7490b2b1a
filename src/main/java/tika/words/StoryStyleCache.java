/*
 * Caches story sections by story type in six slots, offset from type 6, and builds new sections
 * for paragraphs. buildFor picks a type from the paragraph's table and override state. It then
 * searches the owner's chain for an existing section of that type and links the new section to it.
 */
package tika.words;

final class StoryStyleCache
{
    final StorySection getOrCreate(PageLayoutModel pageLayout, int storyType, boolean createIfNull)
    {
        StorySection stylesStory;

        int index = toIndex(storyType);

        if ((stylesStory = cache[index]) == null)
        {
            // Only a non-null layout with createIfNull set fills an empty slot; findInChain passes
            // null, so its lookups never create sections.
            if ((pageLayout != null) && createIfNull)
            {
                cache[index] = stylesStory = new StorySection(pageLayout, storyType);
            }

        }

        return stylesStory;
    }

    static StorySection buildFor(ParagraphEntity para, boolean useFirst) throws Exception
    {
        int type = computeLevel(para, useFirst);
        StorySection downstream;

        // With no section of this type anywhere along the chain, no new section is made.
        if ((downstream = findInChain((ChainRoot) para.getOwner(), type, true)) == null)
        {
            return null;
        }

        StorySection newSection = new StorySection(para.getRoot(), type);
        NodeUtils.linkSections(downstream, newSection);

        newSection.setStoryStart(para);

        return newSection;
    }

    static StorySection findInChain(ChainRoot run, int type, boolean attempt) throws Exception
    {
        StorySection cache = null;

        // Stops at the first chain link whose cache already holds the type.
        for (; (run != null) && (cache == null); run = (ChainRoot) run.getNextLink())
        {
            if (run.getStyleCache() != null)
            {
                cache = run.getStyleCache().getOrCreate(null, type, attempt);
            }

        }

        return cache;
    }

    private int toIndex(int storyType)
    {
        int offset = 6;
        int index = storyType - offset;

        if ((index < 0) || (index > cache.length))
        {
            String msg = "Specified argument was out of the range of valid values.\r\n" +
                         "Parameter name: storyType";

            throw new IllegalArgumentException(msg);
        }

        return index;
    }

    private static int computeLevel(ParagraphEntity para, boolean useFirst)
    {
        // Defaults to 7 or 9; a table paragraph that is its cell's container gets 10 or 11, so
        // useFirst in such a cell yields 10; otherwise an override on a non-first paragraph gives
        // 6 or 8.
        int type = useFirst ? 7 : 9;
        ChainRoot src = (ChainRoot) para.getOwner();

        if (((NodeProperties) src.getOwner2()).isInTable()
                && (para == (ParagraphEntity) ((ChainRoot) para.getOwner()).getTableCell().getContainer()))
        {
            type = useFirst ? 10 : 11;
        }
        else if (src.getProperties().hasOverride() && !para.isFirstInSection())
        {
            type = useFirst ? 6 : 8;
        }

        return type;
    }

    private StorySection[] cache = new StorySection[6];
}
