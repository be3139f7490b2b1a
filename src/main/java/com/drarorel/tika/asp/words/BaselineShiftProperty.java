/*
 * Describes baseline-shift, which defaults to baseline and accepts values of type 3, 4 or 5 or the
 * keywords sub and super.
 */
package com.drarorel.tika.asp.words;

final class BaselineShiftProperty extends PropertyDescriptor {
    BaselineShiftProperty() {
        super("baseline-shift", false, CssValue.BASELINE);
    }

    @Override
    protected final boolean accepts(CssValue nb) {
        if (nb.getValueType() == 3 || nb.getValueType() == 4 || nb.getValueType() == 5 || nb.matches(CssValue.SUB) || nb.matches(CssValue.SUPER)) {
            return true;
        }
        return false;
    }
}
