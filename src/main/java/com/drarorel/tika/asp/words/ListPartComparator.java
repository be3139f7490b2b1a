/*
 * Compares two balloons by the top of their anchors, then by the left, both read through ListPart.
 */
package com.drarorel.tika.asp.words;


import java.util.Comparator;

/**
 * Orders comment balloons (ListPart) by the position of their comment marks on the page: top
 * first, then left, so balloons follow the reading order of their marks.
 */
final class ListPartComparator implements Comparator<ListPart>
{
    @Override
    public final int compare(ListPart x, ListPart y)
    {
        try
        {
            // Example: tops 500 and 500 tie, so lefts 72 and 300 decide and x sorts first. An
            // exception from either lookup leaves compare as an unchecked exception and ends any
            // sort that uses this comparator.
            int result = NodeUtils.compareInts(x.getAnchorTop(), y.getAnchorTop());
            if (result != 0)
                return result;
            return NodeUtils.compareInts(x.getAnchorLeft(), y.getAnchorLeft());
        }
        catch (Exception e)
        {
            // Comparator.compare cannot declare checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
