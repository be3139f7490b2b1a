/*
 * Describes the box-sizing property: it passes CONTENT_BOX to the descriptor and accepts only
 * content-box, padding-box or border-box values.
 */
package com.drarorel.tika.asp.words;

final class BoxSizingRule extends PropertyDescriptor
{
    BoxSizingRule()
    {
        super( "box-sizing", true, CssValue.CONTENT_BOX );
    }
    
    @Override
    protected final boolean accepts( CssValue value )
    {
        return value.matches( CssValue.CONTENT_BOX )
                || value.matches( CssValue.PADDING_BOX )
                || value.matches( CssValue.BORDER_BOX );
    }
}
