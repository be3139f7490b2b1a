/*
 * Turns a style's CSS declarations into Font settings along two paths. applyParagraphFont reads
 * everything from a LayoutStack, while applyRunFont reads one PropertySet for a given font slot.
 * Both run the same character, border, vertical-position and shading steps, then call the subclass
 * hook, so a subclass's values overwrite what the shared steps set. Each step returns early when
 * its declaration is absent, which leaves the Font's existing value in place. Most steps look only
 * at the first term of the declaration's value.
 */
package com.drarorel.tika.asp.words;

/**
 * Abstract base that translates matched CSS properties (font-size, color, bold, etc.)
 *  into concrete Font object property assignments.
 */
abstract class FontPropertyApplier {
    /**
     * The paragraph path takes its border from the stack's box, its vertical position from the
     * pending state and its shading from the right-hand counter value. It is the only path that
     * sets the three locale ids.
     */
    final void applyParagraphFont(Font font, LayoutStack stack) throws Exception {
        FontPropertyApplier.applyCharacterProperties(font, stack.getCurrentStyle());
        FontPropertyApplier.applyBorder(font, stack.peekBox());
        FontPropertyApplier.applyVerticalPosition(font, stack.getPendingState());
        FontPropertyApplier.applyShading(font, new ShadingApplier(stack.getCounters().getRight()));
        font.setLocaleId(stack.getLocaleId());
        font.setLocaleIdBi(stack.getLocaleIdBi());
        font.setLocaleIdFarEast(stack.getLocaleIdFarEast());
        this.applyParagraphExtras(font, stack);
    }

    /**
     * fontSlot is not used by the shared steps; it is only handed through to applyRunExtras.
     */
    final void applyRunFont(Font font, int fontSlot, PropertySet style) throws Exception {
        FontPropertyApplier.applyCharacterProperties(font, style);
        FontPropertyApplier.applyBorder(font, BorderPart.resolveShared(style));
        FontPropertyApplier.applyVerticalPosition(font, new VerticalAlignHolder(style));
        FontPropertyApplier.applyShading(font, new ShadingApplier(style));
        this.applyRunExtras(font, fontSlot, style);
    }

    protected abstract void applyParagraphExtras(Font font, LayoutStack stack) throws Exception;

    protected abstract void applyRunExtras(Font font, int fontSlot, PropertySet style) throws Exception;

    /**
     * applyHidden and applyHiddenForVerticalAlign can only set hidden to true. A hidden display or
     * a none/hidden vertical-align therefore hides the text, and neither step ever unhides it.
     */
    private static void applyCharacterProperties(Font font, PropertySet style) throws Exception {
        FontPropertyApplier.applyColor(font, style);
        FontPropertyApplier.applyHidden(font, style);
        FontPropertyApplier.applyItalic(font, style);
        FontPropertyApplier.applySmallCaps(font, style);
        FontPropertyApplier.applyBold(font, style);
        FontPropertyApplier.applySpacing(font, style);
        FontPropertyApplier.applyAllCaps(font, style);
        FontPropertyApplier.applyHiddenForVerticalAlign(font, style);
    }

    private static void applySpacing(Font font, PropertySet style) throws Exception {
        CssDeclaration letterSpacing;
        if ((letterSpacing = style.get("letter-spacing")) == null) {
            return;
        }
        letterSpacing.getValue().getCount();
        double spacingValue;
        CssValue termValue;
        // The keyword normal maps to spacing 0. Any other first term is resolved as a size, and an
        // undefined result leaves spacing unchanged.
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(spacingValue = (termValue = letterSpacing.getValue().getFirstTerm()).matches(CssValue.NORMAL) ? 0.0 : StyleValueHelper.resolveSize(termValue))) {
            font.setSpacing(spacingValue);
        }
    }

    private static void applyBorder(Font font, BorderPart border) throws Exception {
        if (border.isAbsent()) {
            return;
        }
        border.applyToBorder(font.getBorder());
    }

    private static void applyColor(Font font, PropertySet style) throws Exception {
        CssDeclaration color;
        if ((color = style.get("color")) == null) {
            return;
        }
        color.getValue().getCount();
        CssValue term;
        // Only a term whose value type is 2 is cast to ColorValue and copied. Color terms of any
        // other type are ignored.
        if ((term = color.getValue().getFirstTerm()).getValueType() == 2) {
            font.setColorValue(((ColorValue)term).getColor());
        }
    }

    private static void applyHidden(Font font, PropertySet style) throws Exception {
        CssDeclaration display;
        if ((display = style.get("display")) == null) {
            return;
        }
        display.getValue().getCount();
        CssValue term;
        if ((term = display.getValue().getFirstTerm()).matches(CssValue.HIDDEN)) {
            font.setHidden(true);
        }
    }

    private static void applySmallCaps(Font font, PropertySet style) throws Exception {
        CssDeclaration fontVariant;
        if ((fontVariant = style.get("font-variant")) == null) {
            return;
        }
        fontVariant.getValue().getCount();
        // Unlike hidden, this writes false for any other first term, so an explicit font-variant
        // clears small caps set earlier.
        font.setSmallCaps(fontVariant.getValue().getFirstTerm().matches(CssValue.SMALL_CAPS));
    }

    private static void applyItalic(Font font, PropertySet style) throws Exception {
        CssDeclaration fontStyle;
        if ((fontStyle = style.get("font-style")) == null) {
            return;
        }
        fontStyle.getValue().getCount();
        font.setItalic(fontStyle.getValue().getFirstTerm().matches(CssValue.ITALIC));
        // The complex-script italic copies the value just set, so the two always agree after this
        // step.
        font.setItalicBi(font.getItalic());
    }

    private static void applyBold(Font font, PropertySet style) throws Exception {
        CssDeclaration fontWeight;
        if ((fontWeight = style.get("font-weight")) == null) {
            return;
        }
        fontWeight.getValue().getCount();
        CssValue weightValue;
        boolean isBold;
        switch ((weightValue = fontWeight.getValue().getFirstTerm()).getValueType()) {
            case 0: {
                // For keyword terms, bold and bolder give true, and every other keyword, such as
                // normal or lighter, gives false.
                isBold = weightValue.matches(CssValue.BOLD) || weightValue.matches(CssValue.BOLDER);
                break;
            }
            case 3: {
                // Numeric terms use a 600 threshold: 700 is bold, while 400 or 500 is not. Terms
                // of any other type return before touching the Font.
                isBold = weightValue.getNumericValue() >= 600.0;
                break;
            }
            default: {
                return;
            }
        }
        font.setBold(isBold);
        font.setBoldBi(isBold);
    }

    private static void applyAllCaps(Font font, PropertySet style) throws Exception {
        CssDeclaration textTransform;
        if ((textTransform = style.get("text-transform")) == null) {
            return;
        }
        textTransform.getValue().getCount();
        // Like small caps, any first term other than the all-caps keyword writes false.
        font.setAllCaps(textTransform.getValue().getFirstTerm().matches(CssValue.ALL_CAPS));
    }

    private static void applyVerticalPosition(Font font, VerticalAlignHolder verticalAlign) throws Exception {
        double d;
        // A holder with no source leaves both alignment and position as they were.
        if (verticalAlign.getSource() == null) {
            return;
        }
        verticalAlign.getSource().getCount();
        CssValue term;
        switch ((term = verticalAlign.getSource().getFirstTerm()).getValueType()) {
            case 0: {
                // Font keeps 1 for superscript and 2 for subscript (getSuperscript, getSubscript).
                if (term.matches(CssValue.SUPER)) {
                    font.setVerticalAlignment(1);
                    break;
                }
                if (term.matches(CssValue.SUB)) {
                    font.setVerticalAlignment(2);
                    break;
                }
                // Keywords other than super, sub and baseline fall through without a change.
                if (term.matches(CssValue.BASELINE)) {
                    font.setVerticalAlignment(0);
                    break;
                }
                break;
            }
            default: {
                // Non-keyword terms are resolved as a size and stored as the position offset
                // rather than as an alignment. An undefined size is skipped.
                if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(d = StyleValueHelper.resolveSize(term))) break;
                font.setPosition(d);
            }
        }
    }

    private static void applyHiddenForVerticalAlign(Font font, PropertySet style) throws Exception {
        CssDeclaration verticalAlign;
        if ((verticalAlign = style.get("vertical-align")) == null) {
            return;
        }
        verticalAlign.getValue().getCount();
        CssValue term;
        // none or hidden as a vertical-align keyword hides the text rather than moving it.
        if ((term = verticalAlign.getValue().getFirstTerm()).matches(CssValue.NONE) || term.matches(CssValue.HIDDEN)) {
            font.setHidden(true);
        }
    }

    private static void applyShading(Font font, ShadingApplier shading) throws Exception {
        // Shading is always applied; whether anything changes is decided by ShadingApplier.
        shading.apply(font.getShading());
    }
}
