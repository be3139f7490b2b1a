/*
 * Base type for parts of a layout tree. Each part keeps its own left and top offsets, with
 * Integer.MIN_VALUE meaning unset, links to its previous and next parts, and a container that may
 * be stored as an OwnerHolder wrapper. computeOffset walks up the container chain and sums the
 * offsets of each level until it reaches a part whose type bits match the target. getPartType bits
 * drive findAncestor, asSection (bit 1) and asRow (bit 16). Structural changes are delegated to
 * the container or owner, and refreshLayout either calls process(3) or forwards a FieldOperation.
 */
package com.drarorel.tika.asp.words;

abstract class DocumentPart extends ElementBase implements Cloneable
{
    @Override
    void handleAsyncMessage(Object sender, FieldOperation e) throws Exception
    {
        // Whatever the message carries, a part with an owner re-runs process(3); a part with no
        // owner does nothing.
        e.getOpCode();
        if (null != getOwner())
            process(3);
    }

    abstract int getPartType();

    @Override final StoryRangeBase getParentNode()
    {
        // The parent story is read through the owner, so a part with no owner has no parent node.
        return super.getOwner()==null ? null : super.getOwner().getParentNode();
    }

    ContainerNode getContainer()
    {
        // owner2 holds either the container or its OwnerHolder wrapper (see setContainer), so a
        // wrapper is unwrapped and anything else is cast directly.
        OwnerHolder holder = com.drarorel.tika.asp.words.internal.NodeUtils.as(owner2, OwnerHolder.class);

        if( null != holder )
            return holder.getOwner();

        return (ContainerNode)owner2;
    }

    void setContainer(ContainerNode value)
    { owner2 = value==null || value.getWrapper()==null ? value : value.getWrapper(); }

    OwnerHolder getWrapper() { return null; }

    void setWrapper(OwnerHolder value) { }

    abstract boolean process(int action) throws Exception;

    DocumentPart getNextSibling() { return null; }

    DocumentPart getPrevSibling() { return null; }

    /**
     * A container must be present; the result is true only when this part is the container's last
     * child and the container itself reports isLastChild.
     */
    boolean isLastChild() { return (this==getContainer().getLastChild() && getContainer().isLastChild()); }

    DocumentPart findAncestor(int typeFlags) {
        // The search includes this part itself and climbs through containers. It returns null at
        // the top. Example: asRow passes 16, so a part whose type has bit 16 set returns itself.
        if ((getPartType() & typeFlags) != 0)
            return this;
        else {
            if (null != getContainer())
                return getContainer().findAncestor(typeFlags);
            else
                return null;
        }
    }

    DocumentPart cloneDetached() {
        // Shallow copy through Object.clone. Every link below is then cleared, so the copy belongs
        // to no wrapper, container, owner, sibling chain or parent, while left, top and other
        // fields keep their copied values.
        DocumentPart clone = (DocumentPart)memberwiseClone();
        clone.setWrapper((OwnerHolder)null);
        clone.setContainer((ContainerNode)null);
        clone.setOwner((LayoutTreeNode)null);
        clone.prevSibling = (DocumentPart)null;
        clone.nextSibling = (DocumentPart)null;
        clone.setParentNode(null);

        return clone;
    }

    ContainerNode cloneAndInsert() throws Exception
    {
        // The cast requires this part to be a ContainerNode. The owner inserts the copy relative
        // to this part and its current previous sibling.
        ContainerNode clone = (ContainerNode)cloneDetached();
        getOwner().insertNode(this, prevSibling, clone, true);

        return clone;
    }

    void remove() throws Exception
    {
        // Each detach step is skipped when that link is absent, so a part held only by its
        // container or only by its owner can still be removed.
        if (null != getContainer())
            getContainer().removeChild(this, true);

        if (null != getOwner())
            getOwner().removeChild(this);
    }

    void detachFrom(ContainerNode container) throws Exception
    {
        // Detaching is done by process(1); the given container plays no part.
        process(1);
    }

    int getLeft() { return left; }

    final void setLeft(int value) { left = value; }

    int getTop() throws Exception { return top; }

    final void setTop(int value) { top = value; }

    abstract int getWidth() throws Exception;

    abstract void setWidth(int value);

    abstract int getHeight() throws Exception;

    abstract void setHeight(int value) throws Exception;

    int getWrapHeight() throws Exception { throw new IllegalStateException("WrapHeight is not available for parts of " + getClass().getName() + " type."); }

    void setWrapHeight(int value) { }

    /**
     * Defaults to the part's own height, and setBoundHeight stores nothing here.
     */
    int getBoundHeight() throws Exception { return getHeight(); }

    void setBoundHeight(int value) { }

    long getLength_Long() throws Exception
    {
        // Offset from the nearest type-1 ancestor (the type asSection looks for), packed with left
        // in the low 32 bits and top in the high 32 bits.
        return computeOffset(this, 0, 1, false, false);
    }

    com.drarorel.tika.asp.words.internal.Drawable getAps() throws Exception { throw new IllegalStateException("Derived class must implement GetAps."); }

    /**
     * Null is accepted here so clearRecursive can run on any part; a non-null value throws unless
     * a subclass overrides this.
     */
    void setAps(com.drarorel.tika.asp.words.internal.Drawable value) { if (value != null) throw new IllegalStateException("Derived class must implement SetAps."); }

    final DocumentPart getPrevious() { return prevSibling; }

    final void setPrevious(DocumentPart value) { prevSibling = value; }

    final DocumentPart getNext() { return nextSibling; }

    final void setNext(DocumentPart value) { nextSibling = value; }

    final boolean hasStory() { return getOwner() != null; }

    final boolean isContainerHead() { return (getContainer() != null && getContainer().getFirstChild() == this); }

    final boolean isContainerTail() { return (getContainer() != null && getContainer().getLastChild() == this); }

    /**
     * A part is last in its story when it has no next part or the next part has a different owner;
     * isFirstInStory mirrors this with the previous part.
     */
    final boolean isLastInStory() { return (null == nextSibling || nextSibling.getOwner() != getOwner()); }

    final boolean isFirstInStory() { return (null == prevSibling || prevSibling.getOwner() != getOwner()); }

    /**
     * Both casts assume the ancestor found for bit 1 or bit 16 has that class; the result is null
     * when no ancestor matches.
     */
    final ParagraphEntity asSection() { return (ParagraphEntity)findAncestor(1); }

    final ResizableEntity asRow() { return (ResizableEntity)findAncestor(16); }

    final void insertTo(ContainerNode container) throws Exception
    {
        getContainer();
        // The current container, which must be present, performs the move into the target
        // container.
        getContainer().reparent(this, container);
    }

    /**
     * Moves the part into the given area (a note area of another column, for example); null, or
     * the area the part is already in, leaves it where it is.
     */
    final void linkTo(ContainerNode area) throws Exception
    {
        // A part with no container is also left alone, since the move is carried out by the
        // current container.
        if (area == null || getContainer() == null)
            return;
        getContainer().reparent(this, area);
    }

    final void removeFrom(ContainerNode container) throws Exception
    {
        getContainer();
        // Delegates to the current container's moveBefore with this part and the given node; a
        // container must be present.
        getContainer().moveBefore(this, container);
    }

    final long getAbsolutePosition() throws Exception
    {
        // Uses the same packing that computeOffset decodes: low int is left, high int is top.
        return com.drarorel.tika.asp.words.internal.NodeUtils.makePoint(getLeft(), getTop());
    }

    final long getPackedSize() throws Exception
    {
        return com.drarorel.tika.asp.words.internal.StreamUtil.packSize(getWidth(), getHeight());
    }

    final int getRight() throws Exception
    {
        // Example: left 100 and width 50 give right 150; getBottom adds height to top in the same
        // way.
        return getLeft() + getWidth();
    }

    final int getBottom() throws Exception
    {
        return getTop() + getHeight();
    }

    /**
     * The type-matching part's own offset is not added. Floater offsets are added, and for
     * non-relative floaters the container's absolute position is subtracted. Top spacing is added
     * when withSpacing is set, and correctChildren fills unset positions first. Example: a start
     * at (10,20) in a container at (5,5) inside a type-1 part gives (15,25).
     */
    static long computeOffset(DocumentPart start, long it, int targetType, boolean withSpacing, boolean correctChildren) throws Exception
    {
        int left = 0;
        int top = 0;

        DocumentPart doc1;
        for (doc1=start; ((doc1 != null) && ((doc1.getPartType() & targetType) == 0)); doc1=doc1.getContainer())
        {
            if (correctChildren)
                prepareBounds(doc1, withSpacing);

            ColumnSource drawingLayout = (doc1 instanceof ElementNode)
                ? ((ElementNode)doc1).getFloater() : (ColumnSource)null;

            if (drawingLayout != null && drawingLayout.hasShape())
            {
                drawingLayout.hasShape();
                long ptDrawing = drawingLayout.getOffset();
                left += (int)ptDrawing;
                top += (int)(ptDrawing >> 32);

                if (!drawingLayout.isRelative())
                {
                    long ptSection = doc1.getContainer().getAbsolutePosition();
                    left -= (int)ptSection;
                    top -= (int)(ptSection >> 32);
                }
            }

            ElementNode mlst = withSpacing ? com.drarorel.tika.asp.words.internal.NodeUtils.as(doc1, ElementNode.class) : null;

            if (mlst != null && mlst.getSpacingTop() != 0 )
                top += mlst.getSpacingTop();

            // A detached type-2048 part asked for a type-1 offset is resolved through its parent
            // container. The walk climbs while the parent story is a textbox, each time via that
            // story's first child, then adds the root's offset and stops the loop.
            if (doc1.getContainer() == null && doc1.getPartType() == 2048 && targetType == 1)
            {
                ShadingStyleContext fake = (ShadingStyleContext)doc1;
                ShapeEntity rootParent = fake.getParentContainer();

                while(rootParent.getParentNode().getStoryType() == StoryType.TEXTBOX)
                    rootParent = ((ShadingStyleContext)rootParent.getParentNode().getFirstChild()).getParentContainer();

                long offToRoot = rootParent.getLength_Long();
                left += (int)offToRoot;
                top += (int)(offToRoot >> 32);
                break;
            }

            if (doc1.getLeft() != Integer.MIN_VALUE)
                doc1.getTop();
            left += doc1.getLeft();
            top += doc1.getTop();
        }

        // Reaching the top without a type match means no ancestor has the target type; the break
        // in the detached case keeps doc1 non-null.
        if (null == doc1)
        {
            throw new IllegalStateException("Cannot translate from '" + start.getPartType() + "' in '" + start.getParentNode().getStoryType() + "' to '" + targetType + "'.");
        }

        long pt = com.drarorel.tika.asp.words.internal.NodeUtils.makePoint(left, top);

        return(pt);
    }

    /**
     * Fills unset coordinates from the offset of the nearest enclosing type-2048 part. It passes
     * correctChildren false so this step does not run again inside that computation.
     */
    private static void prepareBounds(DocumentPart part, boolean withSpacing) throws Exception
{
    // Nothing to do if this child already has a prepared position.
    if (part.getLeft() != Integer.MIN_VALUE && part.getTop() != Integer.MIN_VALUE)
        return;

    ShadingStyleContext paraOverlay = com.drarorel.tika.asp.words.internal.NodeUtils.as(part.findAncestor(2048), ShadingStyleContext.class);

    if (null == paraOverlay)
        return;

    long pt = computeOffset(paraOverlay, 0, 1, withSpacing, false);

    // Each coordinate is set only if it was unset, so a known left is kept when only top is
    // missing.
    if (part.getLeft() == Integer.MIN_VALUE)
        part.setLeft((int)pt);
    if (part.getTop() == Integer.MIN_VALUE)
        part.setTop((int)(pt >> 32));
}

    final void refreshLayout() throws Exception
    {
        getParentNode();
        // Inactive parts are skipped. Hidden parts, those whose parent settings are disabled, get
        // operation 3 forwarded as a FieldOperation instead of being processed directly.
        if (!isActive())
            return;

        if (isHidden())
            forwardMessage(this, new FieldOperation(this, 3, -1, null));
        else
            process(3);
    }

    /**
     * Clears the drawable on this part and on container descendants, depth-first. Null input does
     * nothing. Stepping uses getNextSibling, which returns null in this base type, so the walk
     * continues past a first child only where a subclass overrides it.
     */
    static void clearRecursive(DocumentPart part)
    {
        if (part == null)
            return;

        part.setAps((com.drarorel.tika.asp.words.internal.Drawable)null);

        ContainerNode container = com.drarorel.tika.asp.words.internal.NodeUtils.as(part, ContainerNode.class);

        if (container != null)
        {
            for (DocumentPart child = container.getFirstChild(); child != null; child = child.getNextSibling())
                clearRecursive(child);
        }
    }

    /**
     * The class implements Cloneable, so the checked exception is rethrown as unchecked.
     */
    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    void touch()
    {
        isActive();
    }

    static void notifyInserted(DocumentPart part) throws Exception
    {
        notifyChange(part, true);
    }

    static void notifyRemoved(DocumentPart part) throws Exception
    {
        notifyChange(part, false);
    }

    /**
     * Only parts attached to a story are reported: inserts send operation 8 and removals send 9 to
     * notifyLayout.
     */
    private static void notifyChange(DocumentPart part, boolean isInsert) throws Exception
    {
        if (part == null)
            return;

        if (part.hasStory())
        {
            int operation = isInsert ? 8 : 9;
            notifyLayout(part, operation);
        }
    }

    boolean isHidden()
    {
        // Hidden only when a parent node exists and its settings are disabled; a part with no
        // parent counts as visible.
        boolean state = (getParentNode() == null || getParentNode().getSettings().isEnabled());
        return !state;
    }

    /**
     * Integer.MIN_VALUE marks an unset position; prepareBounds tests for it before filling in
     * values.
     */
    private int left = Integer.MIN_VALUE;
    private int top = Integer.MIN_VALUE;
    /**
     * Holds a ContainerNode or an OwnerHolder wrapper and is read only through getContainer.
     */
    private Object owner2;
    /**
     * Chain links used by the story-boundary checks, cleared on copies by cloneDetached.
     */
    private DocumentPart prevSibling;
    private DocumentPart nextSibling;
}
