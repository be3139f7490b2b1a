/*
 * Models one special-character node chosen by an integer symbol type. getSymbolText maps each
 * known type to its string, measureTextWidth picks a width from the resolved font or from fixed
 * rules per type, and computeWidth passes that width through computeWidthFor. getMeasuredWidth
 * caches the result in cachedWidth, with Integer.MIN_VALUE marking a width that has not been
 * measured yet. Type 11799 starts with a cached width of zero instead.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;

/**
 * A single special character such as a space, dash or joiner.
 */
final class SymbolEntity extends SpanEntity
{

	///////////////////////////////////////////////////////////////////////
	// Static Creators
	///////////////////////////////////////////////////////////////////////

	/**
	 * Creates a node that wraps the supplied symbol type.
	 */
	SymbolEntity(int type) throws Exception
	{
		NodeKinds.isSpaceKind(type);
		this.symbolType = type;
		if (type == 11799) {
			setCachedWidth(0);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Properties
	///////////////////////////////////////////////////////////////////////

	/**
	 * Returns the type code for this node.
	 */
	@Override
	final int getNodeKind()
	{
		return symbolType;
	}

	/**
	 * The length of this node, in code units.
	 */
	@Override
	final int getTextLength()
	{
		return 1;
	}

	@Override
	final int getLength()
	{
		return 1;
	}

	/**
	 * If this node represents a printable character, this property returns that
	 * character.
	 */
	@Override
	final String getText() throws Exception
	{
		return getSymbolText();
	}

	/**
	 * True if the symbol type is printable.
	 */
	@Override
	final boolean isTextRun() throws Exception
	{
		// Type 10785 is not treated as a text run, although getSymbolText still yields a space for
		// it.
		return (symbolType != 10785);
	}

	final int getSymbolWidth() throws Exception
	{
		// A cached width of zero, as set for type 11799, makes this measure afresh and add the
		// left and right padding; any other cached value goes through getWidth.
		return cachedWidth == 0 ? computeWidth() + getLeftPadding() + getRightPadding() : getWidth();
	}

	/**
	 * Returns the cached width, computing it on first use.
	 */
	@Override
	final int getMeasuredWidth() throws Exception
	{
		// 0x80000000 is Integer.MIN_VALUE, the marker for an unmeasured width; the first call
		// stores computeWidth's result so later calls return it directly.
		if (cachedWidth == 0x80000000) {
			return cachedWidth = computeWidth();
		}
		return cachedWidth;
	}

	/**
	 * Creates a copy of this node.
	 */
	@Override
	final SpanEntity copy() throws Exception
	{
		SymbolEntity copy = new SymbolEntity(getNodeKind());
		copyBaseTo(copy);
		return copy;
	}

	@Override
	final boolean isBalancedDoubleWidth() throws Exception
	{
		// Balanced only when the node is attached, balancing is on and a neighbor of kind 7
		// exists.
		if (getParentNode() == null) {
			return false;
		}
		if (!getSettings().getBalanceSingleByteDoubleByteWidth()) {
			return false;
		}
		if (!hasNeighborOfKind(7)) {
			return false;
		}
		return true;
	}

	@Override
	final boolean isUnbalancedDoubleWidth() throws Exception
	{
		if (getParentNode() == null) {
			return false;
		}

		// With balancing off, every attached symbol counts as unbalanced; with it on, only type
		// 10782 does.
		if (getSettings().getBalanceSingleByteDoubleByteWidth())
			if (symbolType != 10782)
				return false;

		return true;
	}

	@Override
	final boolean supportsSpacing()
	{
		// Only the ideographic space type takes extra spacing.
		return (symbolType == 10782);
	}

	private String getSymbolText() throws Exception
	{
		// Types 9238 and 11799 both yield a hyphen, and 9747 and 10785 both yield a space; an
		// unlisted type throws, which also makes measureTextWidth's default branch throw.
		switch (symbolType) {
		case 9238:
			return "-";
		case 9747:
		case 10785:
			return ControlChar.SPACE;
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
			return "\uFEFF";
		case 11284:
			return "\u2014";
		case 11285:
			return "\u2013";
		case 11799:
			return "-";
		default:
			throw new IllegalStateException("Invalid symbol type.");
		}
	}

	@Override
	final int measureTextWidth() throws Exception
	{
		int width;

		switch (symbolType) {
		case 9747:
			width = getSpaceWidth();
			break;
		case 9752:
		case 9753:
		case 10783:
		case 10784:
			// These types take no advance.
			width = 0;
			break;
		// The em and en space types are measured with the em and en dash glyphs of the resolved
		// font.
		case 10768:
			width = getContext().getResolvedFont().getTextWidthRounded("\u2014");
			break;
		case 10769:
			width = getContext().getResolvedFont().getTextWidthRounded("\u2013");
			break;
		case 10770:
			// Integer division truncates, e.g. an em dash width of 10 gives 2.
			width = getContext().getResolvedFont().getTextWidthRounded("\u2014") / 4;
			break;
		case 10785:
			width = getFallbackWidth();
			break;
		default:
			width = getContext().getResolvedFont().getTextWidthRounded(getSymbolText());
			break;
		}
		return width;
	}

	/**
	 * Turns the raw advance into a node width with computeWidthFor, counting one character.
	 */
	private int computeWidth() throws Exception
	{
		computeWidthFor(0, 1);
		return computeWidthFor(measureTextWidth(), 1);
	}

	private int getSpaceWidth()
	{
		int width;
		// With auto spacing on, the width comes from the font's no-break space U+00A0 if its char
		// map has one; otherwise the context's default space width is used, halved unless the font
		// has CFF outlines, e.g. 8 becomes 4.
		var b = getSettings().isAutoSpacing();
		if (b) {
			var hasNbspInCurrentFont = getContext().getResolvedFont().getFont().getCharMap().containsChar(160, false);
			var containsCff = getContext().getResolvedFont().hasCffOutlines();
			width = hasNbspInCurrentFont ? getContext().getResolvedFont().getTextWidthRounded(ControlChar.NON_BREAKING_SPACE)
					: containsCff ? getContext().getDefaultSpaceWidth() : getContext().getDefaultSpaceWidth() / 2;
		} else {
			width = getContext().getResolvedFont().getTextWidthRounded(ControlChar.SPACE);
		}
		return width;
	}

	private int getFallbackWidth()
	{
		// Symbol fonts give this type zero width; other fonts use the rounded width of character
		// code 0.
		var containsGlyphName2 = CharMapper.isSymbolFont(getContext().getResolvedFont().getName());
		return containsGlyphName2 ? 0 : getContext().getResolvedFont().getCharWidthRounded(0);
	}

	/**
	 * Node specific symbol type.
	 */
	private int symbolType;
}
