/*
 * Adds the span-level helpers that layout code calls on single spans. The sibling helpers cast the
 * neighbour, so a neighbour that is not a SpanEntity throws ClassCastException.
 */
package com.drarorel.tika.asp.words;

/**
 * Leaf node of a laid-out line (text, tab, spaces, symbol, shape and marker entities). It is the
 * node that DocumentNode describes; the members below are the span helpers its callers use.
 */
abstract class SpanEntity extends DocumentNode
{
    /**
     * The span that follows this one in the same container, or null at the container's end.
     * DocumentNode keeps its sibling links under swapped names: getPrevSibling returns the
     * following span.
     */
    final SpanEntity getNextSpan()
    {
        return (SpanEntity) getPrevSibling();
    }

    /**
     * The span that precedes this one in the same container, or null at the container's start.
     */
    final SpanEntity getPreviousSpan()
    {
        return (SpanEntity) getNextSibling();
    }

    /**
     * Marks the span's text as inserted (an insert revision in its run properties), as a field
     * result laid out anew is shown. A span without run properties is left as it is.
     */
    final void setInserted(boolean value) throws Exception
    {
        // Run properties are not changed in place. A copy gets the new flag and is canonicalized
        // before it is set, so the original properties object is left unchanged.
        LayoutRunFormat context = getContext();
        // Nothing happens when the flag already has the requested value.
        if (context == null || context.isInsertRevision() == value)
            return;
        LayoutRunFormat props = LayoutRunFormat.copy(context);
        props.setInsertRevision(value);
        setContext(LayoutRunFormat.canonicalize(props));
    }

    /**
     * True when the span takes no horizontal space, paddings included.
     */
    final boolean isZeroWidth() throws Exception
    {
        return getWidth() == 0;
    }

    /**
     * True for a span whose text wraps around it, such as a floating shape. Plain spans are never
     * wrapped.
     */
    boolean isWrapped()
    {
        return false;
    }

    /**
     * The span's packed flag word (the 16 flag bits DocumentNode keeps, unsigned), handed on to the
     * drawn runs and form fields made from the span.
     */
    final int getFlags()
    {
        return readBitField(0xFFFF, 0);
    }
}
