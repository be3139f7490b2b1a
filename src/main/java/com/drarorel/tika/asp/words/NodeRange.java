/*
 * Holds a start node, story type and end node. set replaces all three and clears pending, so a
 * range that is reused never carries the pending StoryRangeBase from its earlier span.
 */
package com.drarorel.tika.asp.words;

final class NodeRange
{
    NodeRange(DocumentNode startNode, int storyType, DocumentNode endNode)
    {
        this.set(startNode, storyType, endNode);
    }

    final void set(DocumentNode startNode, int storyType, DocumentNode endNode)
    {
        this.startNode = startNode;
        this.storyType = storyType;
        this.endNode = endNode;
        this.pending = null;
    }

    final DocumentNode getStartNode()
    {
        return this.startNode;
    }

    final int getStoryType()
    {
        return this.storyType;
    }

    final DocumentNode getEndNode()
    {
        return this.endNode;
    }

    /**
     * Package-visible; other classes set it after set clears it.
     */
    StoryRangeBase pending;
    private DocumentNode startNode;
    private int storyType;
    private DocumentNode endNode;
}
