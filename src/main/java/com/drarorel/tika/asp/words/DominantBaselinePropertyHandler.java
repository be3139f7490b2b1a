/*
 * Describes the "dominant-baseline" property with auto as its initial value and false as its flag;
 * a value is accepted only if it matches one of nine listed keywords.
 */
package com.drarorel.tika.asp.words;

final class DominantBaselinePropertyHandler  extends PropertyDescriptor {

    DominantBaselinePropertyHandler() {
        super("dominant-baseline", false, CssValue.AUTO);
    }

    @Override
    protected final boolean accepts(CssValue value) {
    	// The keywords are tested in turn with ||, so the first match ends the check.
    	return
            value.matches(CssValue.AUTO) ||
            value.matches(CssValue.MIDDLE) ||
            value.matches(CssValue.ALPHABETIC)||
            value.matches(CssValue.IDEOGRAPHIC)||
            value.matches(CssValue.HANGING)||
            value.matches(CssValue.MATHEMATICAL)||
            value.matches(CssValue.TEXT_TOP)||
            value.matches(CssValue.TEXT_BOTTOM)||
            value.matches(CssValue.CENTRAL);
    }

}
