/*
 * Passes a single apply call to each added FieldFormatApplier in the order added, so several
 * formatting steps act on the same CursorRange.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class CompositeFormatApplier implements FieldFormatApplier
{
    @Override
    public final void apply(CursorRange range) throws Exception {
        // An exception from one applier stops the later ones from running.
        for (FieldFormatApplier applier : appliers)
            applier.apply(range);
    }

    final void add(FieldFormatApplier applier) {
        NodeUtils.add(appliers, applier);
    }

    private ArrayList<FieldFormatApplier> appliers = new ArrayList<FieldFormatApplier>();

    CompositeFormatApplier() { }
}
