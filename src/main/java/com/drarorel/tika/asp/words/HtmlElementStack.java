/*
 * Keeps an ordered list of open elements with the top at the end. Index access lets callers
 * inspect, replace, insert or cut entries anywhere below the top. HtmlDomElement and HtmlNode
 * define no equals, so lookups and removals by node compare by identity. The class does no bounds
 * checks of its own, so out-of-range indices surface as the list's exceptions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Stack kept in an ArrayList whose last element is the top.
 */
final class HtmlElementStack
{
    final void addNode ( HtmlDomElement node )
    {
        NodeUtils.addItem ( this.nodes, node );
    }

    final HtmlDomElement lastNode ( )
    {
        this.nodes.size( );
        // Fails with IndexOutOfBoundsException on an empty stack, so check isEmpty first.
        return this.nodes.get ( this.nodes.size( ) - 1 );
    }

    final void removeLast ( )
    {
        this.nodes.size( );
        // The int argument picks the remove-by-index overload, not the remove-by-object one.
        this.nodes.remove ( this.nodes.size( ) - 1 );
    }

    /**
     * Example: with 5 nodes and start 2 the count is 3, which removes indices 2, 3 and 4 and
     * leaves indices 0 and 1.
     */
    final void truncate ( int start )
    {
        this.nodes.size( );
        // The count passed is size minus start, so every node from index start to the top goes.
        NodeUtils.removeRange ( this.nodes, start, this.nodes.size( ) - start );
    }

    final void removeNode ( HtmlDomElement node )
    {
        // ArrayList.remove(Object) drops only the first equal entry and does nothing if the node
        // is absent.
        this.nodes.remove ( node );
    }

    final void insertNode ( int index, HtmlDomElement node )
    {
        this.nodes.size( );
        // The index may equal the size, which pushes the node on top.
        this.nodes.add ( index, node );
    }

    final void clear ( )
    {
        this.nodes.clear( );
    }

    final boolean isEmpty ( )
    {
        return this.nodes.size( ) == 0;
    }

    final int indexOfNode ( HtmlDomElement node )
    {
        // Returns -1 when the node is absent.
        return this.nodes.indexOf ( node );
    }

    final boolean containsNode ( HtmlDomElement node )
    {
        return this.nodes.contains ( node );
    }

    final int getCount ( )
    {
        return this.nodes.size( );
    }

    final HtmlDomElement nodeAt ( int index )
    {
        return this.nodes.get ( index );
    }

    final void setNode ( int index, HtmlDomElement value )
    {
        this.nodes.set ( index, value );
    }

    private ArrayList<HtmlDomElement> nodes = new ArrayList<HtmlDomElement>( );
}
