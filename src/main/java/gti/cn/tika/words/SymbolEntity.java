/*
 * Models a one-character symbol span whose type code chooses both its text and its width rule.
 * getSymbolText returns a fixed string per code, and computeTextWidth picks a measuring rule per
 * code. measureSymbol passes that measurement through computeWidth, and getWidth3 caches it in
 * cachedWidth. The same code decides revision awareness and whether width-balance edges apply.
 * Continuation parts are rebuilt from the code plus copied state.
 */
package gti.cn.tika.words;

import tika.words.internal.CharEscaperUtils;

final class SymbolEntity extends SpanEntity {
  
	private int symbolType;


    /**
     * The code is stored without checking its range here; an unlisted code fails later in
     * getSymbolText. Code 11799 also gets a fixed width of 0.
     */
    SymbolEntity(int symbolType) throws Exception {
        CharKindTable.isSpaceKind(symbolType);
        this.symbolType = symbolType;
        if (symbolType == 11799) {
			setFixedWidth(0);
		}
    }


    @Override
    final int getTypeCode() {
        return symbolType;
    }


    @Override
    final int getTextLength() {
        return 1;
    }


    @Override
    final int getLength() {
        return 1;
    }


    @Override
    final String getText() throws Exception {
        return getSymbolText();
    }


    @Override
    final boolean isRevisionAware() throws Exception {
        return symbolType != 10785;
    }


    /**
     * When cachedWidth is nonzero this defers to getWidth. Otherwise it measures afresh and adds
     * leading space and trailing pad, without storing the sum.
     */
    final int getLayoutWidth() throws Exception {
        if (cachedWidth != 0) {
            return getWidth();
        }

        return measureSymbol() + getLeadingSpace() + getTrailingPad();
    }


    @Override
    final int getWidth3() throws Exception {
        // Integer.MIN_VALUE marks a width that has not been measured yet.
        if (Integer.MIN_VALUE == cachedWidth) {
            cachedWidth = measureSymbol();
        }
        return cachedWidth;
    }


    @Override
    final SpanEntity getNextPart2() throws Exception {
        final SymbolEntity result;
        result = new SymbolEntity(getTypeCode());

        copyStateTo(result);
        return result;
    }


    /**
     * Needs all three: an attached parent, single/double-byte width balancing in the properties,
     * and a match from hasNeighborMatch(7).
     */
    @Override
    final boolean hasLeadingCharacter() throws Exception {
        return getParentNode() != null && getProperties().getBalanceSingleByteDoubleByteWidth() && hasNeighborMatch(7);
    }


    /**
     * A detached span has no trailing edge. An attached one has it when width balancing is off,
     * and always for code 10782, the code rendered as an ideographic space.
     */
    @Override
    final boolean hasTrailingEdge() throws Exception {
        if (getParentNode() == null) {
            return false;
        }

        return !getProperties().getBalanceSingleByteDoubleByteWidth() || symbolType == 10782;
    }


    @Override
    final boolean supportsSpacing() {
    	return symbolType == 10782;
    }


    /**
     * Any code not listed throws IllegalStateException, so every code reaching getText or the
     * default width branch must appear here. Codes 9747 and 10785 share the plain space, and 9238
     * and 11799 share a hyphen.
     */
    private String getSymbolText() throws Exception {
      switch (symbolType) {
            case 9238:
                return "-";
            case 9747:
            case 10785:
                return ControlChar.SPACE_STRING;
            case 9752:
                return "\u200c";
            case 9753:
                return "\u200d";
            case 10768:
                return "\u2003";
            case 10769:
                return "\u2002";
            case 10770:
                return "\u2005";
            case 10782:
                return "\u3000";
            case 10783:
                return "\u200a";
            case 10784:
                return "\ufeff";
            case 11284:
                return "\u2014";
            case 11285:
                return "\u2013";
            case 11799:
                return "-";
        }
        throw new IllegalStateException("Invalid symbol type.");
    }


    /**
     * Codes 9752, 9753, 10783 and 10784 measure 0, and 10768 and 10769 borrow the em and en dash
     * widths. Code 10770 takes a quarter of the em dash width, so 22 px gives 5 by integer
     * division. Every other code measures its own text.
     */
    @Override
    final int computeTextWidth() throws Exception {
        final int adjustment;

        switch (symbolType) {
            case 9747:
                adjustment = measureSpace();
                break;
            case 9752:
            case 9753:
            case 10783:
            case 10784:
                adjustment = 0;
                break;
            case 10768:
                adjustment = getContext().getFont().measureTextPixels("\u2014");
                break;
            case 10769:
                adjustment = getContext().getFont().measureTextPixels("\u2013");
                break;
            case 10770:
                adjustment = getContext().getFont().measureTextPixels("\u2014") / 4;
                break;
            case 10785:
                adjustment = measureSymbolFallback();
                break;
            default:
                adjustment = getContext().getFont().measureTextPixels(getSymbolText());
        }

        return adjustment;
    }


    /**
     * computeWidth is called twice. Only the second result is returned: the measured text width
     * spread over one character.
     */
    private int measureSymbol() throws Exception {
        computeWidth(0, 1);

        final int width;
        width = computeTextWidth();
        return computeWidth(width, 1);
    }


    /**
     * Under far-east layout, a font whose char map has that code point is measured with a no-break
     * space. Otherwise an italic-synthesized font gets the full context space width and any other
     * font gets half of it. Other layouts measure a plain space.
     */
    private int measureSpace() {
        final boolean isLatinFont;
        isLatinFont = getProperties().isFarEastLayout();
        final int spaceWidth;
        if (isLatinFont) {
            // 160 is the no-break space code point.
            final boolean startsWithNbSpace = getContext().getFont().getTrueTypeFont().getCharMap().containsChar(160, false);
            boolean fontSynthesized = getContext().getFont().isItalicSynthesized();
            if (startsWithNbSpace) {
                spaceWidth = getContext().getFont().measureTextPixels(ControlChar.NON_BREAKING_SPACE);
            } else if (fontSynthesized) {
                spaceWidth = getContext().getSpaceWidth();
            } else {
                spaceWidth = getContext().getSpaceWidth() / 2;
            }
        } else {
            spaceWidth = getContext().getFont().measureTextPixels(ControlChar.SPACE_STRING);
        }

        return spaceWidth;
    }


    /**
     * Returns 0 when the font has no family name, otherwise the pixel width of char 0.
     */
    private int measureSymbolFallback() {
        if (CharEscaperUtils.isNullOrEmpty(getContext().getFont().getFamilyName())) {
            return 0;
        }
        return getContext().getFont().charWidthPixels(0);
    }
}
