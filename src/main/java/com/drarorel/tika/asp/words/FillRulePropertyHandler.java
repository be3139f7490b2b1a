/*
 * Describes "fill-rule" with nonzero as its initial value and true as its flag; evenodd and
 * nonzero are the only values accepted.
 */
package com.drarorel.tika.asp.words;

final class FillRulePropertyHandler extends PropertyDescriptor {

    FillRulePropertyHandler() {
        super("fill-rule", true, CssValue.NONZERO);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return
            value.matches(CssValue.EVENODD) ||
            value.matches(CssValue.NONZERO);
    }
    
}
