/*
 * Collects Link items in a list and turns them into a singly linked chain. Subclasses add to items
 * and then call buildChain, which links the non-null items in list order through their next fields
 * and empties the list, so the builder can be filled again for a new chain.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides shared functionality for building a sequence into a chain
 * of elements.
 */
public abstract class ChainBuilder<T extends ChainBuilder.Link> {
	public static class Link<T extends Link> {
		/**
         * Sets the next item of the chain and returns it.
         *
         * @param next The next item (or null).
         */
        final Link<T> setNext(Link<T> next) {
            this.next = next;
            return next;
        }
        
		protected Link<T> next;
	}
	
    /**
     * Builds a chain from the collected items and returns the root object.
     *
     * @return The first element of the chain.
     *
     * @exception IllegalArgumentException There are no items.
     */
    protected final Link<T> buildChain() {
        if (this.items.isEmpty())
            throw new IllegalArgumentException("There are no items to create chain");
        // It needs to build a chain from the items (Link class).
        Link<T> item = linkAll(items);
        // Clearing after linking lets the builder start over, while the returned links stay
        // connected through next.
        items.clear();
        return item;
    }
    
    /**
     * Links all items into a chain, returns the root item.
     *
     * @param collection The items to link.
     *
     * @return The first <see cref="Link{T}"/> in the chain or null if there are no non-null items.
     */
    private static <T extends Link> Link<T> linkAll(List<Link<T>> collection) {
        Link<T> root = null;
        Link<T> current = root;
        for (Link<T> item : collection) {
        	// Null entries are skipped, so a list holding only nulls passes the emptiness check in
        	// buildChain yet yields null.
        	if (item == null)
                continue;
            if (root == null)
                root = current = item;
            else
                current = current.setNext(item);
        }
        return root;
    }
    
	protected final List<Link<T>> items = new ArrayList<Link<T>>();
}
