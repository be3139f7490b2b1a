package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class ColorRule extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement element,
            PropertyMapBuilder propMap) {
        // replace() sets both colours even where the element already had its own.
        propMap.replace(new StyleProperty("background-color", new ColorValue(Color2.WHITE)));
        propMap.replace(new StyleProperty("color", new ColorValue(Color2.BLACK)));
    }
}
