/*
 * Describes the "display" property with false as its flag and inline as its initial value; a value
 * is accepted only if it matches one of sixteen fixed keywords, from inline and block through the
 * table types to none.
 */
package com.drarorel.tika.asp.words;

final class DisplayPropertyHandler extends PropertyDescriptor {

    DisplayPropertyHandler() {
        super("display",
            false,
            CssValue.INLINE); //yes, the spec says 'inline' is the 
                                //default value, *not* 'block'
    }

    @Override
    protected final boolean accepts(CssValue value) {
    	// A value matching none of these keywords is rejected, since this list is the whole set of
    	// values the handler knows.
    	return value.matchesAny(
            CssValue.INLINE,
            CssValue.BLOCK,
            CssValue.LIST_ITEM,
            CssValue.RUN_IN,
            CssValue.INLINE_BLOCK,
            CssValue.TABLE,
            CssValue.INLINE_TABLE,
            CssValue.TABLE_ROW_GROUP,
            CssValue.TABLE_HEADER_GROUP,
            CssValue.TABLE_FOOTER_GROUP,
            CssValue.TABLE_ROW,
            CssValue.TABLE_COLUMN_GROUP,
            CssValue.TABLE_COLUMN,
            CssValue.TABLE_CELL,
            CssValue.TABLE_CAPTION,
            CssValue.NONE);
    }

}
