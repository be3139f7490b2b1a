/*
 * Alternate FontStyler that, beyond the shared run properties, sets size, font names, a one-side
 * border, shading and text decoration. Paragraph runs are styled from the current style, counting
 * as paragraph text only when the current entry's element is a p tag. Decoration from the top
 * float entry is applied after that. Style declarations always count as paragraph style and set a
 * bidi run attribute when a family resolves. For style declarations, text-decoration none clears
 * decorations only when the type is 2.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;

final class ParagraphFontStyler extends FontStyler
{
    private FontResolver fontNameSource;
    
    ParagraphFontStyler(final FontResolver fontNameSource) {
        this.fontNameSource = fontNameSource;
    }
    
    @Override
    protected final void applyParagraphExtras(final Font font, final LayoutContext que) throws Exception {
        final CssContext styleContext;
        // A null css context counts as outside a paragraph, which makes applyFontName set the
        // far-east name.
        final boolean insideParagraph = (styleContext = que.getCurrentEntry().cssContext) != null && "p".equals(styleContext.element.getTagName());
        this.applyFontStyle(font, que.getCurrentStyle(), insideParagraph, false, true);
        this.applyDecoration(font, que.peekFloat());
    }
    
    @Override
    protected final void applyStyleExtras(final Font font, final int type, final CssDeclarations declarations) throws Exception {
        applyFontStyle(font, declarations, true, true, type == 2);
    }
    
    private void applyFontStyle(final Font font, final CssDeclarations declarations, final boolean isParagraphStyle, final boolean useDefaultFont, final boolean applyDecoration) throws Exception {
        this.applyFontSize(font, declarations);
        this.applyFontName(font, declarations, isParagraphStyle, useDefaultFont);
        applyBorder(font, declarations);
        applyShading(font, declarations);
        applyTextDecoration(font, declarations, applyDecoration);
    }
    
    private static void applyTextDecoration(final Font font, final CssDeclarations styleHolder, final boolean strikeThrowEnabled) throws Exception {
        final Declaration declaration;
        if ((declaration = styleHolder.getDeclaration("text-decoration")) == null) {
            return;
        }
        final KeywordValueList decorationValues;
        if ((decorationValues = CollectionUtil.castOrNull(declaration.getValue(), KeywordValueList.class)) == null) {
            return;
        }
        // none clears strike-through, underline, double strike-through and text effect only when
        // enabled, and is otherwise ignored. Other lists only add line-through or underline and
        // never remove them.
        if (decorationValues.isNone()) {
            if (strikeThrowEnabled) {
                font.setStrikeThrough(false);
                font.setUnderline(0);
                font.setDoubleStrikeThrough(false);
                font.setTextEffect(0);
            }
        }
        else {
            if (decorationValues.contains(CssValue.LINE_THROUGH)) {
                font.setStrikeThrough(true);
            }
            if (decorationValues.contains(CssValue.UNDERLINE)) {
                font.setUnderline(1);
            }
        }
    }
    
    private static void applyDecoration(final Font font, final TextDecorationState decoration) throws Exception {
        // A state of 0 leaves the font alone; 2 turns the property on, and any other nonzero value
        // turns it off.
        if (decoration.getUnderline() != 0) {
            font.setUnderline((decoration.getUnderline() == 2) ? 1 : 0);
        }
        if (decoration.getStrikeThrough() != 0) {
            font.setStrikeThrough(decoration.getStrikeThrough() == 2);
        }
    }
    
    private static void applyFontSize(final Font font, final CssDeclarations styleHolder) throws Exception {
        final Declaration declaration;
        if ((declaration = styleHolder.getDeclaration("font-size")) == null) {
            return;
        }
        final double fontSize;
        if (MathUtil.isNaN(fontSize = CssValueUtils.singleFontSize(declaration.getValue()))) {
            return;
        }
        // Both size fields are set only when a font-size is declared and converts to a number.
        font.setSize(fontSize);
        font.setSizeBi(fontSize);
    }
    
    private void applyFontName(final Font font, final CssDeclarations styleHolder, final boolean isParagraph, final boolean addBidi) throws Exception {
        // Outside paragraphs, the far-east name is forced to the default font before the family is
        // considered.
        if (!isParagraph) {
            font.setNameFarEast("Times New Roman");
        }
        final String fontName;
        if (StringUtil.hasChars(fontName = styleHolder.getFontFamily(this.fontNameSource))) {
            font.setNameAscii(fontName);
            font.setNameOther(fontName);
            // Requires that a family was found. addBidi is true for style declarations and false
            // for paragraph runs.
            if (addBidi) {
                font.getRunAttributes().setRunAttr(400, 3);
            }
        }
    }
    
    private static void applyBorder(final Font font, final CssDeclarations styleHolder) throws Exception {
        BorderProps border;
        // The border is built from side index 3 of the declarations. A default result leaves the
        // font border untouched.
        if ((border = BorderProps.fromSideIndex(styleHolder, 3)).isDefault()) {
            return;
        }
        border.applyTo(font.getBorder());
    }
    
    private static void applyShading(final Font font, final CssDeclarations styleHolder) throws Exception {
        final BackgroundColorHelper shading = new BackgroundColorHelper(styleHolder);
        shading.applyTo(font.getShading());
    }
}
