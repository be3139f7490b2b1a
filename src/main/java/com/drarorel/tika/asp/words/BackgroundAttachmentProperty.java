package com.drarorel.tika.asp.words;

/**
 * Defaults to SCROLL. Only the SCROLL and FIXED keywords are accepted.
 */
final class BackgroundAttachmentProperty extends PropertyDescriptor {
    BackgroundAttachmentProperty() {
        super("background-attachment", false, ItemSink.SCROLL);
    }

    @Override
    protected final boolean accepts(ItemSink nb) {
        if (nb.sameAs(ItemSink.SCROLL) || nb.sameAs(ItemSink.FIXED)) {
            return true;
        }
        return false;
    }
}
