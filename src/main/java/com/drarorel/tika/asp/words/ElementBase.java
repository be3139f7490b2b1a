/*
 * Base class for layout tree elements, with two separate upward links. The parent (a
 * StoryRangeBase, null unless a subclass overrides it) leads to the owning document, from which
 * style sheet and settings are read. The owner (a LayoutTreeNode, held in a field) carries
 * forwarded messages and is walked by the ancestor check.
 */
package com.drarorel.tika.asp.words;

abstract class ElementBase
{
    /**
     Gets the parent of this node.
     */
    StoryRangeBase getParentNode()
    {
        return null;
    }

    /**
     Sets the parent of this node; ignored by default.
     */
    void setParentNode(StoryRangeBase value)
    {
    }

    /**
     Gets the document that owns the node.
     */
    DocumentLayout getOwnerDocument()
    {
        // Yields null for a detached element, so callers of getOwnerDocument must handle null.
        return (getParentNode() == null) ? null : getParentNode().getOwnerDocument();
    }

    abstract boolean isActive();

    abstract void setActive(boolean value);

    /**
     * Passes the message to the owner, which forwards it further up; at the top of the chain,
     * where there is no owner, the message is silently dropped.
     */
    void forwardMessage(Object source, FieldOperation type)
    {
        if (null != getOwner())
        {
            getOwner().forwardMessage(source, type);
        }
    }

    /**
     Handles an asynchronous message; not supported by default.
     */
    void handleAsyncMessage(Object source, FieldOperation type)
        throws Exception
    {
        throw new UnsupportedOperationException("Async message not handled.");
    }

    LayoutTreeNode getOwner()
    {
        return owner;
    }

    void setOwner(LayoutTreeNode value)
    {
        owner = value;
    }

    /**
     * Requires an owner document: a detached element makes this and the accessors below throw
     * NullPointerException.
     */
    DocumentLayoutSettings getStyleSheetRef()
    {
        return getOwnerDocument().getStyleSheetRef();
    }

    void setStyleSheetRef(DocumentLayoutSettings value)
    {
        getOwnerDocument().setStyleSheetRef(value);
    }

    final DocumentLayoutProperties getSettings()
    {
        return (DocumentLayoutProperties) getOwnerDocument().getMainStory().getFrameProps();
    }

    /**
     * Walks the owner chain starting at this element's owner, so it is true only when node
     * encloses this element, and false when node is this element itself.
     */
    final boolean isAncestorOf(LayoutTreeNode node)
    {
        for (LayoutTreeNode ancestor = getOwner(); ancestor != null; ancestor = ancestor.getOwner())
        {
            if (ancestor == node)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing for a null or detached element; otherwise wraps type in PageLayoutCallbackArgs
     * for the document's callback.
     */
    static void notifyLayout(ElementBase activeNode, int type)
        throws Exception
    {
        if ((activeNode != null) && (activeNode.getOwnerDocument() != null))
        {
            activeNode.getOwnerDocument().notifyCallback(activeNode, new PageLayoutCallbackArgs(type));
        }
    }

    private LayoutTreeNode owner;
}
