package com.drarorel.tika.asp.words;

final class PageBreakAfterProperty extends PropertyDescriptor {
    PageBreakAfterProperty() {
        super("page-break-after", false, ItemSink.AUTO);
    }

    @Override
    protected final boolean isValidValue(ItemSink value) {
        // Accepts auto, always, avoid, left and right; anything else fails validation.
        if (!value.valueEquals(ItemSink.AUTO) && !value.valueEquals(ItemSink.ALWAYS) && !value.valueEquals(ItemSink.AVOID) && !value.valueEquals(ItemSink.LEFT) && !value.valueEquals(ItemSink.RIGHT)) {
            return false;
        }

        return true;
    }
}
