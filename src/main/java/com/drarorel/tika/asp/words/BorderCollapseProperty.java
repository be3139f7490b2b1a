package com.drarorel.tika.asp.words;

final class BorderCollapseProperty
        extends PropertyDescriptor {

    BorderCollapseProperty() {
        // Inherited, and defaults to separate. Only collapse or separate are accepted.
        super("border-collapse", true, ItemSink.SEPARATE);
    }

    @Override
    protected final boolean accepts(ItemSink item) {
        return item.matchesSingle(ItemSink.COLLAPSE)
                || item.matchesSingle(ItemSink.SEPARATE);
    }
}
