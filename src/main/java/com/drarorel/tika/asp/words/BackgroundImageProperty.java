package com.drarorel.tika.asp.words;

/**
 * Defaults to NONE. It accepts term type 6 or the NONE keyword and nothing else.
 */
final class BackgroundImageProperty extends PropertyDescriptor {
    BackgroundImageProperty() {
        super("background-image", false, ItemSink.NONE);
    }

    @Override
    protected final boolean accepts(ItemSink nb) {
        if (nb.getTermType() == 6 || nb.sameAs(ItemSink.NONE)) {
            return true;
        }
        return false;
    }
}
