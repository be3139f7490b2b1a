/*
 * Defines stroke-miterlimit with default 4. Only type 3 terms of at least 1 are accepted, so 0.5
 * is rejected.
 */
package com.drarorel.tika.asp.words;

final class StrokeMiterLimitProperty extends PropertyDescriptor {
    StrokeMiterLimitProperty() {
        super("stroke-miterlimit", true, new CssNumberValue(4.0));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.getValueType() == 3 && value.getNumericValue() >= 1.0D;
    }
}
