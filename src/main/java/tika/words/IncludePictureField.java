/*
 * Represents an inline picture element taken from bracketed link markup. During rendering it
 * becomes a document shape whose image source is the URI of the link destination node that follows
 * it. LinkedFieldContext calls linksField to decide whether a text node belongs to such a field.
 */
package tika.words;

final class IncludePictureField extends ElementContainer
{
    @Override
    final boolean matchesAt(final String input, final int offset) {
        return false;
    }
    
    @Override
    final boolean dispatch(final Element3 node) {
        // The result of isActive is discarded; every node is accepted as a child.
        this.isActive();
        this.addChild(node);
        return true;
    }
    
    @Override
    final void accept(final MarkdownWordRenderer renderer) throws Exception {
        this.getHyperlinkData();
        // The shape's source name and optional title both come from the next sibling, so rendering
        // relies on that sibling being a LinkDestinationNode.
        final Shape shape = new Shape(renderer.getBuilder().getDocument(), 75);
        shape.setWrapType(0);
        shape.setShapeAttr(897, this.getText());
        shape.getImageData().setSourceFullName(this.getHyperlinkData().getUri());
        // An empty title leaves attribute 4103 unset.
        if (!"".equals(this.getHyperlinkData().getTitle())) {
            shape.setShapeAttr(4103, this.getHyperlinkData().getTitle());
        }
        renderer.getBuilder().insertNode(shape);
    }
    
    static boolean linksField(final LinkedFieldContext opener, final LinkedNode textNode) {
        // endsBefore runs first so the opener's extent is settled before the adjacent field is
        // looked up.
        opener.endsBefore(textNode);
        final BracketOpenDelimiter linkedField = opener.findLinkedField();
        if (linkedField == null) {
            return false;
        }
        return LinkTextNode.encloses(linkedField, textNode);
    }
    
    @Override
    final byte getType() {
        return 7;
    }
    
    @Override
    final int getWidth() {
        return 1;
    }
    
    private LinkDestinationNode getHyperlinkData() {
        return tika.words.internal.CollectionUtil.<LinkDestinationNode>castOrNull(this.nextSibling(), LinkDestinationNode.class);
    }
}
