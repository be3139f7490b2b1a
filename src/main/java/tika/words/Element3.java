/*
 * An abstract tree node that splits a span of text into prefix, indent, body, tail and suffix, and
 * navigates its ancestors and siblings. parseParts reads, from an offset, leading spaces, then
 * indentation, then trailing spaces, then an optional tail before them, and leaves the rest as
 * body. Subclasses shape that split through isIndentChar, getMaxIndentWidth and allowsTail. The
 * navigation methods walk up the parent chain, casting each container to Element3, and several
 * read or change the active flag on ancestors of type 16. Writing outputs only getText, which is
 * the body unless a subclass overrides it.
 */
package tika.words;

import tika.words.internal.StringUtil;

/**
 * Defines a built-in element.
 * <br/><br/>
 * Each element is a node in a tree and has a parent container element.
 * Built-in elements keep these text parts:
 * <ul>
 *   <li>Prefix buffer.</li>
 *   <li>Indent buffer.</li>
 *   <li>Body buffer.</li>
 *   <li>Tail buffer.</li>
 *   <li>Suffix buffer.</li>
 * </ul>
 */
abstract class Element3
{
    private int action;
    /**
     * Null for a root or detached element; every ancestor walk and sibling lookup starts here.
     */
    private ElementContainer parent;

    // flags

    private boolean active = true;

    // text buffers

    private String prefix = "";
    /**
     * Like prefix, these start empty so getLength and the width getters work before any parsing.
     */
    private String indent = "";
    private String body = "";
    private String tail = "";
    private String suffix = "";


    /**
     * Tries to match this element at the given offset of the text.
     */
    abstract boolean matchesAt( String text, int offset );

    abstract boolean dispatch( Element3 element );


    /**
     * Turns this element off (deactivates it).
     */
    final void close()
    {
        this.active = false;
    }
    
    /**
     * Turns this element on (activates it).
     */
    final void open()
    {
        this.active = true;
    }
    
    /**
     * Remove itself from parent.
     */
    final void remove()
    {
        // Does nothing without a parent; the container performs the actual removal.
        if( this.parent != null )
            this.parent.removeChild( this );
    }

    /**
     * Walks from the parent up to the root and returns the nearest ancestor of the type, or null;
     * each container is cast to Element3 to reach its parent, so every container in the chain must
     * be one.
     */
    final ElementContainer findFirstOfType( byte type )
    {
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.getType() == type )
                return p;

            p = ((Element3) p).parent;
        }
        return null;
    }
    
    /**
     * Returns the nearest ancestor of type 16 whose active flag equals the argument, or null.
     */
    final ElementContainer findFirstWithFlag( byte type, boolean active )
    {
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.getType() == 16 &&
                ((Element3) p).active == active )
                return p;

            p = ((Element3) p).parent;
        }
        return null;
    }

    /**
     * Same upward walk as findFirstOfType but matches any listed type; an empty list matches
     * nothing and gives null.
     */
    final ElementContainer findFirstOfTypes( byte... types )
    {
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.isOneOfTypes( types ) )
                return p;

            p = ((Element3) p).parent;
        }
        return null;
    }
    
    /**
     * Keeps walking after a match, so the result is the outermost type-16 ancestor with the given
     * flag, or null.
     */
    final ElementContainer findLastWithFlag( byte type, boolean active )
    {
        ElementContainer lastElement = null;
        
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.getType() == 16 &&
                ((Element3) p).active == active )
                lastElement = p;

            p = ((Element3) p).parent;
        }
        return lastElement;
    }
    
    /**
     * Activates every type-16 ancestor up to the root, passing over ancestors of other types.
     */
    final void activateMarkers( byte type )
    {
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.getType() == 16 )
                ((Element3) p).active = true;

            p = ((Element3) p).parent;
        }
    }

    /**
     * Unlike activateMarkers this stops at the first ancestor not of type 16, so only the unbroken
     * run of type-16 containers directly above this element is deactivated; if the parent has
     * another type nothing changes.
     */
    final void deactivateMarkers( byte type )
    {
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.getType() != 16 )
                break;
            
            ((Element3) p).active = false;

            p = ((Element3) p).parent;
        }
    }

    /**
     * Flips each type-16 ancestor on its own, so active ones become inactive and the reverse.
     */
    final void toggleMarkers( byte type )
    {
        ElementContainer p = this.parent;
        while( p != null )
        {
            if( p.getType() == 16 )
                p.toogleActive();

            p = ((Element3) p).parent;
        }
    }

    /**
     * Compares only this element's own type; an empty list gives false.
     */
    final boolean isOneOfTypes( byte... types )
    {
        for( byte type: types )
            if( this.getType() == type )
                return true;
        
        return false;
    }
    
    /**
     * Searches backward in document order: the earlier siblings of this element, then the earlier
     * siblings of its parent, and so on up, without descending into those siblings' children;
     * returns the first active one of the given types, or null.
     */
    final Element3 findPrecedingActive( boolean precedingMarker, byte... types )
    {
        Element3 c = this;
        ElementContainer p = this.parent;
        while( p != null )
        {
            // In each ancestor only the children before the branch holding this element are
            // scanned, last to first.
            int n = c.getIndex() - 1;
            // For a first child n is -1 and the loop is skipped, moving straight to the next
            // ancestor.
            for( int i = n; i >= 0; i-- )
            {
                Element3 t = p.getChild( i );
                if( t.isOneOfTypes(types) && t.active )
                    return t;
            }
            c = (Element3) p;
            p = c.parent;
        }
        return null;
    }

    abstract byte getType();
    abstract int getWidth();
    
    void writeTo( WriteContext context ) throws Exception
    {
        // Only getText is written, so prefix, indent, tail and suffix are dropped unless a
        // subclass overrides getText or this method.
        context.getBuilder().write( getText() );
    }

    /**
     * Returns false and leaves the buffers unchanged for null text. With the default hooks and
     * text "  abc  " at offset 0: prefix is "  " and offset becomes 2, indent is "", suffix is "
     * " so indexTail is 4, tail is "", so suffix is reset to "" and the body is "abc  ".
     */
    protected final boolean parseParts( String text, int offset )
    {
        if( text != null )
        {
            // leading whitespace
            prefix = readPrefix( text, offset );
            offset += prefix.length();
            
            // indentation after the prefix
            indent = readIndent( text, offset );
            offset += indent.length();
            
            // trailing whitespace
            suffix = readSuffix( text, offset );
            // Index of the last character before the suffix.
            int indexTail = text.length() - 1 - suffix.length();
            
            // tail before the suffix
            tail = ( StringUtil.isNotEmpty( indent ) || allowsTail()) ? readTail( text, offset, indexTail ) : "";
            int indexBody = indexTail - tail.length();

            // Without a tail the trailing spaces are not kept apart and stay at the end of the
            // body.
            if( !StringUtil.isNotEmpty( tail ) )
            {
                suffix = "";
                indexBody = text.length() - 1;
            }
            
            // the rest is the body
            body = readBody( text, offset, indexBody );
            return true;
        }
        return false;
    }

    /**
     * Returns the run of space characters starting at the offset.
     */
    protected String readPrefix( String buf, int offset )
    {
        int n = 0;
        for( int length = buf.length();
                 offset + n < length && isSpace( buf.charAt( offset + n ) );
             n++
        );
        return ( n > 0 ) ? buf.substring( offset, offset + n ) : "";
    }
    
    /**
     * Returns the run of space characters at the end of the buffer.
     */
    protected String readSuffix( String buf, int offset )
    {
        // An offset at or past the end gives an empty suffix.
        if( offset >= buf.length() )
            return "";

        int indexEnd = buf.length() - 1;
        int indexStart = indexEnd;
        // Never moves before offset, so the suffix cannot overlap text already read; for "ab  " at
        // offset 0, indexStart stops at 1, n is 2 and the last two characters are returned.
        while( indexStart >= offset && isSpace( buf.charAt( indexStart ) ) )
            indexStart--;

        int n = indexEnd - indexStart;
        return ( n > 0 ) ? buf.substring( indexStart + 1, indexStart + 1 + n ) : "";
    }
    
    /**
     * Returns the indentation starting at the offset.
     *
     * Reading stops once the indentation reaches the maximum width.
     */
    protected String readIndent( String buf, int offset )
    {
        int n = 0;
        int i = 0;
        for( int length = buf.length();
             offset + i < length && isIndentChar( buf.charAt( offset + i ) );
             i++
        )
        {
            // Sums the width MarkdownUtils.charWidth gives each character rather than counting
            // characters.
            n += MarkdownUtils.charWidth( buf.charAt( offset + i ) );
            // Stops only when the running width equals the maximum exactly; the increment before
            // break keeps the character that reached it.
            if( n == getMaxIndentWidth() )
            {
                i++;
                break;
            }
        }
        // A total width of zero gives an empty result even if characters were passed over.
        return ( n > 0 ) ? buf.substring( offset, offset + i ) : "";
    }
    
    /**
     * Returns the tail: indentation characters ending at lastIndex.
     *
     * A tail is possible only if it follows a boundary character.
     */
    protected String readTail( String buf, int offset, int lastIndex )
    {
        int indexTail = lastIndex;
        // Scans backward over indentation characters, not past offset.
        while( indexTail >= offset && isIndentChar( buf.charAt( indexTail ) ) )
            indexTail--;
        
        // The character just before the run must be a boundary character per
        // StringUtil.isBoundaryChar, otherwise there is no tail.
        if( indexTail < 0 || !StringUtil.isBoundaryChar( buf.charAt( indexTail ) ) )
            return "";

        final int n = lastIndex - indexTail;
        return ( n > 0 ) ? buf.substring( indexTail + 1, indexTail + 1 + n ) : "";
    }
    
    /**
     * Returns the body between offset and indexEnd inclusive.
     */
    protected String readBody( String buf, int offset, int indexEnd )
    {
        // indexEnd is inclusive; an end before offset gives an empty body.
        int n = indexEnd - offset + 1;
        return ( n > 0 ) ? buf.substring( offset, offset + n ) : "";
    }

    protected boolean isSpace( char ch )
    {
        // Space or tab.
        return ch == ' ' || ch == 0x9;
    }

    protected boolean isIndentChar( char ch )
    {
        // Accepts nothing by default, so indent and tail stay empty unless a subclass overrides
        // this.
        return false;
    }

    protected final void clearParts()
    {
        // Leaves null rather than empty strings, so getLength needs a successful parseParts before
        // it is called again.
        prefix = null;
        indent = null;
        body = null;
        tail = null;
        suffix = null;
    }

    protected final void toogleActive()
    {
        this.active = !active;
    }

    final ElementContainer getContainer()
    {
        return this.parent;
    }

    final void setContainer( ElementContainer parent )
    {
        this.parent = parent;
    }

    final boolean isFirstChild()
    {
        // False for a detached element.
        return this.parent != null && this.parent.getChild(0) == this;
    }
    
    final Element3 previousSibling()
    {
        // Null for the first child and for a detached element, where getIndex gives -1.
        final int index = getIndex() - 1;
        return ( index < 0 ) ? null : parent.getChild( index );
    }
    
    final Element3 nextSibling()
    {
        final int index = getIndex() + 1;
        // Reads the parent's count, so this element must have a parent.
        return ( index < parent.getCount() ) ? parent.getChild( index ) : null;
    }
    
    /**
     * Returns true if an ancestor has the marker type.
     */
    final boolean hasMarker()
    {
        return findFirstOfType( (byte) 16 ) != null;
    }
    
    /**
     * Returns true if an ancestor has type 22 or 23.
     */
    final boolean hasBoundary()
    {
        return findFirstOfTypes( (byte) 22, (byte) 23 ) != null;
    }
    
    final int getAction()
    {
        return this.action;
    }

    final void setAction( int action )
    {
        this.action = action;
    }

    final boolean isActive()
    {
        return this.active;
    }

    final String getPrefix()
    {
        return this.prefix;
    }

    final void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }

    final String getIndent()
    {
        return this.indent;
    }

    final String getTail()
    {
        return this.tail;
    }

    final String getBody()
    {
        return this.body;
    }

    final int getIndentWidth()
    {
        return MarkdownUtils.textWidth( indent );
    }

    final int getPrefixWidth()
    {
        return MarkdownUtils.textWidth( prefix );
    }

    final int getBodyWidth()
    {
        int index = StringUtil.findBoundaryIndex( body );
        // Width of the body up to its first boundary character; with none, the plain character
        // count of the whole body is returned.
        return ( index == -1 ) ? body.length() : MarkdownUtils.textWidth( body.substring( 0, 0 + index ) );
    }

    int getLength()
    {
        // Sums character counts, not widths, of all five buffers.
        return prefix.length() + indent.length() + body.length() + tail.length() + suffix.length();
    }

    String getText()
    {
        return getBody();
    }

    /**
     * A display width computed as in getPrefixWidth, not a character count.
     */
    int getPrefixLength()
    {
        return MarkdownUtils.textWidth( prefix );
    }

    protected int getMaxIndentWidth()
    {
        // No limit by default, so readIndent stops only at the first non-indent character.
        return Integer.MAX_VALUE;
    }

    protected boolean allowsTail()
    {
        // By default a tail is read only after a non-empty indent.
        return false;
    }

    protected final int getIndex()
    {
        // Identity scan of the parent's children; -1 when there is no parent or this element is
        // not among them.
        if( this.parent != null )
            for( int i = 0; i < parent.getCount(); i++ )
                if( parent.getChild(i) == this )
                    return i;

        return -1;
    }
}
