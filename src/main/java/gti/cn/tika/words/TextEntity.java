/*
 * Models a run of text as a span; length, per-character widths, splitting and merging are
 * delegated to the revision style. On top of that it applies far-east typography rules. Its width
 * is the base width plus a spacing adjustment computed lazily from two sources: auto-space between
 * CJK and Latin or digit characters, and punctuation compression with the special neighbor. A
 * nonzero adjustment is cached in props, while zero is recorded as flag 1024. The character class
 * is likewise cached in masked bits once it has been derived from the first character.
 */
package gti.cn.tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;
import tika.words.internal.SizedFont;

class TextEntity extends SpanEntity {

    /**
     * Holds the raw text; getText may return a right-to-left transformed copy instead.
     */
    private String text;

    /**
     * Leaves text unset; within this class only splitAt uses it, for the right part that the
     * revision style then fills.
     */
    private TextEntity() {  }


    /**
     * The text is checked with requireNotEmpty before it is stored, since later methods index its
     * first and last characters.
     */
    TextEntity(String deleteFlag) {
        tika.words.internal.StringUtil.requireNotEmpty(deleteFlag);

        text = deleteFlag;
    }


    /**
     * Presets the cached char class so getLevelOverride can skip deriving it.
     */
    TextEntity(String title, int restoreType) {
        this(title);

        setCharClass(restoreType);
    }


    @Override
    final int getTypeCode() {
        return 9217;
    }


    @Override
    final boolean isSplittable() {
        return true;
    }


    @Override
    final String getText() {
		// The context may be null before layout, and then the stored text comes back unchanged.
		if (getContext() != null && getContext().isRightToLeft()) {
            return tika.words.internal.MessageFormatter.toRightToLeft(text);
        }

        return text;
    }


    @Override
	final int getLevelOverride() {
        int textDirection;

        // The char class is cached in bits 11-12; 0 means not yet computed.
        if ((textDirection = getMaskedBits(0x1800, 11)) == 0) {
            // The class comes from the first character alone, so the whole run shares it.
            textDirection = NodeUtils.classifyChar(getText().charAt(0));
            setCharClass(textDirection);
        }

        return textDirection;
    }


    private void setCharClass(int charClass) {
        setMaskedBits(0x1800, 11, charClass);
    }


    /**
     * The revision style divides the text between this part and the new right part at index. The
     * right part inherits this part's content kind and char class, then is inserted directly after
     * it.
     */
    @Override
    final SpanEntity splitAt(int index) throws Exception {
        getTextLength();
        if (index > 0) {
            getTextLength();
        }

        final TextEntity right;
        right = new TextEntity();
        getRevisionStyle().splitText(this, right, index);
        right.setContentKind(getContentKind());
        right.setCharClass(getLevelOverride());
        insertNext(right);
        return right;
    }


    /**
     * Merges the next sibling into this span only when canMergeWith(0x400, force) allows it; true
     * reports that the merge happened. The revision style joins the text, and the sibling's
     * spacing adjustment is carried over. A non-text sibling casts to null and is passed to
     * mergeText as null.
     */
    @Override
    final boolean allowSplit(boolean force) throws Exception {
        if (!canMergeWith(0x400, force)) {
            return false;
        }

	    final TextEntity text;
        text = this;

	    final TextEntity that;
        that = tika.words.internal.CollectionUtil.safeCast((SpanEntity) getNextSibling(), TextEntity.class);
        getRevisionStyle().mergeText(text, that);

        if (that != null) {
            setSpacingAdjust(that.getSpacingAdjust());
        }

        mergeWithNext();
        return true;
    }


    @Override
	final int getHashCode() throws Exception {
        return CharClasses.computeHash(getText());
    }


    final void setText(String text) {
        this.text = text;
    }


    @Override
	final boolean isRevisionAware() {
        return true;
    }


    @Override
    final int getLength() throws Exception {
        return getRevisionStyle().getLength(this);
    }


    @Override
    final int getTextLength() throws Exception {
        return getRevisionStyle().getLength(this);
    }


    @Override
    final int computeTextWidth() throws Exception {
        return getRevisionStyle().measureText(this);
    }


    private int measureRange(int start, int end) throws Exception {
        return getRevisionStyle().measureRange(this, start, end);
    }


    /**
     * end is inclusive, so start 2 and end 4 cover 3 characters. A range spanning the whole run
     * reuses getWidth, which includes the spacing adjustment. A partial range instead adds the
     * offset adjustments at both ends.
     */
    final int getRangeWidth(int start, int end) throws Exception {
        int rangeLength = end - start + 1;

        if (start == 0 && rangeLength == getLength()) {
            return getWidth();
        }

        return computeWidth(measureRange(start, end), rangeLength) + (getOffsetAdjust(start) + getOffsetAdjust(end));
    }


    /**
     * Returns the width of the single character at x plus its offset adjustment. For example, x =
     * -1 on a 5-character span measures index 4.
     */
    @Override
    final int getOffsetAt(int x) throws Exception {
        // Negative indexes count from the end.
        if (x < 0) {
            x = getLength() + x;
        }

        return computeWidth(getRevisionStyle().measureCharAt(this, x), 1) + getOffsetAdjust(x);
    }


    @Override
    final char charAt4(int index) throws Exception {
        return getRevisionStyle().charAt(this, index);
    }


    /**
     * Adding the adjustment here means the first width query may compute and cache it through
     * getSpacingAdjust.
     */
    @Override
    final int getWidth() throws Exception {
        return super.getWidth() + getSpacingAdjust();
    }


    /**
     * While flag 1024 marks spacing as suppressed, the inherited box is returned as is; otherwise
     * its width grows by the adjustment.
     */
    @Override
    final Rect2 createLayoutBox() throws Exception {
        if (getFlag((short) 1024)) {
            return super.createLayoutBox();
        }
        final Rect2 normalBox;
        normalBox = super.createLayoutBox();
        return new Rect2(normalBox.getX(), normalBox.getY(), normalBox.getWidth() + getSpacingAdjust(), normalBox.getHeight());
    }


    @Override
    final boolean supportsSpacing() {
        return true;
    }


    // Replaces a lone comma with the Arabic comma.
    final void normalizeComma() {
        if (text != null && text.length() == 1 && ",".equals(text)) {
            text = "\u060c";
        }
    }


    // Replaces a lone period with the Arabic decimal separator, or with a comma when the font lacks that glyph.
    final void normalizePeriod() throws Exception {
        // The glyph check uses the font in context at call time, so the replacement depends on
        // that font.
        if (".".equals(text)) {
            text = CollectionUtil.isGlyphMissing("\u066B".charAt(0), getContext().getFont().getTrueTypeFont()) ? "," : "\u066B";
        }
    }


    /**
     * Resolution order: the suppressed flag gives 0, then a value stored in props wins, and
     * otherwise it is computed. A zero result sets the suppressed flag rather than being stored,
     * so later calls return 0 without recomputing.
     */
    final int getSpacingAdjust() throws Exception {
        if (getFlag((short) 1024)) {
            return 0;
        }
        if (hasProps() && props.hasSpacingAdjust()) {
            return props.getSpacingAdjust();
        }
        final int adjustment;
        if ((adjustment = computeSpacing2()) == 0) {
            setSpacingSuppressed(true);
        } else {
            ensureProps();
            props.setSpacingAdjust(adjustment);
        }
        return adjustment;
    }


    /**
     * Zero suppresses spacing. Integer.MIN_VALUE clears suppression without creating props, but is
     * still written when props already exist.
     */
    final void setSpacingAdjust(int adjustment) {
        if (adjustment == 0) {
            setSpacingSuppressed(true);
            return;
        }
        setSpacingSuppressed(false);

        if (adjustment != Integer.MIN_VALUE) {
            ensureProps();
        }
        if (hasProps()) {
            props.setSpacingAdjust(adjustment);
        }
    }


    private void setSpacingSuppressed(boolean suppressed) {
        setFlag((short) 1024, suppressed);
    }


    @Override
    final boolean hasLeadingCharacter() {
        return getParentNode() != null && getProperties().getBalanceSingleByteDoubleByteWidth() && isDeleted();
    }


    @Override
    final boolean hasTrailingEdge() throws Exception {
        if (getParentNode() == null) {
            return false;
        }

        // With width balancing on, the edge is dropped unless the context ignores width balance.
        // That happens for non-deleted text, text starting with excluded punctuation, or a font
        // whose ascent scale is below 0.9. Every other attached span keeps the edge.
        if (getProperties().getBalanceSingleByteDoubleByteWidth() && (!isDeleted() || startsWithSpecialChar() || !isDenseFont())) {
            if (!getContext().ignoresWidthBalance()) {
                return false;
            }
        }

        return true;
    }


    private boolean startsWithSpecialChar() throws Exception {
        if (!getProperties().getBalanceSingleByteDoubleByteWidth()) {
            return false;
        }

        return PunctuationTables.isExcludedPunctuation(getText().charAt(0));
    }


    private boolean isDenseFont() {
        if (getContext().getFont().getAscentScale() >= 0.9f) {
            return true;
        }
        return false;
    }


    /**
     * The continuation keeps the full stored text, not the right-to-left view, along with the char
     * class and content kind.
     */
    @Override
    final SpanEntity getNextPart2() throws Exception {
        final TextEntity next;
        next = new TextEntity(text, getLevelOverride());
        next.setContentKind(getContentKind());
        copyStateTo(next);
        return next;
    }


    @Override
    final boolean isFirstInLine() throws Exception {
        if (getTextCode() == 5121) {
            return true;
        }
        return false;
    }


    /**
     * For example, base spacing 3 and a default spacing of 5 give -2. Either term applies alone
     * when only its own test passes.
     */
    private int computeSpacing2() throws Exception {
        int adjustment = 0;

        if (needsSpaceBetween()) {
            adjustment += computeBaseSpacing();
        }

        if (needsBreakWithNext()) {
            adjustment -= getDefaultSpacing();
        }

        return adjustment;
    }


    /**
     * Takes a quarter of the rounded font size times the scale, plus one or two character
     * spacings. The scale is 1 for deleted text or balanced spans, otherwise the ascent scale. For
     * example, with a rounded size of 12, scale 1, spacing 2 and balancing on: (12 + 4) / 4 = 4.
     */
    private int computeBaseSpacing() {
        final int quarterSpace;
        final float scale;

        boolean isRightSideOfSymbol;
        isRightSideOfSymbol = getParentNode() != null && getProperties().getBalanceSingleByteDoubleByteWidth();

        scale = (isDeleted() || isRightSideOfSymbol) ? 1 : getContext().getFont().getAscentScale();
        quarterSpace = (int) ((CollectionUtil.roundSize(getContext().getFont().getSizePoints()) * scale + (isRightSideOfSymbol ? 2 : 1) * getContext().getCharacterSpacing()) / 4.0f);

        return quarterSpace;
    }


    /**
     * Requires a container, far-east layout, not being first in line, and a special neighbor, and
     * two deleted spans never get space. The test pairs this span's last character with the
     * neighbor's first against the paragraph's two auto-space settings.
     */
    private boolean needsSpaceBetween() throws Exception {
        if (isFirstInLine() || !isFarEastLayout() || (BorderBox) getContainer() == null) {
            return false;
        }

        SpanEntity next;
        if ((next = getSpecialNeighbor()) == null) {
            return false;
        }
        if (isDeleted() && next.isDeleted()) {
            return false;
        }
        final char lastChar;
        final char nextChar;
        lastChar = getText().charAt(getText().length() - 1);
        nextChar = next.getText().charAt(0);
        return needsSpaceBetweenChars(lastChar, nextChar, getParagraph().getParagraphFormat().getAddSpaceBetweenFarEastAndAlpha(), getParagraph().getParagraphFormat().getAddSpaceBetweenFarEastAndDigit());
    }


    private int getDefaultSpacing() {
        return getContext().getFont().getMidlinePixels();
    }


    // Decides whether the spacing between this span's last punctuation and the next span's first char is compressed.
    final boolean needsBreakWithNext() throws Exception {
        if (!getContext().hasPunctuationKerning() || !isFarEastLayout() || !getRoot().getTopNode().getProperties().isPunctuationCompression()) {
            return false;
        }

        tika.words.internal.StringUtil.requireNotEmpty(getText());

        char lastChar;
        lastChar = getText().charAt(getText().length() - 1);
        if (PunctuationTables.isExcludedPunctuation(lastChar)) {
            return false;
        }

        final int weight;
        weight = PunctuationTables.getPunctuationWeight(lastChar, getContentKind());
        if (weight == 0) {
            return false;
        }

        final SpanEntity next;
        if ((next = getSpecialNeighbor()) == null) {
            return false;
        }

        // A non-far-east neighbor blocks compression only when word wrap is on.
        if (!NodeUtils.isFarEastKind(next.getContentKind()) && getParagraph().getParagraphFormat().getWordWrap()) {
            return false;
        }

        if (!isTrackingEnabled() || !next.isTrackingEnabled()) {
            return false;
        }

        if (getContext().getFont().isBoldSynthesized() || next.getContext().getFont().isBoldSynthesized()) {
            return false;
        }

        char nextChar;
        nextChar = next.getText().charAt(0);
        if (PunctuationTables.isExcludedPunctuation(nextChar)) {
            return false;
        }

        int weight1;
        weight1 = PunctuationTables.getPunctuationWeight(nextChar, next.getContentKind());

        // Compression pairs are weight 2 with any nonzero next weight, or weight 1 or 3 with next
        // weight 1. For example, 3 followed by 2 gives false.
        if (weight == 2 && weight1 != 0) {
            return true;
        }
        if ((weight == 1 || weight == 3) && weight1 == 1) {
            return true;
        }
        return false;
    }


    private boolean isFarEastLayout() {
        return getParentNode() != null && getProperties().isFarEastLayout();
    }


    // Decides whether extra space goes between a far-east char and a Latin letter or digit.
    private static boolean needsSpaceBetweenChars(char first, char second, boolean addFarEastAlpha, boolean addFarEastDigit) {
        if (!addFarEastAlpha && !addFarEastDigit) {
            return false;
        }

        boolean isFirstFarEast;
        isFirstFarEast = PunctuationTables.isCjk(first);
        if (isFirstFarEast == PunctuationTables.isCjk(second)) {
            return false;
        }

        // Exactly one of the pair is CJK at this point, so the other is the candidate letter or
        // digit.
        char farEast = isFirstFarEast ? first : second;
        char alpha = first == farEast ? second : first;

        if (PunctuationTables.isFullWidth(alpha)) {
            return false;
        }

        if (PunctuationTables.isNoAutoSpaceChar(farEast)) {
            return false;
        }

        if (addFarEastAlpha && CollectionUtil.isLatinLetter(alpha)) {
            return true;
        }

        if (addFarEastDigit && Character.isDigit(alpha)) {
            return true;
        }

        return false;
    }


    /**
     * True when the raw character width at this size, rounded, equals the rounded font size.
     */
    final boolean isSameScriptAt(int size) {
        final SizedFont font;
        font = getContext().getFont();
        return CollectionUtil.roundSize(font.rawCharWidthPoints(size))
                == CollectionUtil.roundSize(getContext().getFont().getSizePoints());
    }
}
