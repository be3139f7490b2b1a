/*
 * Descriptor for min-width with a zero default; a value passes if it is type 5 or an allowed
 * length and is not negative.
 */
package com.drarorel.tika.asp.words;

final class MinWidthProperty extends PropertyDescriptor {
    private boolean percentAllowed;

    MinWidthProperty(boolean allowPercent) {
        super("min-width", false, CssValue.ZERO);
        this.percentAllowed = allowPercent;
    }

    @Override
    protected final boolean accepts(CssValue value) {
        boolean valid = value.getValueType() == 5 || value.isLength(this.percentAllowed);
        return valid && value.getNumericValue() >= 0;
    }
}
