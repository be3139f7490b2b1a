/*
 * Keeps its own copy of explicit page indexes, rejecting negatives, and builds an
 * IndexArrayIterator over them on request.
 */
package com.drarorel.tika.asp.words;

final class IndexSelection extends PageSelection
{
    IndexSelection(int... pages)
    {
        checkIndexes(pages);
        pageIndexes = pages.clone();   
    }

    private int[] pageIndexes;
    
    private static void checkIndexes(int[] pages)
    {
        for (int i = 0; i < pages.length; i++)
            if (pages[i] < 0)
                throw new IllegalArgumentException
                    ("Negative page index specified.\r\n" +
                     "Parameter name: pages");
    }

    public final PageNumberIterator pageIterator(int step)
    {
        // The step argument reaches the iterator as its page count, which bounds the indexes and
        // resolves MAX_VALUE.
        return new IndexArrayIterator(pageIndexes, step);
    }
    
}
