/*
 * Accepts a value only when its type code is 4 and its number is at least zero, so 0 passes and
 * -0.5 fails.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractNonNegativeProperty extends PropertyDescriptor {
    protected AbstractNonNegativeProperty(String name) {
        super(name, false, null);
    }

    @Override
    protected final boolean accepts(CssValue nb) {
        if (nb.getValueType() == 4 && nb.getNumericValue() >= 0.0d) {
            return true;
        }
        return false;
    }
}
