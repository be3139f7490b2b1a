/*
 * Models a run of text in a laid-out line. Measuring, splitting, merging and character access go
 * through the text shaper, and this class adds an extra advance, the adjustment, on top of the
 * base width. The adjustment is computed lazily from the auto-spacing rules: space between
 * far-east text and letters or digits, minus a half em for certain punctuation pairs. It is cached
 * in the extension margin, and flag 1024 marks it as zero. getWidth and getBounds include the
 * adjustment; split resets it and merge takes it over from the following run.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * A run of text.
 */
class TextEntity extends SpanEntity
{
	/**
	 * Default constructor. Used by split().
	 */
	private TextEntity()
	{
	}

	/**
	 * Basic constructor.
	 */
	TextEntity(String text)
	{
		// TextEntity accomodates a single Run, so the text must be length> 0
		StringUtil2.checkNotEmpty(text);
		m_text = text;
	}

	TextEntity(String text, int charType)
	{
		this(text);
		// An explicit char type is stored so getCharType does not derive it from the first
		// character.
		setCharType(charType);
	}

	///////////////////////////////////////////////////////////////////////
	// Properties
	///////////////////////////////////////////////////////////////////////

	@Override
	final int getNodeKind()
	{
		return 9217;
	}

	@Override
	final boolean isCharacter()
	{
		return true;
	}

	/**
	 * If this node represents a printable character, this property returns that
	 * character.
	 */
	@Override
	final String getText()
	{
		// When the context asks for caps rendering, the stored text is transformed on each read,
		// so getText can differ from what setText stored.
		return (getContext() != null && getContext().needsCapsRendering())	? MessageFormatter.transformText(m_text) : m_text;
	}
	
	/**
	 * The character type of this node, taken from its first character and cached.
	 */
	@Override
	final int getCharType()
	{
		int n;
		// Zero in the field means the type is not known yet; it is then taken from the first
		// character of getText and stored.
		if ((n = readBitField(6144, 11)) == 0) {
			n = NodeUtils.getCharType(getText().charAt(0));
			setCharType(n);
		}
		return n;
	}

	private void setCharType(int n)
	{
		writeBitField(6144, 11, n);
	}

	@Override
	final SpanEntity split(int pos) throws Exception
	{
		getTextLength();
		if (pos > 0) {
			getTextLength();
		}
		TextEntity newEntity = new TextEntity();
		getTextShaper().mergeNodes(this, newEntity, pos);
		// The new part inherits this run's level and char type before initSplitPart moves the
		// spacing to it and puts it in place.
		newEntity.setLevelValue(getLevelValue());
		newEntity.setCharType(getCharType());
		initSplitPart(newEntity);
		return newEntity;
	}

	/**
	 * Takes the second part of a split into the line after this run. The adjustment cached for
	 * the whole run no longer holds for the shortened run and is computed again; the extra
	 * spacing stays with the part that now ends the text.
	 */
	private void initSplitPart(TextEntity part) throws Exception
	{
		part.setSpacing(getSpacing());
		setSpacing(0);
		setAdjustment(Integer.MIN_VALUE);
		replaceWith(part);
	}

	/**
	 * The paragraph box of the line this run stands in; its frame properties are the paragraph
	 * format.
	 */
	private LayoutTreeNode getParagraphLayout()
	{
		// The container must be a LineNode; any other container type throws ClassCastException.
		return ((LineNode) getContainer()).getOwner();
	}

	/**
	 * Attempts to combine this text run with the following run.
	 */
	@Override
	final boolean mergeFollowing(boolean b) throws Exception
	{
		if (!canMergeWith(1024, b)) {
			return false;
		}
		// If the following sibling is not a TextEntity, safeCast gives null and the adjustment is
		// left as it is; otherwise this run takes over the follower's adjustment, since that run
		// ended the merged text.
		final TextEntity newNode = NodeUtils.safeCast((SpanEntity) getNextSibling(), TextEntity.class);
		getTextShaper().mergeNodePair(this, newNode);
		if (newNode != null) {
			setAdjustment(newNode.getAdjustment());
		}
		mergeWithNext();
		return true;
	}

	@Override
	final int getTextWidth() throws Exception
	{
		 // Returns BreakClassUtils' text class for the current text, not a measured width.
		 return BreakClassUtils.getTextClass(getText());
	}

	final void setText(String text)
	{
		m_text = text;
	}

	@Override
	final boolean isTextRun()
	{
		return true;
	}

	@Override
	final int getLength() throws Exception
	{
		// Length and text length both come from the shaper's measure of this node, so they agree.
		return getTextShaper().measureNode(this);
	}

	@Override
	final int getTextLength() throws Exception
	{
		return getTextShaper().measureNode(this);
	}

	@Override
	final int measureTextWidth() throws Exception
	{
		return getTextShaper().measureItem(this);
	}

	private int computeRangeWidth(int start, int end) throws Exception
	{
		return getTextShaper().measureNodeRange(this, start, end);
	}

	final int getRangeWidth(int from, int to) throws Exception
	{
		// The range is inclusive: from 2 to 4 gives len 3. A range covering the whole run returns
		// getWidth, which already includes the adjustment.
		int len = to - from + 1;
		if (from == 0 && len == getLength()) {
			return getWidth();
		}
		// A partial range adds the padding of its first and last positions, e.g. from 2 to 4 adds
		// the padding at 2 and at 4 to the adjusted width of 3 characters.
		return computeWidthFor(computeRangeWidth(from, to), len) + (getPaddingFor(from) + getPaddingFor(to));
	}

	@Override
	final int getPositionWidth(int i) throws Exception
	{
		int n;
		if (i < 0) {
			// Negative indices count from the end: -1 on a 5-character run gives index 4.
			n = getLength() + i;
		} else {
			n = i;
		}
		return computeWidthFor(getTextShaper().measureItemAt(this, n), 1) + getPaddingFor(n);
	}

	@Override
	final char charAt2(int index) throws Exception
	{
		return getTextShaper().charAtItem(this, index);
	}

	@Override
	final int getWidth() throws Exception
	{
		// Because the adjustment is added here, getRangeWidth can return getWidth for the whole
		// run.
		return super.getWidth() + getAdjustment();
	}

	/**
	 * Returns the bounds for this node.
	 */
	@Override
	final Rect getBounds() throws Exception
	{
		// With adjustment suppressed, the base bounds are used as they are; otherwise the width
		// grows by the adjustment and left, top and height stay.
		if (hasFlag((short) 1024)) {
			return super.getBounds();
		}
		var p = super.getBounds();
		return new Rect(p.getLeft(), p.getTop(), p.getWidth() + getAdjustment(), p.getHeight());
	}

	@Override
	final boolean supportsSpacing()
	{
		return true;
	}

	final void normalizeComma()
	{
		if (m_text != null) {
			m_text.length();
		}
		// Only a text that is exactly one comma becomes the Arabic comma U+060C; longer texts are
		// untouched.
		if (",".equals(m_text)) {
			m_text = "\u060c";
		}
	}

	final void normalizePeriod() throws Exception
	{
		// A lone period becomes the Arabic decimal separator U+066B, or a comma when the resolved
		// font's char map leaves that character unmapped.
		if (".".equals(m_text)) {
			m_text = getContext().getResolvedFont().getFont().getCharMap().isUnmapped("\u066b".charAt(0), false) ? "," : "\u066b";
		}
	}

	/**
	 * The extra advance added after this node. Computed once and cached; zero when
	 * adjustment is suppressed.
	 */
	final int getAdjustment() throws Exception
	{
		// Flag 1024 means the adjustment is known to be zero, so the margin is neither looked up
		// nor computed again.
		if (hasFlag((short) 1024)) {
			return 0;
		}
		if (hasExtensionData() && extension.hasMargin()) {
			return extension.getMargin();
		}
		int adj;
		// A zero result only sets the flag, so an extension is created just for a non-zero
		// adjustment.
		if ((adj = computeAdjustment()) == 0) {
			setSuppressAdjust(true);
		} else {
			ensureExtension();
			extension.setMargin(adj);
		}
		return adj;
	}

	final void setAdjustment(int i)
	{
		if (i == 0) {
			setSuppressAdjust(true);
			return;
		}
		setSuppressAdjust(false);
		// Integer.MIN_VALUE clears the flag and is written only into an existing extension, never
		// creating one; initSplitPart passes it after a split.
		if (i != 0x80000000) {
			ensureExtension();
		}
		if (hasExtensionData()) {
			extension.setMargin(i);
		}
	}

	private void setSuppressAdjust(boolean yes)
	{
		setFlag((short) 1024, yes);
	}

	@Override
	final boolean isBalancedDoubleWidth()
	{
		// Balanced only when attached, balancing is on and isSeparatorWithKind2 holds.
		if (getParentNode() == null) {
			return false;
		}
		if (!getSettings().getBalanceSingleByteDoubleByteWidth()) {
			return false;
		}
		if (!isSeparatorWithKind2()) {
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
		// With balancing on and spacing disabled, a run is unbalanced only if it is a kind-2
		// separator, does not start with compressible punctuation and has a slant factor of at
		// least 0.9; in all other attached cases it is unbalanced.
		if (getSettings().getBalanceSingleByteDoubleByteWidth()
				&& (!isSeparatorWithKind2() || startsWithPunctuation() || !isCompressed())
				&& !getContext().isSpacingEnabled()) {
			return false;
		}
		return true;
	}

	private boolean startsWithPunctuation() throws Exception
	{
		if (!getSettings().getBalanceSingleByteDoubleByteWidth()) {
			return false;
		}
		return CharTypes.isCompressiblePunct(getText().charAt(0));
	}

	/**
	 * @return true if the font's slant factor is at least 0.9.
	 */
	private boolean isCompressed()
	{
		if (getContext().getResolvedFont().getSlantFactor() < 0.9f) {
			return false;
		}

		return true;
	}

	/**
	 * Creates a copy of this node.
	 */
	@Override
	final SpanEntity copy() throws Exception
	{
		TextEntity copy;
		(copy = new TextEntity(getText(), getCharType())).setLevelValue(getLevelValue());
		copyBaseTo(copy);
		return copy;
	}

	@Override
	final boolean isHiddenFont() throws Exception
	{
		return (getKindMask() == 5121) ;
	}

	private int computeAdjustment() throws Exception
	{
		int adj = 0;
		// E.g. a spacing of 3 plus a wrap space with a half em of 5 gives -2.
		if (needsSpaceBetween()) {
			adj += computeSpacing();
		}
		if (needsWrapSpace()) {
			adj -= getSpacingUnit();
		}
		return adj;
	}

	private int computeSpacing()
	{
		boolean isEac;
		if (getParentNode() != null && getSettings().getBalanceSingleByteDoubleByteWidth()) {
			isEac = true;
		} else {
			isEac = false;
		}
		// With balancing on, or for a kind-2 separator, the slant factor is replaced by 1, and
		// balancing also doubles the char spacing: size 12 and spacing 2 with balancing give (12 +
		// 4) / 4 = 4, while size 10, slant 0.8 and spacing 1 give 9 / 4, truncated to 2.
		var fsize = NodeUtils.roundToInt(getContext().getResolvedFont().getSize());
		var cs = !isSeparatorWithKind2() && !isEac ? getContext().getResolvedFont().getSlantFactor() : 1f;
		return (int) ((fsize * cs + (isEac ? 2 : 1) * getContext().getCharSpacing()) / 4f);
	}

	private boolean needsSpaceBetween() throws Exception
	{
		// Only unhidden, attached runs with auto spacing and a line container qualify; two
		// adjacent kind-2 separators never get space.
		if (!isHiddenFont() && isSpacingActive() && (LineNode) getContainer() != null) {
			SpanEntity p;
			if ((p = getNextSpan()) != null) {
				if (isSeparatorWithKind2() && p.isSeparatorWithKind2()) {
					return false;
				}
				// The last character of this run and the first character of the next are tested
				// against the paragraph's far-east/alpha and far-east/digit settings.
				return needsSpaceBetweenChars(getText().charAt(getText().length() - 1), p.getText().charAt(0),
						((LayoutParagraphFormat) getParagraphLayout().getFrameProps()).getAddSpaceBetweenFarEastAndAlpha(),
						((LayoutParagraphFormat) getParagraphLayout().getFrameProps()).getAddSpaceBetweenFarEastAndDigit());
			}
		}
		return false;
	}

	/**
	 * Returns the spacing unit subtracted when a wrap space is needed.
	 */
	private int getSpacingUnit()
	{
		return getContext().getResolvedFont().getHalfEmRounded();
	}

	final boolean needsWrapSpace() throws Exception
	{
		if (!getContext().isWrapSpacingAllowed() || !isSpacingActive()) {
			return false;
		}
		if (!getParagraphLayout().getSettings().isWrapSpaceEnabled()) {
			return false;
		}
		StringUtil2.checkNotEmpty(getText());
		final char lastChar = getText().charAt(getText().length() - 1);
		if (CharTypes.isCompressiblePunct(lastChar)) {
			return false;
		}

		int wrapPenalty1;
		// A weight of 0 means the last character takes no wrap spacing.
		if ((wrapPenalty1 = CharTypes.getPunctuationWeight(lastChar, getLevelValue())) == 0) {
			return false;
		}
		SpanEntity next;
		if ((next = getNextSpan()) == null) {
			return false;
		}
		// A following run outside the far-east locales gets no wrap space in a word-wrapped
		// paragraph.
		if (!NodeUtils.isFarEastLocale(next.getLevelValue())
				&& ((LayoutParagraphFormat) getParagraphLayout().getFrameProps()).getWordWrap()) {
			return false;
		}
		// Both runs must be continuation separators, and neither font may be a CID font.
		if (!isContinuationSeparator() || !next.isContinuationSeparator() || getContext().getResolvedFont().hasCidFont()
				|| next.getContext().getResolvedFont().hasCidFont()) {
			return false;
		}
		char nextChar;
		if (CharTypes.isCompressiblePunct(nextChar = next.getText().charAt(0))) {
			return false;
		}
		int wrapPenalty2 = CharTypes.getPunctuationWeight(nextChar, next.getLevelValue());
		// The qualifying weight pairs are 2 followed by any non-zero weight, or 1 or 3 followed by
		// 1; e.g. 3 followed by 2 gives false.
		if (wrapPenalty1 == 2 && wrapPenalty2 != 0) {
			return true;
		}
		if ((wrapPenalty1 == 1 || wrapPenalty1 == 3) && wrapPenalty2 == 1) {
			return true;
		}
		return false;
	}

	/**
	 * True if the rounded raw width of the given character equals the rounded
	 * font size.
	 */
	final boolean isSameFont(int index)
	{
		// Both sides are rounded, so a raw width of 11.6 matches a size of 12.
		return NodeUtils.roundToInt(getContext().getResolvedFont().getRawCharWidthPoints(index)) == NodeUtils
				.roundToInt(getContext().getResolvedFont().getSize());
	}

	private boolean isSpacingActive()
	{
		if (getParentNode() == null) {
			return false;
		}
		if (getSettings().isAutoSpacing()) {
			return true;
		}
		return false;
	}

	private static boolean needsSpaceBetweenChars(
            final char first,
            final char second,
            final boolean spaceBetweenFarEastAndAlpha,
            final boolean spaceBetweenFarEastAndDigit) {
		// Returns true only when exactly one of the two characters is CJK and the other is a
		// letter or digit enabled by its flag; a separator on the non-CJK side or a katakana
		// symbol on the CJK side blocks the space.
		if (spaceBetweenFarEastAndAlpha || spaceBetweenFarEastAndDigit) {
			final boolean fe = CharTypes.isCjkChar(first);
			final boolean se = CharTypes.isCjkChar(second);
			if (fe != se) {
				final char farEast = fe ? first : second;
				// Whichever character is not the CJK one is the non-far-east side.
				final char nonFarEast = (first == farEast) ? second : first;

				if (com.drarorel.tika.asp.words.internal.StreamUtil.isSeparatorChar(nonFarEast)) {
					return false;
				}

				if (CharTypes.isKatakanaSymbol(farEast)) {
					return false;
				}

				if (spaceBetweenFarEastAndAlpha && Character.isLetter(nonFarEast)) {
					return true;
				}
				else if (spaceBetweenFarEastAndDigit && Character.isDigit(nonFarEast)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The value of the text as a string
	 */
	private String m_text;
}
