/*
 * Subclasses supply the page iterator; countPages and firstPage get their answers by running it.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

abstract class PageSelection
{
    public abstract PageNumberIterator pageIterator(int step);
    
    final int countPages(int pageCount)
    {
        int result = 0;

        for (int page : pageIterator(pageCount))
            result++;

        return result;
    }

    final int firstPage(int pageCount)
    {
        Iterator<Integer> iterator = pageIterator(pageCount).iterator();
        // hasNext comes before next because iterators such as IndexArrayIterator advance their
        // position in hasNext.
        iterator.hasNext();
        return iterator.next();
    }
}
