package com.drarorel.tika.asp.words;

final class SansSerifFontStyler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder mutator) {
    }

    @Override
    protected final void renderExtra(StyledElement element, PropertyMapBuilder mutator) {
        // applyRule does nothing; the extra-properties hook sets the generic sans-serif family.
        mutator.replace(new StyleProperty("font-family", new FontValueList(new StringValue("sans-serif"))));
    }
}
