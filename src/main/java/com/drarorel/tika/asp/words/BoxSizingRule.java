package com.drarorel.tika.asp.words;

final class BoxSizingRule extends PropertyDescriptor
{
    BoxSizingRule()
    {
        super( "box-sizing", true, CssValue.BOX_SIZING_INITIAL );
    }
    
    /**
     * Only content-box, padding-box and border-box match; any other keyword is rejected.
     */
    @Override
    protected final boolean matches( CssValue value )
    {
        return value.isEqual( CssValue.CONTENT_BOX )
                || value.isEqual( CssValue.PADDING_BOX )
                || value.isEqual( CssValue.BORDER_BOX );
    }
}
