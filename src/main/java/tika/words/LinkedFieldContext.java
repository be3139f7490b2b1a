/*
 * Delimiter of type 10 for bracket markup that becomes an IncludePictureField. It matches only
 * nodes of type 7, and only when another bracket opener directly follows it and encloses the node.
 * It does not allow nesting.
 */
package tika.words;

final class LinkedFieldContext extends BracketDelimiter
{
    LinkedFieldContext(final MarkdownInline inlineData, final int markerLength) {
        super(inlineData, markerLength);
    }
    
    @Override
    final boolean matchesField(final LinkedNode node) {
        if (node.getType() == 7) {
            if (this.isUnset()) {
                return false;
            }
            // IncludePictureField.linksField calls back into findLinkedField on this instance.
            return IncludePictureField.linksField(this, node);
        }
        return false;
    }
    
    @Override
    final int getType() {
        return 10;
    }
    
    @Override
    final Element3 newNode() {
        return new IncludePictureField();
    }
    
    @Override
    final boolean isMatched() {
        // The cast assumes that any linked delimiter is a BracketDelimiter.
        return this.isLinked() && ((BracketDelimiter)this.getLinked()).isMatched();
    }
    
    final BracketOpenDelimiter findLinkedField() {
        final LinkedNode next = (LinkedNode)this.getNext();
        if (next == null || next.isUnset()) {
            return null;
        }
        if (next.getType() != 6) {
            return null;
        }
        // The next delimiter must begin exactly one position after this one ends. For example, an
        // end of 4 needs a start of 5; any gap rejects it.
        if (next.getStart() - 1 != this.getEnd()) {
            return null;
        }
        return (BracketOpenDelimiter)next;
    }
    
    @Override
    protected final boolean allowsNesting() {
        return false;
    }
}
