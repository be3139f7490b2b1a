/*
 * Holds the paragraph properties that a line box is laid out with, as plain fields behind getters
 * and setters that refuse changes once the format is frozen. Formats are meant to be shared.
 * intern swaps an owned, unfrozen format for the first equal one stored in its owner's
 * paragraphFormatPool. copy gives an editable duplicate that can be changed and then interned
 * again. equals, addHashFields and copy walk the same field list, so a new field must be added to
 * all three. Several getters return shared default values for null fields, so callers never see
 * null borders, shading or tab stops.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paragraph formatting of a layout line box (the frame properties of a LineBoxNode). Lengths are
 * in layout units (twips times 50). equals and addHashFields cover the same fields, and instances
 * are shared through the owner's pool by intern.
 */
final class LayoutParagraphFormat extends PropertiesBase
{
	/** The paragraph is kept on one page: it may not be split at all. */
	static final int SPLIT_NONE = 0;
	/** The paragraph may be split between any two lines. */
	static final int SPLIT_BY_LINE = 1;
	/** The paragraph may be split only where a span fits. */
	static final int SPLIT_BY_SPAN = 2;
	/** The paragraph may be split only between parts of different owners. */
	static final int SPLIT_BY_OWNER = 3;

	/**
	 * A null owner makes an unowned format, which intern hands back without pooling it.
	 */
	LayoutParagraphFormat(LayoutPropertyPools owner)
	{
		super(owner);
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		// The cast below is reached only after isEquivalent has accepted obj.
		if (!isEquivalent(obj))
			return false;

		// Borders and shading are compared through their getters, so a null field compares like
		// the shared default value. Tab stops and frame are compared as stored fields, without the
		// getters' substitution.
		final LayoutParagraphFormat other = (LayoutParagraphFormat)obj;

		// The field list must match addHashFields, or equal formats could hash differently and be
		// missed by the pool lookup.
		return alignment == other.alignment && outlineLevel == other.outlineLevel &&
			lineSpacingRule == other.lineSpacingRule && leftIndent == other.leftIndent &&
			leftIndentOffset == other.leftIndentOffset && rightIndent == other.rightIndent &&
			rightIndentOffset == other.rightIndentOffset && firstLineIndent == other.firstLineIndent &&
			firstLineIndentRelative == other.firstLineIndentRelative && hangingSuppressed == other.hangingSuppressed &&
			extraWidth == other.extraWidth && pageBreakBefore == other.pageBreakBefore &&
			suppressAutoHyphens == other.suppressAutoHyphens && suppressLineNumbers == other.suppressLineNumbers &&
			wordWrap == other.wordWrap && kinsoku == other.kinsoku && rightToLeft == other.rightToLeft &&
			spaceBetweenFarEastAndAlpha == other.spaceBetweenFarEastAndAlpha &&
			spaceBetweenFarEastAndDigit == other.spaceBetweenFarEastAndDigit &&
			listParagraph == other.listParagraph && splitMode == other.splitMode &&
			firstCellOnly == other.firstCellOnly && headerFlag == other.headerFlag &&
			NodeUtils.objectsEqual(listLevel, other.listLevel) && NodeUtils.objectsEqual(tabStops, other.tabStops) &&
			NodeUtils.objectsEqual(getBorders(), other.getBorders()) && NodeUtils.objectsEqual(extraBorders, other.extraBorders) &&
			NodeUtils.objectsEqual(getShadingValue(), other.getShadingValue()) && NodeUtils.objectsEqual(frame, other.frame);
	}

	@Override
	public final int hashCode()
	{
		// Declared final next to the final equals; the value itself comes from PropertiesBase.
		return super.hashCode();
	}

	@Override
	protected final void addHashFields()
	{
		// These fields must stay the same as the ones compared in equals.
		addHashInt(alignment);
		addHashInt(outlineLevel);
		addHashInt(lineSpacingRule);
		addHashInt(leftIndent);
		addHashInt(leftIndentOffset);
		addHashInt(rightIndent);
		addHashInt(rightIndentOffset);
		addHashInt(firstLineIndent);
		addHashBoolean(firstLineIndentRelative);
		addHashBoolean(hangingSuppressed);
		addHashInt(extraWidth);
		addHashBoolean(pageBreakBefore);
		addHashBoolean(suppressAutoHyphens);
		addHashBoolean(suppressLineNumbers);
		addHashBoolean(wordWrap);
		addHashBoolean(kinsoku);
		addHashBoolean(spaceBetweenFarEastAndAlpha);
		addHashBoolean(spaceBetweenFarEastAndDigit);
		addHashBoolean(rightToLeft);
		addHashBoolean(listParagraph);
		addHashInt(splitMode);
		addHashBoolean(firstCellOnly);
		addHashBoolean(headerFlag);
		addHashObject(listLevel);
		addHashObject(tabStops);
		addHashObject(getBorders());
		addHashObject(extraBorders);
		addHashObject(getShadingValue());
		addHashObject(frame);
	}

	final int getAlignment()
	{
		return alignment;
	}

	final void setAlignment(int value)
	{
		// Every setter starts with checkNotFrozen, so a frozen and possibly shared format cannot
		// be changed; make a copy and change that instead.
		checkNotFrozen();
		alignment = value;
	}

	/** 9 means body text, which has no outline level. */
	final int getOutlineLevel()
	{
		return outlineLevel;
	}

	final void setOutlineLevel(int value)
	{
		checkNotFrozen();
		outlineLevel = value;
	}

	final int getLineSpacingRule()
	{
		return lineSpacingRule;
	}

	final void setLineSpacingRule(int value)
	{
		checkNotFrozen();
		lineSpacingRule = value;
	}

	final int getLeftIndent()
	{
		return leftIndent;
	}

	final void setLeftIndent(int value)
	{
		checkNotFrozen();
		leftIndent = value;
	}

	/** Added to the left indent, e.g. for the width taken by a left border. */
	final int getLeftIndentOffset()
	{
		return leftIndentOffset;
	}

	final void setLeftIndentOffset(int value)
	{
		checkNotFrozen();
		leftIndentOffset = value;
	}

	final int getRightIndent()
	{
		return rightIndent;
	}

	final void setRightIndent(int value)
	{
		checkNotFrozen();
		rightIndent = value;
	}

	/** Added to the right indent, e.g. for the width taken by a right border. */
	final int getRightIndentOffset()
	{
		return rightIndentOffset;
	}

	final void setRightIndentOffset(int value)
	{
		checkNotFrozen();
		rightIndentOffset = value;
	}

	/** The left indent with its offset, first-line indent not included. */
	final int getLeftEdge()
	{
		// A left indent of 1440 twips is 72000 units, and with an offset of 5000 the edge is at
		// 77000.
		return leftIndent + leftIndentOffset;
	}

	/** The right indent with its offset. */
	final int getRightEdge()
	{
		// The offset is added just as on the left: an indent of 0 with a border offset of 3000
		// gives 3000.
		return rightIndent + rightIndentOffset;
	}

	/** A negative value is a hanging indent. Relative indents are in hundredths of the font size. */
	final int getFirstLineIndent()
	{
		return firstLineIndent;
	}

	final void setFirstLineIndent(int value)
	{
		checkNotFrozen();
		// With firstLineIndentRelative set, a value of 150 means one and a half times the font
		// size, and -150 hangs the first line by that much.
		firstLineIndent = value;
	}

	final boolean isFirstLineIndentRelative()
	{
		return firstLineIndentRelative;
	}

	final void setFirstLineIndentRelative(boolean value)
	{
		checkNotFrozen();
		firstLineIndentRelative = value;
	}

	/** When set, a hanging first line does not move the left edge of the paragraph. */
	final boolean isHangingSuppressed()
	{
		return hangingSuppressed;
	}

	final void setHangingSuppressed(boolean value)
	{
		checkNotFrozen();
		hangingSuppressed = value;
	}

	/** Width a tab may take past the right edge of the line; 0 when there is none. */
	final int getExtraWidth()
	{
		return extraWidth;
	}

	final void setExtraWidth(int value)
	{
		checkNotFrozen();
		extraWidth = value;
	}

	final boolean getPageBreakBefore()
	{
		return pageBreakBefore;
	}

	final void setPageBreakBefore(boolean value)
	{
		checkNotFrozen();
		pageBreakBefore = value;
	}

	final boolean getSuppressAutoHyphens()
	{
		return suppressAutoHyphens;
	}

	final void setSuppressAutoHyphens(boolean value)
	{
		checkNotFrozen();
		suppressAutoHyphens = value;
	}

	final boolean isSuppressLineNumbers()
	{
		return suppressLineNumbers;
	}

	final void setSuppressLineNumbers(boolean value)
	{
		checkNotFrozen();
		suppressLineNumbers = value;
	}

	final boolean getWordWrap()
	{
		return wordWrap;
	}

	final void setWordWrap(boolean value)
	{
		checkNotFrozen();
		wordWrap = value;
	}

	/** Space is added between East Asian and Latin text. */
	final boolean getAddSpaceBetweenFarEastAndAlpha()
	{
		return spaceBetweenFarEastAndAlpha;
	}

	final void setAddSpaceBetweenFarEastAndAlpha(boolean value)
	{
		checkNotFrozen();
		spaceBetweenFarEastAndAlpha = value;
	}

	/** Space is added between East Asian text and digits. */
	final boolean getAddSpaceBetweenFarEastAndDigit()
	{
		return spaceBetweenFarEastAndDigit;
	}

	final void setAddSpaceBetweenFarEastAndDigit(boolean value)
	{
		checkNotFrozen();
		spaceBetweenFarEastAndDigit = value;
	}

	/** East Asian line breaking rules (kinsoku) apply to the paragraph. */
	final boolean isKinsoku()
	{
		return kinsoku;
	}

	final void setKinsoku(boolean value)
	{
		checkNotFrozen();
		kinsoku = value;
	}

	final boolean isRightToLeft()
	{
		return rightToLeft;
	}

	final void setRightToLeft(boolean value)
	{
		checkNotFrozen();
		rightToLeft = value;
	}

	final boolean isListParagraph()
	{
		return listParagraph;
	}

	final void setListParagraph(boolean value)
	{
		checkNotFrozen();
		listParagraph = value;
	}

	/** One of the SPLIT_ constants. */
	final int getSplitMode()
	{
		return splitMode;
	}

	final void setSplitMode(int value)
	{
		checkNotFrozen();
		splitMode = value;
	}

	final boolean allowsSplit()
	{
		// Any value other than SPLIT_NONE allows a split, including values outside the four
		// constants.
		return splitMode != SPLIT_NONE;
	}

	final boolean isSplitByLine()
	{
		return splitMode == SPLIT_BY_LINE;
	}

	final boolean isSplitBySpan()
	{
		return splitMode == SPLIT_BY_SPAN;
	}

	final boolean isSplitByOwner()
	{
		return splitMode == SPLIT_BY_OWNER;
	}

	/** Only the first cell of a line chain counts for the float rules. */
	final boolean isFirstCellOnly()
	{
		return firstCellOnly;
	}

	final void setFirstCellOnly(boolean value)
	{
		checkNotFrozen();
		firstCellOnly = value;
	}

	/** The cells of the line lead the following header cells. */
	final boolean isHeaderFlag()
	{
		return headerFlag;
	}

	final void setHeaderFlag(boolean value)
	{
		checkNotFrozen();
		headerFlag = value;
	}

	final boolean hasListLevel()
	{
		return listLevel != null;
	}

	/** The list level of a numbered paragraph, null when the paragraph is not in a list. */
	final ParagraphListLevel getListLevel()
	{
		return listLevel;
	}

	final void setListLevel(ParagraphListLevel value)
	{
		checkNotFrozen();
		listLevel = value;
	}

	/**
	 * The custom tab stops: positions (ids), alignments (parent ids), leaders (child ids) and the
	 * index of the tab at the hanging indent. Never null.
	 */
	final ListIds getTabStops()
	{
		// Only this getter replaces null; equals, addHashFields and copy use the stored field,
		// which may be null.
		return tabStops == null ? ListIds.intern(null) : tabStops;
	}

	final void setTabStops(ListIds value)
	{
		checkNotFrozen();
		tabStops = value;
	}

	/** Never null: a missing value is replaced by the shared empty borders. */
	final Borders getBorders()
	{
		return borders == null ? LayoutParagraphFormat.defaultBorders : borders;
	}

	final void setBorders(Borders value)
	{
		checkNotFrozen();
		borders = value;
	}

	/** Borders drawn besides the eight of getBorders; empty when there are none. */
	final List<BorderStyle> getExtraBorders()
	{
		return extraBorders;
	}

	final void setExtraBorders(List<BorderStyle> value)
	{
		checkNotFrozen();
		// The list is copied and wrapped as unmodifiable. Later changes to the caller's list
		// therefore do not reach this format, callers of getExtraBorders cannot change it, and
		// copy can share it by reference. Null becomes the shared empty list.
		extraBorders = value == null ? Collections.<BorderStyle>emptyList() : Collections.unmodifiableList(new ArrayList<>(value));
	}

	/** Never null: a missing value is replaced by the shared empty shading. */
	final TextureState getShadingValue()
	{
		return shading == null ? LayoutParagraphFormat.defaultShading : shading;
	}

	final void setShadingValue(TextureState value)
	{
		checkNotFrozen();
		shading = value;
	}

	/** The frame of the paragraph, or the shared default frame when it has none. */
	final FloatingShapeProperties getFrameFormat()
	{
		return getFrameFormat(true);
	}

	/** With orDefault, a paragraph without a frame gives the shared default frame instead of null. */
	final FloatingShapeProperties getFrameFormat(boolean orDefault)
	{
		// Without orDefault a missing frame gives null. hasFrame reads the field directly, so it
		// is false for a format that has no frame of its own.
		return (frame == null && orDefault) ? LayoutParagraphFormat.defaultFrame : frame;
	}

	final void setFrameFormat(FloatingShapeProperties value)
	{
		checkNotFrozen();
		frame = value;
	}

	/** A frame that is set but has no wrap does not count as a frame. */
	final boolean hasFrame()
	{
		return frame != null && frame.hasWrap();
	}

	/**
	 * Returns the pooled instance equal to this one. Null input gives a fresh unowned format.
	 * Unowned or frozen formats come back unchanged and are never pooled.
	 */
	static LayoutParagraphFormat intern(LayoutParagraphFormat format)
	{
		if (format == null)
			format = new LayoutParagraphFormat(null);
		// A format with no owner has no pool to join.
		if (null == format.getOwner())
			return format;
		if (format.isFrozen())
			return format;

		// The pool is keyed by equality. The first owned, unfrozen format interned is stored as
		// its own value. A later equal format gets that first instance back and is not stored
		// itself.
		LayoutParagraphFormat existing = NodeUtils.get(format.getOwner().paragraphFormatPool, format);
		if (existing == null)
		{
			existing = format;
			NodeUtils.put(format.getOwner().paragraphFormatPool, format, existing);
		}
		return existing;
	}

	/** Makes an unfrozen copy with the same owner. A null source gives a format with all defaults. */
	static LayoutParagraphFormat copy(LayoutParagraphFormat src)
	{
		if (src == null)
			return new LayoutParagraphFormat(null);

		// The copy keeps the source's owner, so interning it uses the same pool. It starts
		// unfrozen, so its setters work.
		final LayoutParagraphFormat dst = new LayoutParagraphFormat(src.getOwner());
		dst.alignment = src.alignment;
		dst.outlineLevel = src.outlineLevel;
		dst.lineSpacingRule = src.lineSpacingRule;
		dst.leftIndent = src.leftIndent;
		dst.leftIndentOffset = src.leftIndentOffset;
		dst.rightIndent = src.rightIndent;
		dst.rightIndentOffset = src.rightIndentOffset;
		dst.firstLineIndent = src.firstLineIndent;
		dst.firstLineIndentRelative = src.firstLineIndentRelative;
		dst.hangingSuppressed = src.hangingSuppressed;
		dst.extraWidth = src.extraWidth;
		dst.pageBreakBefore = src.pageBreakBefore;
		dst.suppressAutoHyphens = src.suppressAutoHyphens;
		dst.suppressLineNumbers = src.suppressLineNumbers;
		dst.wordWrap = src.wordWrap;
		dst.kinsoku = src.kinsoku;
		dst.spaceBetweenFarEastAndAlpha = src.spaceBetweenFarEastAndAlpha;
		dst.spaceBetweenFarEastAndDigit = src.spaceBetweenFarEastAndDigit;
		dst.rightToLeft = src.rightToLeft;
		dst.listParagraph = src.listParagraph;
		dst.splitMode = src.splitMode;
		dst.firstCellOnly = src.firstCellOnly;
		dst.headerFlag = src.headerFlag;
		// Pooled values are shared by reference, as the other layout formats do.
		dst.listLevel = src.listLevel;
		dst.tabStops = src.tabStops;
		dst.borders = src.borders;
		dst.extraBorders = src.extraBorders;
		dst.shading = src.shading;
		dst.frame = src.frame;
		return dst;
	}

	/**
	 * Initial values come from the ParagraphAttrCollection defaults, so a new format starts with
	 * the values those default attributes give.
	 */
	private int alignment = LayoutParagraphFormat.defaultAlignment;
	private int outlineLevel = LayoutParagraphFormat.defaultOutlineLevel;
	private int lineSpacingRule = LayoutParagraphFormat.defaultLineSpacingRule;
	private int leftIndent;
	private int leftIndentOffset;
	private int rightIndent;
	private int rightIndentOffset;
	private int firstLineIndent;
	private boolean firstLineIndentRelative;
	private boolean hangingSuppressed;
	private int extraWidth;
	private boolean pageBreakBefore = LayoutParagraphFormat.defaultPageBreakBefore;
	private boolean suppressAutoHyphens = LayoutParagraphFormat.defaultSuppressAutoHyphens;
	private boolean suppressLineNumbers = LayoutParagraphFormat.defaultSuppressLineNumbers;
	private boolean wordWrap = LayoutParagraphFormat.defaultWordWrap;
	private boolean kinsoku = LayoutParagraphFormat.defaultKinsoku;
	private boolean spaceBetweenFarEastAndAlpha = LayoutParagraphFormat.defaultSpaceBetweenFarEastAndAlpha;
	private boolean spaceBetweenFarEastAndDigit = LayoutParagraphFormat.defaultSpaceBetweenFarEastAndDigit;
	private boolean rightToLeft = LayoutParagraphFormat.defaultRightToLeft;
	private boolean listParagraph;
	/**
	 * A new format may be split between any two lines.
	 */
	private int splitMode = SPLIT_BY_LINE;
	private boolean firstCellOnly;
	private boolean headerFlag;
	private ParagraphListLevel listLevel;
	private ListIds tabStops;
	private Borders borders;
	/**
	 * Starts as the shared empty list; setExtraBorders never stores null.
	 */
	private List<BorderStyle> extraBorders = Collections.<BorderStyle>emptyList();
	private TextureState shading;
	private FloatingShapeProperties frame;

	/**
	 * Shared values that getBorders and getShadingValue return when the field is null; every
	 * format without its own borders or shading returns the same instance.
	 */
	private static final Borders defaultBorders = new Borders(null, true);
	private static final TextureState defaultShading = new TextureState(null, true);
	/**
	 * These are read once, when the class is initialised and before any format exists, from the
	 * default paragraph attributes looked up by key.
	 */
	private static final int defaultAlignment = ((Integer) ParagraphAttrCollection.getDefaultAttr(1020)).intValue();
	private static final int defaultOutlineLevel = ((Integer) ParagraphAttrCollection.getDefaultAttr(1280)).intValue();
	private static final int defaultLineSpacingRule = ((LineSpacing) ParagraphAttrCollection.getDefaultAttr(1650)).getRule();
	private static final boolean defaultPageBreakBefore = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1060)).booleanValue();
	private static final boolean defaultSuppressLineNumbers = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1130)).booleanValue();
	private static final boolean defaultSuppressAutoHyphens = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1410)).booleanValue();
	private static final boolean defaultWordWrap = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1080)).booleanValue();
	private static final boolean defaultKinsoku = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1070)).booleanValue();
	private static final boolean defaultSpaceBetweenFarEastAndAlpha = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1240)).booleanValue();
	private static final boolean defaultSpaceBetweenFarEastAndDigit = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1250)).booleanValue();
	private static final boolean defaultRightToLeft = ((Boolean) ParagraphAttrCollection.getDefaultAttr(1560)).booleanValue();

	/** The frame of a paragraph that has none: no wrap, every other value at its initial value. */
	static FloatingShapeProperties defaultFrame;

	static
	{
		// Built once and shared through getFrameFormat by every format that has no frame of its
		// own.
		defaultFrame = new FloatingShapeProperties(null, false);
		defaultFrame.setWrapType(0);
		defaultFrame.hashCode();
	}
}
