/*
 * Keeps one HeaderFooterStory per note separator story type for a document layout. The stories sit
 * in a six-slot array indexed by story type minus 12. getByType creates a slot's story on first
 * use. getTemplate never creates one, and it returns null both for a slot never used and for a
 * story that has no head.
 */
package com.drarorel.tika.asp.words;

/**
 * The note separator stories of a document layout (story types 12 to 17: footnote separator,
 * continuation separator and continuation notice, then the same three for endnotes). The layout
 * of these stories is shared by all pages: LayoutIndexer lays the stories out into them
 * (getByType), and the note areas copy their parts from them (getTemplate).
 */
final class DocumentSeparatorStories
{
    DocumentSeparatorStories(DocumentLayout layout)
    {
        this.layout = layout;
    }

    /**
     * The story of the given separator type, created on first use.
     */
    final HeaderFooterStory getByType(int storyType)
    {
        int index = indexOf(storyType);
        // Repeat calls for one type return the same story object, so every caller lays out into,
        // and reads from, one shared story.
        if (stories[index] == null)
            stories[index] = new HeaderFooterStory(layout, storyType);
        return stories[index];
    }

    /**
     * The laid-out story of the given separator type, or null when that story was not laid out
     * (it has no content).
     */
    final HeaderFooterStory getTemplate(int storyType)
    {
        HeaderFooterStory story = stories[indexOf(storyType)];
        if (story == null || story.getHead() == null)
            return null;
        return story;
    }

    private static int indexOf(int storyType)
    {
        // Types outside 12 to 17 throw. For example, type 14 maps to slot 2 and type 18 throws.
        if (storyType < FIRST_TYPE || storyType >= FIRST_TYPE + COUNT)
            throw new IllegalArgumentException("Unexpected separator story type: " + storyType);
        return storyType - FIRST_TYPE;
    }

    private static final int FIRST_TYPE = 12;
    private static final int COUNT = 6;

    private final DocumentLayout layout;
    private final HeaderFooterStory[] stories = new HeaderFooterStory[COUNT];
}
