/*
 * Holds three values fixed at construction. With final fields and no setters, a pair never changes
 * once made, so it can be passed around and kept. Nothing checks the nodes, so either of them may
 * be null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A range of document nodes handed between the template evaluator and the document: a start node,
 * an end node and whether the end node itself belongs to the range. Nodes are held as Object so the
 * evaluator does not depend on the document model.
 */
public final class ValuePair
{
    public ValuePair(Object start, Object end, boolean inclusive)
    {
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }

    public Object getStart()
    {
        return start;
    }

    public Object getEnd()
    {
        return end;
    }

    /**
     * True when the range includes the end node, false when it stops before it.
     */
    public boolean isInclusive()
    {
        return inclusive;
    }

    private final Object start;
    private final Object end;
    private final boolean inclusive;
}
