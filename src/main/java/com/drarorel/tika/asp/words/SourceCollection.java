/*
 * Holds an ordered list of FieldSource objects, at most one per runtime class, and acts as a
 * single FieldSource over them. getSourceNode asks sources from last to first and returns the
 * first non-null node. getFormatApplier gathers every source's applier, in list order, into one
 * CompositeFormatApplier.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class SourceCollection implements FieldSource
{
    @Override
    public final Inline getSourceNode() {
        if (isEmpty())
            return null;

        // Scanning backwards gives later sources priority: with sources [A, B] where both return a
        // node, B's node is returned.
        for (int i = sources.size() - 1; i >= 0; i--)
        {
            Inline source_node = null;

            if ((source_node = sources.get(i).getSourceNode()) != null)
                return source_node;
        }

        return null;
    }

    @Override
    public final FieldFormatApplier getFormatApplier()
        throws Exception {
        CompositeFormatApplier visitor2 = new CompositeFormatApplier();

        for (FieldSource source : sources)
            visitor2.add(source.getFormatApplier());

        return visitor2;
    }

    /**
     * A source whose exact runtime class is already present is silently ignored, so the first one
     * added of each class stays, whether it went in at the front or back.
     */
    final void addFirst(FieldSource source) {
        if (containsSameType(source))
            return;
        sources.add(0, source);
    }

    final void addLast(FieldSource source) {
        if (containsSameType(source))
            return;
        NodeUtils.add(sources, source);
    }

    final boolean isEmpty() {
        if (sources.size() == 0)
            return true;
        return false;
    }

    /**
     * Compares runtime classes with ==, so a subclass instance is not treated as the same type as
     * its superclass.
     */
    private boolean containsSameType(FieldSource source) {
        Class<?> sourceType = source.getClass();

        for (FieldSource value : sources) {
            if (value.getClass() == sourceType)
                return true;
        }

        return false;
    }

    private ArrayList<FieldSource> sources = new ArrayList<FieldSource>();

    SourceCollection() { }
}
