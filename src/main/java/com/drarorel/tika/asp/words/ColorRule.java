package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class ColorRule extends PropertyDescriptor
{
    ColorRule()
    {
        super("color", true, ValueParser2.fromColor(Color2.EMPTY));
    }
    //region PropertyDescriptor Overrides

    @Override
    protected final boolean validate(CssValue value)
    {
        // Only values of kind 2 pass, which is the kind ColorValue uses.
        return value.getKind() == 2;
    }

    //endregion
}
