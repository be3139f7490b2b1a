/*
 * Marker node wrapping the doctype that DomNodeFactory.appendDoctype creates and returns.
 */
package tika.words.internal;

final class DeclarationNode extends DomNode
        implements Marker {
    public DeclarationNode(DocumentTypeImpl doctype) {
        super(doctype);
    }
}
