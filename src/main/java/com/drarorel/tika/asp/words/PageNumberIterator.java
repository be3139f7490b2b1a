/*
 * Base for a cursor over page numbers whose next only returns currentPage. Since next does no
 * advancing, a subclass must move the cursor in currentPage or hasNext.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Each iterator is its own Iterable, so iterator() returns the same cursor and a for-each consumes
 * it only once.
 */
abstract class PageNumberIterator implements Iterable<Integer>, Iterator
{
    public Iterator<Integer> iterator()
    {
        return this;
    }
    
    public abstract Integer currentPage();

    @Override
    public void remove()
    {
       // Removing a page number is not supported by any iterator of this type.
       throw new UnsupportedOperationException();
    }

    @Override
    public Object next()
    {
        return currentPage(); 
    }
}
