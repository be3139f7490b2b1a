package com.drarorel.tika.asp.words;

/**
 * Defaults to REPEAT. Only REPEAT, REPEAT_X, REPEAT_Y and NO_REPEAT pass accepts; any other term
 * is rejected.
 */
final class BackgroundRepeatProperty extends PropertyDescriptor {
    BackgroundRepeatProperty() {
        super("background-repeat", false, ItemSink.REPEAT);
    }

    @Override
    protected final boolean accepts(ItemSink nb) {
        if (nb.sameAs(ItemSink.REPEAT) || nb.sameAs(ItemSink.REPEAT_X) || nb.sameAs(ItemSink.REPEAT_Y) || nb.sameAs(ItemSink.NO_REPEAT)) {
            return true;
        }
        return false;
    }
}
