/*
 * Describes "fill-opacity" with true as its flag and the value 1 from CssValueReader.fromDouble as
 * its default; it accepts only values whose type code is 3.
 */
package com.drarorel.tika.asp.words;

final class FillOpacityPropertyHandler extends PropertyDescriptor {

    FillOpacityPropertyHandler() {
        super("fill-opacity", true, 
            CssValueReader.fromDouble(1));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.getValueType() == 3;
    }

    
}
