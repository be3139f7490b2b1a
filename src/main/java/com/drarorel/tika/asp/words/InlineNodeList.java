/*
 * Keeps an element's ordered child nodes and keeps each node's parent, previous-sibling and
 * next-sibling links in step with the list order. When an EscapedText is appended or inserted next
 * to another EscapedText, the neighbour is removed and one new node with the joined text is added
 * in its place. Every change increments a version counter that callers can read to spot changes.
 * appendAll moves another list's nodes into this one and then empties that list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class InlineNodeList implements Iterable<HtmlNode>
{
    InlineNodeList ( HtmlDomElement owner )
    {
        this.children = new ArrayList<HtmlNode>( );
        this.owner = owner;
    }

    final void appendChild ( HtmlNode node )
    {
        if ( node instanceof EscapedText )
        {
            // Adjacent text nodes are merged into one.
            if ( children.size( ) > 0 && children.get ( children.size( ) - 1 ) instanceof EscapedText )
            {
                // Merge path: the old tail is removed and a new node holding both texts is
                // appended through this same method. For example, a tail "ab" and an incoming "cd"
                // become one node "abcd". The incoming node itself is never linked in, and version
                // rises several times on this path.
                EscapedText last = ( EscapedText ) this.children.get ( children.size( ) - 1 );
                String newText = last.getText( ) + ( ( EscapedText ) node ).getText( );
                this.removeChild ( last );
                this.appendChild ( new EscapedText ( newText ) );
                version += 1;
                return;
            }
        }

        // The parent is set before linking, so the node belongs to this list's owner even if it
        // came from another list.
        node.setParent ( owner );

        HtmlNode lastChild = null;
        if ( this.children.size( ) > 0 )
        {
            lastChild = this.children.get ( children.size( ) - 1 );
            // Linking the old tail forward keeps the next-sibling chain matching the list order.
            lastChild.setNextSibling ( node );
        }

        node.setPreviousSibling ( lastChild );
        // Clears any next link left over from the node's earlier position.
        node.setNextSibling ( null );

        NodeUtils.addItem ( this.children, node );
        version += 1;
    }

    final void appendAll ( InlineNodeList source )
    {
        // Reserves room for every source node up front; merged text can leave the final count
        // lower.
        int capacity = ( children.size( ) + source.children.size( ) );
        NodeUtils.ensureCapacity ( children, capacity );

        Iterator<HtmlNode> iter = source.iterator( );

        while ( iter.hasNext( ) )
        {
            HtmlNode node = iter.next( );
            // appendChild resets the parent and links to this owner, and a leading source text
            // node can merge with this list's tail.
            appendChild ( node );
        }

        // The source list is only cleared; the links its nodes now hold point into this list.
        source.clearChildren( );
    }

    final void insertChild ( int position, HtmlNode node )
    {
        this.children.indexOf ( node );
        this.children.size( );

        if ( node instanceof EscapedText )
        {
            // Text that follows a text node joins it. For example, with child 1 "ab" and "cd"
            // inserted at position 2, child 1 is removed and "abcd" is inserted at position 1.
            if ( position > 0 && children.get ( position - 1 ) instanceof EscapedText )
            {
                EscapedText n = ( EscapedText ) children.get ( position - 1 );
                this.removeChild ( n );
                String newText = n.getText( ) + ( ( EscapedText ) node ).getText( );
                this.insertChild ( position - 1, new EscapedText ( newText ) );
                version += 1;
                return;
            }
            else if ( children.get ( position ) instanceof EscapedText )
            {
                // Otherwise, if the node at the target position is text, the incoming text is put
                // in front of it.
                EscapedText n = ( EscapedText ) children.get ( position );
                removeChild ( n );
                String newText = ( ( EscapedText ) node ).getText( ) + n.getText( );
                // The removal shortened the list by one, so position can now equal the count, and
                // then the joined node has to be appended.
                if ( position == children.size( ) )
                {
                    this.appendChild ( new EscapedText ( newText ) );
                }
                else
                {
                    this.insertChild ( position, new EscapedText ( newText ) );
                }
                version += 1;
                return;
            }
        }

        node.setParent ( owner );

        // The node before the slot, if there is one, is linked forward to the new node.
        HtmlNode previousNode = null;
        if ( position > 0 )
        {
            previousNode = this.children.get ( position - 1 );
            previousNode.setNextSibling ( node );
        }
        node.setPreviousSibling ( previousNode );

        // This read needs a child at position, so this path expects position to be below getCount;
        // adding at the end goes through appendChild.
        HtmlNode nextNode = children.get ( position );
        node.setNextSibling ( nextNode );

        node.nextSiblingNode( ).setPreviousSibling ( node );

        // ArrayList.add shifts later nodes right, which keeps the list order in line with the
        // links just set.
        children.add ( position, node );

        version += 1;
    }

    final void removeChild ( HtmlNode node )
    {
        children.indexOf ( node );

        // Detaches the node and joins its two neighbours to each other, so the sibling chain skips
        // it.
        node.setParent ( null );

        if ( node.previousSiblingNode( ) != null )
        {
            node.previousSiblingNode( ).setNextSibling ( node.nextSiblingNode( ) );
        }

        if ( node.nextSiblingNode( ) != null )
        {
            node.nextSiblingNode( ).setPreviousSibling ( node.previousSiblingNode( ) );
        }

        node.setPreviousSibling ( null );
        node.setNextSibling ( null );

        // ArrayList.remove(Object) drops the first element equal to the node.
        children.remove ( node );

        version += 1;
    }

    private void clearChildren( )
    {
        this.children.clear( );
        version += 1;
    }

    final int indexOfChild ( HtmlNode node )
    {
        return children.indexOf ( node );
    }

    @Override
    public final Iterator<HtmlNode> iterator ( )
    {
        return children.iterator( );
    }

    final int getCount ( )
    {
        return children.size( );
    }

    final long getVersion ( )
    {
        return this.version;
    }

    final HtmlNode childAt ( int index )
    {
        return children.get ( index );
    }

    /**
     * The list order is the same order the sibling links describe.
     */
    private ArrayList<HtmlNode> children;
    private HtmlDomElement owner;
    /**
     * Starts at 1 and only grows; each mutating call adds at least 1.
     */
    private long version = 1;
}
