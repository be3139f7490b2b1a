/*
 * Collects styled elements in insertion order and hands them out by position, as a count, as an
 * array copy or through iteration. All access goes through the one ArrayList made in the
 * constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered list of styled elements backed by an ArrayList. Iteration follows the list order.
 */
final class StyledElementList implements Iterable<StyledElement> 
{
    @Override
    public final Iterator<StyledElement> iterator() {
        return items.iterator();
    }
    
    /**
     * Returns size minus one after the add, the index a caller can later pass to get.
     */
    final int add(final StyledElement node) {
        NodeUtils.add(this.items, node);
        return this.items.size() - 1;
    }
    
    /**
     * Builds a fresh array of the current elements in list order. An empty list gives a
     * zero-length array.
     */
    final StyledElement[] toArray() {
        return this.items.toArray(new StyledElement[0]);
    }
    
    /**
     * An index outside 0 to getCount() minus one throws IndexOutOfBoundsException from the
     * ArrayList.
     */
    final StyledElement get(final int index) {
        return this.items.get(index);
    }
    
    final int getCount() {
        return this.items.size();
    }
    
    private ArrayList<StyledElement> items;
    
    StyledElementList() {
        super();
        this.items = new ArrayList<StyledElement>();
    }
}
