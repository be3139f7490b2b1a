/*
 * Keeps the ordered text segments of one side of a fraction, with indexed access, iteration,
 * concatenated text and a deep copy.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class RunSequence implements Iterable<TextSegment>
{
    /**
     * Returns the segment at the given index and throws if the index is out of range.
     */
    final TextSegment getRun(int idx)
    {
        return this.runs.get(idx);
    }

    final void add(TextSegment item)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(this.runs, item);
    }

    /**
     * The copy's segments get cloned properties but share the same text strings.
     */
    final RunSequence copy()
    {
        RunSequence newCol = new RunSequence();
        for (TextSegment item : this.runs)
        {
            TextSegment newItem = new TextSegment();
            newItem.text = item.text;
            newItem.runProperties = ((RunAttrCollection)item.runProperties.deepClone());
            newCol.add(newItem);
        }
        return newCol;
    }

    final void clear()
     {
        this.runs.clear();
     }

    @Override
    public final Iterator<TextSegment> iterator()
    {
        // Iterates the live list, so a caller sees segments added later.
        return this.runs.iterator();
    }

    final String getText()
    {
        StringBuilder builder = new StringBuilder();

        // Joins every segment's text in order, so an empty sequence gives an empty string.
        for (TextSegment current : this.runs)
            com.drarorel.tika.asp.words.internal.NodeUtils.appendTo(builder, current.text);

        return builder.toString();
    }

    final int getCount() {
        return this.runs.size();
    }

    private ArrayList<TextSegment> runs = new ArrayList();
}
