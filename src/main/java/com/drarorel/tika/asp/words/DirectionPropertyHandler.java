/*
 * Describes the "direction" property with LTR as its initial value and true as its flag; ltr and
 * rtl are the only values accepted.
 */
package com.drarorel.tika.asp.words;

final class DirectionPropertyHandler extends PropertyDescriptor {

    DirectionPropertyHandler() {
        super("direction", true, CssValue.LTR);
    }
    
    
    @Override
    protected final boolean accepts(CssValue value) {
        return 
            value.matches(CssValue.LTR) ||
            value.matches(CssValue.RTL);
    }

}
