package com.drarorel.tika.asp.words;

final class PageKeyword extends PropertyDescriptor {
    PageKeyword() {
        super("page", false, ItemSink.AUTO);
    }

    /**
     * Accepts only type 0 values, except the inherit keyword.
     */
    @Override
    protected final boolean isValidValue(ItemSink value) {
        if (value.getValueType() == 0 && !value.valueEquals(ItemSink.INHERIT)) {
            return true;
        }

        return false;
    }
}
