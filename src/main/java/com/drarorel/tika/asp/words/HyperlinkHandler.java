/*
 * Collects a hyperlink's address and anchor text while its group is read, then stores both on the
 * shape as its link target when the group closes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil;

final class HyperlinkHandler extends ElementHandler {

    private ShapeBase shape;

    private String linkAddress;
    private String linkAnchor;

    HyperlinkHandler(RtfReaderState parentState, ShapeBase shape) {
        super(parentState);
        this.shape = shape;
    }

    @Override
    final void endElement() {
        // Only the end of a key of type 95 writes the link, combining anchor and address in that
        // argument order; either may still be null if its value never arrived.
        if (getCurrentKey().getType() == 95) {
            shape.setHRef(StringUtil.combineAddress(linkAnchor, linkAddress));
        }
    }

    @Override
    final void handleValue(RtfToken token) {
        // Values under keys 96 and 97 overwrite the stored address and anchor, so the last value
        // read for each wins.
        switch (getCurrentKey().getType()) {
            case 96:
                linkAddress = token.getText();
                break;

            case 97:
                linkAnchor = token.getText();
                break;

            default:
                break;
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) {
        // Returning this for keys 96 to 98 keeps nested groups feeding the same fields; any other
        // key gets no handler.
        switch (key.getType()) {
            case 96:
            case 97:
            case 98:
                return this;

            default:
                return null;
        }
    }
}
