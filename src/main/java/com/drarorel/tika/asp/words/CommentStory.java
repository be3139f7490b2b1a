/*
 * Presents the chain of per-comment layout stories as one story range. Its first child is the
 * first child of the head story, and its last child is the last child of the tail story. Setting
 * either end writes through to that story. getHandler places each balloon by going from the node
 * to its owning comment layout story, then to that story's mark, then to the section the mark is
 * in.
 */
package com.drarorel.tika.asp.words;

/**
 * Comment story of a document layout (story type 4): one story (CommentLayoutStory) per
 * comment, chained from head to tail. The parts of a comment story are its balloons; a balloon
 * goes on the page that holds the comment's mark in the main text.
 */
final class CommentStory extends StoryRangeBase
{
    CommentStory(DocumentLayout layout)
    {
        super(layout);
    }

    @Override
    final int getStoryType()
    {
        return StoryType.COMMENTS;
    }

    @Override
    final boolean isActive2()
    {
        return false;
    }

    @Override
    final DocumentPart getFirstChild()
    {
        return null == getHead() ? null : getHead().getFirstChild();
    }

    @Override
    final void setFirstChild(DocumentPart node)
    {
        // Unlike the getter, which allows a missing head, this requires a head story to exist.
        getHead().setFirstChild(node);
    }

    @Override
    final DocumentPart getLastChild()
    {
        return null == getTail() ? null : getTail().getLastChild();
    }

    @Override
    final void setLastChild(DocumentPart node)
    {
        // Likewise requires a tail story.
        getTail().setLastChild(node);
    }

    /**
     * The page of the comment's mark, which the balloon of the comment goes on; null while the
     * mark is not laid out on a page.
     */
    @Override
    final ContainerNode getHandler(DocumentPart node) throws Exception
    {
        // A node whose owner is not a comment layout story, or whose story has no mark linked yet,
        // has no page to go on.
        CommentLayoutStory story = com.drarorel.tika.asp.words.internal.NodeUtils.as(node.getOwner(), CommentLayoutStory.class);
        if (story == null || story.getSectionFormat() == null)
            return null;
        return story.getSectionFormat().asSection();
    }
}
