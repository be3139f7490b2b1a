/*
 * Describes background-image, which defaults to none and accepts either none or a value of type 6.
 */
package com.drarorel.tika.asp.words;

final class BackgroundImageProperty extends PropertyDescriptor {
    BackgroundImageProperty() {
        super("background-image", false, CssValue.NONE);
    }

    @Override
    protected final boolean accepts(CssValue nb) {
        if (nb.getValueType() == 6 || nb.matches(CssValue.NONE)) {
            return true;
        }
        return false;
    }
}
