package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Runs every applier on each range in the order added; an empty composite does nothing.
 */
final class CompositeFormatApplier implements ElementVisitor2
{
    @Override
    public final void apply(NodeRange3 range) throws Exception {
        for (ElementVisitor2 applier : appliers)
            applier.apply(range);
    }

    final void add(ElementVisitor2 applier) {
        NodeUtils.add(appliers, applier);
    }

    private ArrayList<ElementVisitor2> appliers = new ArrayList<ElementVisitor2>();

    CompositeFormatApplier() { }
}
