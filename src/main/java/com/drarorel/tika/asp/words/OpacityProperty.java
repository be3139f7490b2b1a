/*
 * Descriptor for opacity with an initial number of 1; only values of type 3 are accepted.
 */
package com.drarorel.tika.asp.words;

final class OpacityProperty extends PropertyDescriptor {
    OpacityProperty() {
        super("opacity", true, new CssNumberValue(1));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        if (value.getValueType() == 3) {
            return true;
        }

        return false;
    }
}
