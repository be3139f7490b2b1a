/*
 * Fills in a Font's size and name on top of the shared CSS steps in FontPropertyApplier. On the
 * paragraph path it also turns on underline and strike-through from the stack's float decoration
 * state. With scaleScriptSize set, the paragraph size is first reset to 12, and superscript or
 * subscript text is enlarged by half.
 */
package com.drarorel.tika.asp.words;

/**
 * Applies font size and font name from CSS properties onto a Font object,
 *  optionally enlarging superscript and subscript text.
 */
final class DefaultFontApplier extends FontPropertyApplier {
    DefaultFontApplier(boolean scaleScriptSize, FontResolver fontFactory) {
        this.scaleScriptSize = scaleScriptSize;
        this.fontFactory = fontFactory;
    }

    @Override
    protected final void applyParagraphExtras(Font font, LayoutStack stack) throws Exception {
        // Resetting to 12 first means a paragraph with no font-size still ends at 12. It ends at
        // 18 when vertical-align is super or sub.
        if (this.scaleScriptSize) {
            font.setSize(12.0);
            font.setSizeBi(12.0);
        }
        this.applyFontSize(font, stack.getCurrentStyle());
        this.applyFontName(font, stack.getCurrentStyle());
        DefaultFontApplier.applyUnderlineAndStrike(font, stack.peekFloat());
    }

    @Override
    protected final void applyRunExtras(Font font, int n, PropertySet style) throws Exception {
        this.applyFontSize(font, style);
        this.applyFontName(font, style);
    }

    private void applyFontSize(Font font, PropertySet style) throws Exception {
        boolean hasSize = false;
        CssDeclaration segment2D = style.get("font-size");
        if (segment2D != null) {
            hasSize = true;
        }
        double singleSize;
        // Without a font-size, 12 is only a base for scaling. hasSize stays false, so nothing is
        // written unless the super/sub rule below applies. An undefined size skips everything,
        // including the scaling.
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(singleSize = segment2D != null ? StyleValueHelper.getSingleSize(segment2D.getValue()) : 12.0)) {
            return;
        }
        CssDeclaration segment2D2;
        // Example: font-size 10 with vertical-align super gives 10 × 1.5 = 15, which is written to
        // both the size and the complex-script size.
        if (this.scaleScriptSize && (segment2D2 = style.get("vertical-align")) != null && (segment2D2.getValue().matchesSingle(CssValue.SUPER) || segment2D2.getValue().matchesSingle(CssValue.SUB))) {
            singleSize *= 1.5;
            hasSize = true;
        }
        if (hasSize) {
            font.setSize(singleSize);
            font.setSizeBi(singleSize);
        }
    }

    private void applyFontName(Font font, PropertySet style) throws Exception {
        String text;
        // -aw-font-family takes precedence. The resolved font-family is only consulted when it is
        // empty.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text = style.getText("-aw-font-family"))) {
            font.setName(text);
            return;
        }
        String resolveFontFamily;
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(resolveFontFamily = style.resolveFontFamily(this.fontFactory))) {
            font.setName(resolveFontFamily);
        }
    }

    private static void applyUnderlineAndStrike(Font font, TextDecorationState decoration) throws Exception {
        // Only a value of 2 changes the font. These flags are turned on here, never off, and the
        // underline color is copied only when present.
        if (decoration.getStrikethrough() == 2) {
            font.setStrikeThrough(true);
        }
        if (decoration.getUnderline() == 2) {
            font.setUnderline(1);
            if (decoration.getColor() != null) {
                font.setUnderlineColorValue(decoration.getColor());
            }
        }
    }

    private boolean scaleScriptSize;
    private FontResolver fontFactory;
}
