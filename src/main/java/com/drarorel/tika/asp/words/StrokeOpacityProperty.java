/*
 * Passes the name, the inherited flag (true) and the default of 1 to PropertyDescriptor; accepts
 * rejects every value type except 3.
 */
package com.drarorel.tika.asp.words;

/**
 * The SVG stroke-opacity: accepts only type 3 (number) values. Inherited; defaults to 1, fully
 * opaque.
 */
final class StrokeOpacityProperty extends PropertyDescriptor {

    StrokeOpacityProperty() {
        super("stroke-opacity", true,
            CssValueReader.fromDouble(1));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.getValueType() == 3;
    }
}
