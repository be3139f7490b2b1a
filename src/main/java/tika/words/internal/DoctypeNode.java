/*
 * Marker node wrapping a DOM DocumentType whose local name is always reported as DOCTYPE.
 */
package tika.words.internal;

import org.w3c.dom.DocumentType;

final class DoctypeNode extends DomNode implements Marker {
    public DoctypeNode(DocumentType type) {
        super(type);
    }

    @Override
    public final String getLocalName() {
        return "DOCTYPE";
    }
}
