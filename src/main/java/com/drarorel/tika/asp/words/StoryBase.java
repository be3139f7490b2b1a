/*
 * Supplies the child-link storage and the owner-based lookups shared by every kind of story, and
 * createForStoryType picks the concrete kind from a story type. Children are held only as first
 * and last links, read and written through the overridden accessors. The story type and the
 * handler come from the owning range, and the section properties are the frame properties under
 * another name.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout node of type 2: one story of a story range (StoryRangeBase), such as the part of the
 * main text under one section (SectionStory) or the story of a header, footer, note or text box
 * (NodeChain). Its lines and tables are chained from head to tail; its frame properties are the
 * section properties of the story. The spans the story lays out run from its first to its last
 * child.
 */
abstract class StoryBase extends LinkedNodeList
{
    /**
     * Both links are null until set, which marks a story with no children.
     */
    private DocumentPart firstChild;
    private DocumentPart lastChild;

    /**
     * The main text (story type 1) is laid out in one story per section, whose properties are
     * section properties. Every other story type has a single chain of nodes.
     */
    static StoryBase createForStoryType(int storyType)
    {
        if (storyType == StoryType.MAIN_TEXT)
            return new SectionStory();

        // Each comment is laid out in its own story, linked to the comment's mark.
        if (storyType == StoryType.COMMENTS)
            return new CommentLayoutStory();

        // Every other story type, including an unknown value, gets a NodeChain.
        return new NodeChain();
    }

    @Override
    final int getType()
    {
        return 2;
    }

    /**
     * The story type of the range that owns this story.
     */
    final int getStoryType()
    {
        // The owner must be a StoryRangeBase, or the cast throws ClassCastException.
        return ((StoryRangeBase) getOwner()).getStoryType();
    }

    @Override
    DocumentPart getFirstChild()
    {
        return firstChild;
    }

    @Override
    void setFirstChild(DocumentPart node)
    {
        firstChild = node;
    }

    @Override
    DocumentPart getLastChild()
    {
        return lastChild;
    }

    @Override
    void setLastChild(DocumentPart node)
    {
        lastChild = node;
    }

    /**
     * The boxes of a story are laid out in the containers its range provides.
     */
    @Override
    ContainerNode getHandler(DocumentPart node) throws Exception
    {
        return getOwner().getHandler(node);
    }

    final LayoutSectionFormat getSectionProps()
    {
        // Throws ClassCastException when the frame properties are not a LayoutSectionFormat.
        return (LayoutSectionFormat) getFrameProps();
    }

    final void setSectionProps(LayoutSectionFormat value) throws Exception
    {
        setFrameProps(value);
    }
}
