/*
 * Turns an array of page indexes into a one-pass page iterator. While copying, it maps
 * Integer.MAX_VALUE to the last page and rejects any index at or past pageCount.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

final class IndexArrayIterator extends PageNumberIterator implements Iterator
{
    IndexArrayIterator(int[] indexes, int pageCount)
    {
        int lastPage = pageCount - 1;
        pageIndexes = new int[indexes.length];
        for (int i = 0; i < indexes.length; i++)  
        {
            int number = indexes[i];
            // Example: with pageCount 10, MAX_VALUE becomes 9, 9 is kept and 10 throws; negative
            // values pass through unchecked here.
            if (number == Integer.MAX_VALUE)       
                number = lastPage;
            else if (number >= pageCount)          
                throw new IllegalArgumentException
                    ("Page index exceeds the index of the last page in the document.\r\nParameter name: pageIndex");
            pageIndexes[i] = number;
        }
    }
                        
    private int[] pageIndexes;
    private int position = -1;                   
    
    public final boolean hasNext()
    {
        // Each call moves the position forward, so hasNext must be called exactly once before each
        // next or currentPage.
        position++;
        return position < pageIndexes.length;    
    }
    
    public final Integer currentPage() 
    {
        return pageIndexes[position];    
    }

    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next()
    {
        return currentPage(); 
    }
}
