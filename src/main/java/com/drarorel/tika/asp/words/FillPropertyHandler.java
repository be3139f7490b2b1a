/*
 * Describes "fill" with black as its initial ColorValue and true as its flag; it accepts values
 * with type code 2, 0 or 6, plus the none and currentColor keywords.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class FillPropertyHandler extends PropertyDescriptor {

    FillPropertyHandler() {
        super("fill", true, new ColorValue(Color2.BLACK));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return 
            value.getValueType() == 2 ||
            value.getValueType() == 0 ||
            value.getValueType() == 6 || 
            value.matches(CssValue.NONE) ||
            value.matches(CssValue.CURRENT_COLOR);
    }
    
}
