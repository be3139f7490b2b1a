package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class ColorRule extends PropertyDescriptor
{
    ColorRule()
    {
        super("color", true, CssValueReader.fromColor(Color2.EMPTY));
    }
    //region PropertyDescriptor Overrides

    @Override
    protected final boolean accepts(CssValue value)
    {
        // Only values of type 2 pass, which is the type ColorValue uses.
        return value.getValueType() == 2;
    }

    //endregion

    /**
     * The presentational rule that gives an element black text on a white background.
     */
    static final class Presentational extends PresentationalRule {
        @Override
        protected final void applyRule(StyledElement element,
                PropertyMapBuilder propMap) {
            // replace() sets both colours even where the element already had its own.
            propMap.replace(new StyleProperty("background-color", new ColorValue(Color2.WHITE)));
            propMap.replace(new StyleProperty("color", new ColorValue(Color2.BLACK)));
        }
    }
}
