/*
 * Base class that turns CSS declarations into Font run properties, with two entry points.
 * applyParagraph styles text in a layout context, and applyStyle styles a declaration set tied to
 * a style type. Both run the same run-property pass and shading, then call the subclass hook last,
 * so the hook can override anything the shared pass set. applyParagraph layers several declaration
 * sources and also copies the three locale ids from the context. applyStyle additionally applies
 * borders and vertical position.
 */
package tika.words;

import tika.words.internal.MathUtil;

abstract class FontStyler
{
    /**
     * Order matters: the current style, then the top block, then the image state each overwrite
     * the properties the previous source set. The subclass hook runs after the locale ids are
     * copied.
     */
    final void applyParagraph(final Font font, final LayoutContext que) throws Exception {
        applyRunProperties(font, que.getCurrentStyle());
        applyRunProperties(font, que.peekBlock());
        applyRunProperties(font, que.getImageState());
        // Shading here comes from the table state's declarations, not from the current style.
        applyShadingBox(font, new BackgroundColorHelper(que.getTableState().getDeclarations()));
        font.setLocaleId(que.getLocaleId());
        font.setLocaleIdBi(que.getLocaleIdBi());
        font.setLocaleIdFarEast(que.getLocaleIdFarEast());
        this.applyParagraphExtras(font, que);
    }
    
    final void applyStyle(final Font font, final int type, final CssDeclarations declarations) throws Exception {
        applyRunProperties(font, declarations);
        // Borders use the collapsed resolution of the declarations. A default result leaves the
        // font border untouched.
        applyBorderBox(font, BorderProps.resolveCollapsed(declarations));
        applyPosition(font, new VerticalAlignHolder(declarations));
        applyShadingBox(font, new BackgroundColorHelper(declarations));
        this.applyStyleExtras(font, type, declarations);
    }
    
    protected abstract void applyParagraphExtras(final Font font, final LayoutContext context) throws Exception;
    
    protected abstract void applyStyleExtras(final Font font, final int type, final CssDeclarations declarations) throws Exception;
    
    /**
     * Each helper returns without change when its property is not declared, so a declaration set
     * only affects the properties it actually declares.
     */
    private static void applyRunProperties(final Font font, final CssDeclarations styleCollection) throws Exception {
        applyColor(font, styleCollection);
        applyHidden(font, styleCollection);
        applyItalic(font, styleCollection);
        applySmallCaps(font, styleCollection);
        applyBold(font, styleCollection);
        applySpacing(font, styleCollection);
        applyAllCaps(font, styleCollection);
        applyVerticalHidden(font, styleCollection);
    }
    
    private static void applySpacing(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("letter-spacing")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        CssValue firstTerm;
        double fontSize;
        // The keyword normal maps to spacing 0. Any other first term is converted through
        // getFontSizePt, and a NaN result leaves the existing spacing unchanged.
        if (MathUtil.isNaN(fontSize = ((firstTerm = declaration.getValue().getFirstTerm()).matches(CssValue.NORMAL) ? 0.0 : CssValueUtils.getFontSizePt(firstTerm)))) {
            return;
        }
        font.setSpacing(fontSize);
    }
    
    private static void applyBorderBox(final Font font, final BorderProps border) throws Exception {
        if (border.isDefault()) {
            return;
        }
        border.applyTo(font.getBorder());
    }
    
    private static void applyColor(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("color")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        CssValue firstTerm;
        // Only a first term of type 2 is cast to ColorValue3. Any other term type keeps the
        // current color.
        if ((firstTerm = declaration.getValue().getFirstTerm()).getType() != 2) {
            return;
        }
        font.setColorValue(((ColorValue3)firstTerm).getColor());
    }
    
    private static void applyHidden(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("display")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        CssValue firstTerm;
        // display none hides the run, but other display values never clear hidden, so hiding set
        // by an earlier source persists.
        if ((firstTerm = declaration.getValue().getFirstTerm()).matches(CssValue.NONE)) {
            font.setHidden(true);
        }
    }
    
    private static void applySmallCaps(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("font-variant")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        final CssValue firstTerm = declaration.getValue().getFirstTerm();
        // Unlike hidden, this both sets and clears: any first term other than small-caps turns
        // small caps off.
        font.setSmallCaps(firstTerm.matches(CssValue.SMALL_CAPS));
    }
    
    private static void applyItalic(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("font-style")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        final CssValue firstTerm = declaration.getValue().getFirstTerm();
        font.setItalic(firstTerm.matches(CssValue.ITALIC));
        // The bidi italic copies the value just set so the two stay in step.
        font.setItalicBi(font.getItalic());
    }
    
    private static void applyBold(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("font-weight")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        CssValue firstTerm;
        boolean isBold;
        // For type 0 the term is matched against bold or bolder; anything else of that type means
        // not bold. For type 3 its number is compared with 600, so 700 is bold and 500 is not.
        // Other term types leave the weight untouched.
        switch ((firstTerm = declaration.getValue().getFirstTerm()).getType()) {
            case 0: {
                isBold = (firstTerm.matches(CssValue.BOLD) || firstTerm.matches(CssValue.BOLDER));
                break;
            }
            case 3: {
                final double value = firstTerm.getNumber();
                isBold = (value >= 600.0);
                break;
            }
            default: {
                return;
            }
        }
        font.setBold(isBold);
        font.setBoldBi(isBold);
    }
    
    private static void applyAllCaps(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("text-transform")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        final CssValue firstTerm = declaration.getValue().getFirstTerm();
        // Only uppercase enables all caps; any other first term turns it off.
        font.setAllCaps(firstTerm.matches(CssValue.UPPERCASE));
    }
    
    private static void applyPosition(final Font font, final VerticalAlignHolder verticalAlign) throws Exception {
        // Without a vertical-align value in the holder, both alignment and position stay as they
        // are.
        if (verticalAlign.getCell() == null) {
            return;
        }
        final int count = verticalAlign.getCell().getCount();
        final CssValue firstTerm;
        switch ((firstTerm = verticalAlign.getCell().getFirstTerm()).getType()) {
            // Matched terms map super to 2, sub to 1 and baseline to 0. An unmatched term of type
            // 0 changes nothing.
            case 0: {
                if (firstTerm.matches(CssValue.SUPER)) {
                    font.setVerticalAlignment(2);
                    break;
                }
                if (firstTerm.matches(CssValue.SUB)) {
                    font.setVerticalAlignment(1);
                    break;
                }
                if (firstTerm.matches(CssValue.BASELINE)) {
                    font.setVerticalAlignment(0);
                    break;
                }
                break;
            }
            default: {
                // Other term types are converted to points and stored with setPosition. A NaN
                // result means no conversion was possible, and nothing is written.
                final double position = CssValueUtils.getFontSizePt(firstTerm);
                if (MathUtil.isNaN(position)) {
                    break;
                }
                font.setPosition(position);
                break;
            }
        }
    }
    
    private static void applyVerticalHidden(final Font font, final CssDeclarations styleCollection) throws Exception {
        final Declaration declaration;
        if ((declaration = styleCollection.getDeclaration("vertical-align")) == null) {
            return;
        }
        final int count = declaration.getValue().getCount();
        CssValue firstTerm;
        // vertical-align hidden or collapse also hides the run. As in applyHidden, nothing here
        // ever unhides it.
        if ((firstTerm = declaration.getValue().getFirstTerm()).matches(CssValue.HIDDEN) || firstTerm.matches(CssValue.COLLAPSE)) {
            font.setHidden(true);
        }
    }
    
    private static void applyShadingBox(final Font font, final BackgroundColorHelper shading) throws Exception {
        // There is no default check here, unlike borders: the helper's applyTo is called on every
        // pass.
        shading.applyTo(font.getShading());
    }
}
