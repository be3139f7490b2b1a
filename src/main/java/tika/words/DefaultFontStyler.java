/*
 * Fills a Font with size, font family and decoration on top of the shared run properties that
 * FontStyler applies. For paragraph runs it can first reset the size to 12 points. It then reads
 * size and family from the layout context's current style and decoration from the context's top
 * float entry. For style declarations it reads only size and family. A family given as
 * -aw-font-family takes precedence over the one resolved through the FontResolver.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;

final class DefaultFontStyler extends FontStyler
{
    private boolean useDefaultSize;
    private FontResolver fontNameSource;
    
    DefaultFontStyler(final boolean useDefaultSize, final FontResolver fontNameSource) {
        this.useDefaultSize = useDefaultSize;
        this.fontNameSource = fontNameSource;
    }
    
    @Override
    protected final void applyParagraphExtras(final Font font, final LayoutContext que) throws Exception {
        // Both size fields are reset to 12 so the run starts from a known value. applyFontSize
        // runs next and may override them.
        if (this.useDefaultSize) {
            font.setSize(12.0);
            font.setSizeBi(12.0);
        }
        this.applyFontSize(font, que.getCurrentStyle());
        this.applyFontFamily(font, que.getCurrentStyle());
        applyDecoration(font, que.peekFloat());
    }
    
    @Override
    protected final void applyStyleExtras(final Font font, final int type, final CssDeclarations declarations) throws Exception {
        this.applyFontSize(font, declarations);
        this.applyFontFamily(font, declarations);
    }
    
    private void applyFontSize(final Font font, final CssDeclarations styleCollection) throws Exception {
        boolean update = false;
        Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("font-size")) != null) {
            update = true;
        }
        double size;
        // Without a font-size declaration the size starts at 12, but it is written only if the
        // vertical-align scaling below sets update. For example, no font-size with vertical-align
        // super gives 12 * 1.5 = 18.
        if (MathUtil.isNaN(size = ((declaration != null) ? CssValueUtils.singleFontSize(declaration.getValue()) : 12.0))) {
            return;
        }
        // Superscript and subscript text is enlarged
        if (this.useDefaultSize && (declaration = styleCollection.getDeclaration("vertical-align")) != null && (declaration.getValue().matches(CssValue.SUPER) || declaration.getValue().matches(CssValue.SUB))) {
            size *= 1.5;
            update = true;
        }
        if (update) {
            font.setSize(size);
            font.setSizeBi(size);
        }
    }
    
    private void applyFontFamily(final Font font, final CssDeclarations styleCollection) throws Exception {
        String fontName;
        // The resolver-based font-family is consulted only when -aw-font-family yields no
        // characters.
        if (StringUtil.hasChars(fontName = styleCollection.getText("-aw-font-family"))) {
            font.setName(fontName);
            return;
        }
        if (StringUtil.hasChars(fontName = styleCollection.getFontFamily(this.fontNameSource))) {
            font.setName(fontName);
        }
    }
    
    private static void applyDecoration(final Font font, final TextDecorationState decoration) throws Exception {
        // Only a state of 2 sets strike-through or underline. Any other value leaves the font as
        // it is, so decoration is never cleared here.
        if (decoration.getStrikeThrough() == 2) {
            font.setStrikeThrough(true);
        }
        if (decoration.getUnderline() == 2) {
            font.setUnderline(1);
            if (decoration.getUnderlineColor() != null) {
                font.setUnderlineColorValue(decoration.getUnderlineColor());
            }
        }
    }
}
