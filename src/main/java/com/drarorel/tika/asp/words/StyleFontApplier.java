/*
 * Supplies the extras for both FontPropertyApplier paths from a style: size, ascii and other font
 * names, border, shading and text-decoration. On the paragraph path it also sets underline and
 * strike-through from the stack's float decoration. The two paths differ only in three flags
 * passed to applyFontStyles. These say whether the text counts as inside a paragraph, whether a
 * run attribute is set when a family resolves, and whether text-decoration none clears decoration.
 */
package com.drarorel.tika.asp.words;

/**
 * Applies font-related CSS properties from a PropertySet onto a Font object,
 *  including size, names, bold/italic, color, border, shading, and text decoration.
 */
final class StyleFontApplier extends FontPropertyApplier {
    StyleFontApplier(FontResolver fontFactory) {
        this.fontFactory = fontFactory;
    }

    @Override
    protected final void applyParagraphExtras(Font font, LayoutStack stack) throws Exception {
        LayoutBox listBox;
        // The text counts as inside a paragraph when the current entry's parent element reports
        // "p" from getLanguage. Otherwise the far-east name is forced.
        boolean inParagraph = (listBox = stack.getCurrentEntry().parent) != null && "p".equals(listBox.element.getLanguage());
        this.applyFontStyles(font, stack.getCurrentStyle(), inParagraph, false, true);
        StyleFontApplier.applyUnderlineAndStrike(font, stack.peekFloat());
    }

    @Override
    protected final void applyRunExtras(Font font, int n, PropertySet style) throws Exception {
        // Runs always count as inside a paragraph and set the run attribute. text-decoration none
        // clears decoration only for font slot 2.
        this.applyFontStyles(font, style, true, true, n == 2);
    }

    private void applyFontStyles(Font font, PropertySet style, boolean inParagraph, boolean setRunAttribute, boolean applyFlatSetting) throws Exception {
        StyleFontApplier.applyFontSize(font, style);
        this.applyFontNames(font, style, inParagraph, setRunAttribute);
        StyleFontApplier.applyParagraphBorder(font, style);
        StyleFontApplier.applyParagraphShading(font, style);
        StyleFontApplier.applyTextDecoration(font, style, applyFlatSetting);
    }

    private static void applyTextDecoration(Font font, PropertySet style, boolean applyFlatSetting) throws Exception {
        CssDeclaration textDecoration;
        if ((textDecoration = style.get("text-decoration")) == null) {
            return;
        }
        NoneValueList itemList;
        // Values that are not a NoneValueList are ignored.
        if ((itemList = com.drarorel.tika.asp.words.internal.NodeUtils.cast(textDecoration.getValue(), NoneValueList.class)) == null) {
            return;
        }
        if (itemList.isNoneValue()) {
            if (applyFlatSetting) {
                font.setStrikeThrough(false);
                font.setUnderline(0);
                font.setDoubleStrikeThrough(false);
                font.setTextEffect(0);
            }
            return;
        }
        // Listed decorations are only turned on here; those not listed keep their current value.
        if (itemList.contains(CssValue.LINE_THROUGH)) {
            font.setStrikeThrough(true);
        }
        if (itemList.contains(CssValue.UNDERLINE)) {
            font.setUnderline(1);
        }
    }

    private static void applyUnderlineAndStrike(Font font, TextDecorationState decoration) throws Exception {
        // 0 leaves the flag alone, 2 turns it on, and any other value turns it off.
        if (decoration.getUnderline() != 0) {
            font.setUnderline(decoration.getUnderline() == 2 ? 1 : 0);
        }
        if (decoration.getStrikethrough() != 0) {
            font.setStrikeThrough(decoration.getStrikethrough() == 2);
        }
    }

    private static void applyFontSize(Font font, PropertySet style) throws Exception {
        CssDeclaration fontSize;
        if ((fontSize = style.get("font-size")) == null) {
            return;
        }
        double singleSize;
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(singleSize = StyleValueHelper.getSingleSize(fontSize.getValue()))) {
            return;
        }
        font.setSize(singleSize);
        font.setSizeBi(singleSize);
    }

    private void applyFontNames(Font font, PropertySet style, boolean inParagraph, boolean setRunAttribute) throws Exception {
        String resolveFontFamily;
        if (!inParagraph) {
            // The far-east name is set before the family lookup and is not changed by it, so
            // outside paragraphs it stays Times New Roman.
            font.setNameFarEast("Times New Roman");
        }
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(resolveFontFamily = style.resolveFontFamily(this.fontFactory))) {
            font.setNameAscii(resolveFontFamily);
            font.setNameOther(resolveFontFamily);
            // Only the run path sets run attribute 400, and only when a family resolved.
            if (setRunAttribute) {
                font.getRunAttributes().setRunAttr(400, 3);
            }
        }
    }

    private static void applyParagraphBorder(Font font, PropertySet style) throws Exception {
        BorderPart border;
        // Only side 3 is parsed. An absent border leaves the Font's border as it was.
        if ((border = BorderPart.parseSide(style, 3)).isAbsent()) {
            return;
        }
        border.applyToBorder(font.getBorder());
    }

    private static void applyParagraphShading(Font font, PropertySet style) throws Exception {
        // This runs after the base class's shading step, so on the paragraph path the style's
        // shading values are written after those taken from the stack's counters.
        ShadingApplier shading;
        (shading = new ShadingApplier(style)).apply(font.getShading());
    }

    private FontResolver fontFactory;
}
