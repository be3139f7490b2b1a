/*
 * Descriptor for orphans with an initial number of 2, accepting only values whose type is 3.
 */
package com.drarorel.tika.asp.words;

final class OrphansProperty extends PropertyDescriptor {
    OrphansProperty() {
        super("orphans", true, new CssNumberValue(2));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        if (value.getValueType() == 3) {
            return true;
        }

        return false;
    }
}
