/*
 * Maps the element's node kind onto small layout kind codes, reports selectability from the
 * element's deferred flag, and passes itself to the visitor's comment visit.
 */
package com.drarorel.tika.asp.words;

final class ObjectTypeRun extends LayoutTextRun {
    ObjectTypeRun(DocumentPart runElement) throws Exception {
        super(runElement);
    }

    // Maps the element's type code to a layout kind.
    final int getLayoutKind() throws Exception {
        int type = this.getElement().getNodeKind();

        // Kind 21857 is treated as 21537 when the owner's parent needs no finalize, so it maps to
        // 3 rather than 5.
        if (type == 21857 && !this.source.getOwner().getParentNode().needsFinalize())
            type = 21537;

        switch (type) {
            case 10528:
            case 21788:
                return 1;
            case 21513:
            case 21514:
                return 0;
            case 21536:
            case 21537:
                return 3;
            case 21577:
            case 21586:
            case 21595:
                return 4;
            case 21639:
                return 10;
            case 21779:
                return 2;
            case 21857:
                return 5;
            case 21858:
                return 6;
            case 21859:
                return 8;
            case 21860:
                return 7;
            case 21861:
                return 9;
            // Unlisted kinds fall back to 3, the same result as 21536 and 21537.
            default:
                return 3;
        }
    }

    final boolean isSelectable() {
        // The element must be a BreakMarker or the cast fails.
        return ((BreakMarker) this.getElement()).isDeferred();
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        DocumentNode node = (DocumentNode) this.source;
        // A kind 21577 node on its container's last line is skipped, and the visitor gets no call.
        if (21577 == node.getNodeKind() &&
                ((LineNode) node.getContainer()).isLast()) {
            return;
        }
        visitor.visitComment(this);
    }
}
