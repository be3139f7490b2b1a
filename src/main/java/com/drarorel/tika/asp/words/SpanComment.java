package com.drarorel.tika.asp.words;

/**
 * The marker type, initials, index siblings and story all come from the shared CommentRange. The
 * range must be set before any of them is used.
 */
class SpanComment extends MarkerEntity {
    private boolean cloneable;
    private CommentRange range;
    private StoryBase story;
    private int index;
    private boolean hidden;
    
    SpanComment() {
        super(0);
    }
    
    final boolean isMarker() {
        return true;
    }
    
    final int getNodeType() {
        return 4;
    }
    
    @Override
    final int getMarkerType() {
        return range.getMarkerType(this);
    }
    
    @Override
    final DocumentNode copy() throws Exception {
        // Cloning is refused unless setCloneable(true) was called.
        if (!cloneable)
            throw new IllegalStateException("Deep clone of SpanComment is not allowed.");
        
        SpanComment copy = new SpanComment();
        copyBaseTo(copy);
        
        // The copy gets a fresh range with itself as master. It never shares the original's start
        // or end, and its getRangeStart and getRangeEnd return null.
        copy.range = new CommentRange();
        copy.range.setMarker(copy, 1);
        copy.cloneable = cloneable;
        copy.index = index;
        if (getStory() != null)
            ((CommentLayoutStory) getStory()).linkSections(copy);
        
        return copy;
    }
    
    final StoryBase getStory() {
        // The story is resolved once through the master's layout owner (the story section it is laid
        // out in) and then cached until setStory. It stays null while the node has no owner. This needs a range with a master
        // set.
        if (story == null && getOwner() != null) {
            if (!getOwner().getParentNode().needsFinalize()
                    && !getOwner().getParentNode().isLocked()
                    && getOwner().getParentNode().getStoryType() != StoryType.TEXTBOX
                    && getOwner().getParentNode().getStoryType() != StoryType.ENDNOTES)
                getOwner().getParentNode().getStoryType();
            
            isMaster();
            story = range.getMaster().getOwner().getSection();
        }
        
        return story;
    }
    
    final void setStory(StoryBase value) {
        story = value;
    }
    
    final String getInitials() {
        return range.getInitials();
    }
    
    /**
     * The number of the comment, kept apart from the layout list index of the node.
     */
    final int getCommentIndex() {
        return index;
    }
    final void setCommentIndex(int value) {
        index = value;
    }
    
    /**
     * The start and end markers of the comment range; named apart from the extension links of
     * DocumentNode (getStart, getEnd).
     */
    final SpanComment getRangeStart() {
        return range.getStart();
    }
    final SpanComment getRangeEnd() {
        return range.getEnd();
    }
    final SpanComment getMaster() {
        return range.getMaster();
    }

    /**
     * This is an identity check, so an equal but distinct node is not the master.
     */
    final boolean isMaster() {
        if (this == range.getMaster())
            return true;
        
        return false;
    }
    
    final CommentRange getRange() {
        return range;
    }
    final void setRange(CommentRange value) {
        range = value;
    }
    
    final boolean isCloneable() {
        return cloneable;
    }
    final void setCloneable(boolean value) {
        cloneable = value;
    }
    
    final boolean isHidden() {
        return hidden;
    }
    final void setHidden(boolean value) {
        hidden = value;
    }
}
