/*
 * Describes caption-side: it passes TOP to the descriptor and accepts a value only when it matches
 * top or bottom.
 */
package com.drarorel.tika.asp.words;

final class CaptionSideRule extends PropertyDescriptor
{
    CaptionSideRule()
    {
        super( "caption-side", true, CssValue.TOP );
    }
    
    @Override
    protected final boolean accepts( CssValue value )
    {
        return value.matches( CssValue.TOP )
                || value.matches( CssValue.BOTTOM );
    }
}
