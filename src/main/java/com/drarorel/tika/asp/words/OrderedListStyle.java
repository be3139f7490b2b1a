/*
 * Turns an ordered-list element into CSS properties: display block, a decimal list-style-type, and
 * a start padding of 36 with unit code 4. The element's type attribute can then add a second
 * list-style-type. The values "1", "a", "A", "i" and "I" map to decimal, lower-alpha, upper-alpha,
 * lower-roman and upper-roman.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class OrderedListStyle extends PresentationalRule
{
    @Override
    protected final void applyRule ( StyledElement element, PropertyMapBuilder builder )
    {
        builder.add ( new StyleProperty ( "display", CssValue.BLOCK ) );
        builder.add ( new StyleProperty ( "list-style-type", CssValue.DECIMAL ) );
        builder.add ( new StyleProperty ( "-aw-padding-start", new CssLength ( 36.0d, 4 ) ) );

        // A missing or unmatched type falls to no case, so only the decimal entry added above is
        // present.
        switch ( OrderedListStyle.typeLookup.indexOf ( element.getAttributeValue("type", null) ) )
        {
            case 0:
                builder.add ( new StyleProperty ( "list-style-type", CssValue.DECIMAL ) );
                return;

            case 1:
                builder.add ( new StyleProperty ( "list-style-type", CssValue.LOWER_ALPHA ) );
                return;

            case 2:
                builder.add ( new StyleProperty ( "list-style-type", CssValue.UPPER_ALPHA ) );
                return;

            case 3:
                builder.add ( new StyleProperty ( "list-style-type", CssValue.LOWER_ROMAN ) );
                return;

            case 4:
                builder.add ( new StyleProperty ( "list-style-type", CssValue.UPPER_ROMAN ) );
                return;
        }
    }

    private static final KeywordTable typeLookup = new KeywordTable (
            "1", "a", "A", "i", "I"
    );
}
