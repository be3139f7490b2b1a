/*
 * Wraps a span of the layout, reached through getElement, and answers the questions asked of a
 * text run. These cover its text with NUL and non-breaking spaces turned into plain spaces, its
 * sizes converted from thousandths, and the font for its level. They also cover whether underline
 * and strikethrough apply and how much of the run fits inside its line. Text, font and the packed
 * position live in fields that stay null or unset until first read, and setPosition can overwrite
 * the position. The constructor resolves the hyperlink id and name once.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

/**
 * A text run over a span. Text, font and position are computed on first use and cached.
 */
class LayoutTextRun extends LayoutEntity
{
	/**
	 * Packed end offset and line offset, meaningful only while positionCached is true.
	 */
	protected long position = 0L;
	protected boolean positionCached;
	protected String text;

	LayoutTextRun(DocumentPart source)
	  throws Exception
	{
	  this(source, null);
	}

	LayoutTextRun(DocumentPart source, String text) throws Exception
	{
	  super(source);

	  // Normalized before validation; null stays null here and is loaded from the span on the
	  // first getText call.
	  this.text = normalizeText(text);
	  if (this.text != null) {
	    // An explicit text must pass StringUtil2.isNotEmpty, or construction fails with
	    // IllegalArgumentException.
	    if (!StringUtil2.isNotEmpty(this.text))
	      throw new IllegalArgumentException("text");
	  }
	  // The style id and name are resolved here only, so later changes to the span's fields do not
	  // update them.
	  initStyleIdAndName();
	}

	final String getText()
	  throws Exception
	{
	  // If the span text is also null, the field stays null and the load is retried on the next
	  // call.
	  if (this.text == null)
	  {
	    this.text = normalizeText(getElement().getText());
	  }
	  return this.text;
	}

	boolean isReversed() {
	  return false;
	}

	/**
	 * The hyperlink the run belongs to, or null.
	 */
	final String getStyleId() {
	  return this.styleId;
	}

	/**
	 * The second name of the link (target frame or title), kept only together with a hyperlink.
	 */
	final String getStyleName() {
	  return this.styleName;
	}

	final ScaledFont getFontInfo() {
	  // Not cached: each call asks the span's context again.
	  return getElement().getContext().getResolvedFont();
	}

	final float getRunWidth()
	  throws Exception
	{
	  // Sizes are stored in thousandths, so 12500 becomes 12.5.
	  return getElement().getWidth() / 1000.0F;
	}

	final float getRunHeight() throws Exception
	{
	  return getElement().getBoundHeight() / 1000.0F;
	}

	/**
	 * The layout box of the span.
	 */
	RectF getSpacing() throws Exception
	{
	  return NodeUtils.toRectF(getElement().getBounds());
	}

	/**
	 * The area of the run: its start and end offsets with the span's top and height.
	 */
	final RectF getRunBounds() throws Exception
	{
	  return new RectF(getStartOffset(), getTopInset(),
	    getRight(), getHeightInset());
	}

	private float getTopInset() throws Exception {
	  return getElement().getTop() / 1000.0F;
	}

	private float getHeightInset() throws Exception {
	  return getElement().getHeight() / 1000.0F;
	}

	final Font getFont()
	  throws Exception
	{
	  // Created once. Later changes to the span's break flag or fit-text range do not alter the
	  // cached font.
	  if (this.font == null)
	  {
	    this.font = createFont();
	  }
	  return this.font;
	}

	private Font createFont() throws Exception {
	  // Level defaults to 2. With a break before, a right-to-left parent gives 1 for a
	  // complex-script container and 2 otherwise. A left-to-right parent gives 0.
	  int level = 2;
	  if (getElement().isPageBreakBefore()) {
	    if (getLine().isRightToLeft())
	      level = getLine().isComplexScript() ? 1 : 2;
	    else
	      level = 0;
	  }
	  // Without a fit-text range, or one whose text needs no scaling, the context's default font
	  // for that level is used; otherwise the font is scaled by the range's ratio.
	  if ((getElement().getJustifyRange() == null) ||
	    (getElement().getJustifyRange().isRatioUnset())) {
	    // The level is 0, 1 or 2 here, so the byte cast loses nothing.
	    return getElement().getContext().
	      getFont((byte)level);
	  }
	  return getElement().getContext().
	    createFont(getElement().getJustifyRange().getRatio(),
	    (byte)level);
	}

	final boolean crossesBoundary()
	  throws Exception
	{
	  // The run starts at or before the line width and ends past it. With line width 10000, end
	  // offset 8000 and width 3000, it crosses, and getClippedWidth returns (10000 - 8000) / 1000
	  // = 2.0.
	  if ((getElement().isPageBreakBefore()) &&
	    (getElement().getRightEdgeWithPadding() <= getLine().getWidth()) &&
	    (getElement().getRightEdgeWithPadding() + getElement().getWidth() > getLine().getWidth()))
	    return true;
	  return false;
	}

	private boolean startsAfterBoundary()
	  throws Exception
	{
	  // A run starting past the line width has zero visible width and gets no underline or
	  // strikethrough.
	  if ((getElement().isPageBreakBefore()) &&
	    (getElement().getRightEdgeWithPadding() > getLine().getWidth()))
	    return true;
	  return false;
	}

	private boolean isAtLineEnd()
	{
	  // True only with a break before, left-to-right text and a fit flag equal to the container's
	  // fit mode.
	  boolean sameFit = getElement().isEnabledFlag() == getLine().isInFitTextCell();
	  if ((getElement().isPageBreakBefore()) &&
	    (!getLine().isRightToLeft()) && (sameFit)) {
	    return true;
	  }
	  return false;
	}

	/**
	 * The width of the run that lies within the line.
	 */
	final float getClippedWidth()
	  throws Exception
	{
	  // Without a break before, both boundary tests are false and the full run width is returned.
	  // Example: line width 10000 and end offset 12000 give 0 here.
	  if (startsAfterBoundary()) return 0.0F;

	  if (crossesBoundary()) {
	    return (getLine().getWidth() - getElement().getRightEdgeWithPadding()) / 1000.0F;
	  }

	  return getRunWidth();
	}

	boolean hasUnderline()
	  throws Exception
	{
	  // Runs at the line end or past the line are never underlined, whatever the underline mode.
	  if ((getElement().getContext().getUnderline() == 0) || (isAtLineEnd()) ||
	    (startsAfterBoundary()))
	    return false;
	  // Underline mode 2 skips the listed type codes; other non-zero modes underline every
	  // remaining run.
	  if (getElement().getContext().getUnderline() == 2)
	  {
	    if ((getElement().getNodeKind() == 10754) ||
	      (getElement().getNodeKind() == 12803) ||
	      (getElement().getNodeKind() == 9747) ||
	      (getElement().getNodeKind() == 10770) ||
	      (getElement().getNodeKind() == 10782)) return false;
	  }
	  return true;
	}

	/**
	 * Whether the run is struck through.
	 */
	boolean hasEmphasis()
	  throws Exception
	{
	  // Any non-zero strike mode is treated alike; unlike hasUnderline, no node kinds are
	  // excluded.
	  if (getElement().getContext().getStrikeMode() == 0) return false;

	  // Zero-width runs never get a strikethrough.
	  if (getRunWidth() == 0.0F) return false;
	  if (isAtLineEnd()) return false;
	  if (startsAfterBoundary()) return false;
	  return true;
	}

	@Override
	long getLength() throws Exception {
	  // x is the end offset and y the line offset. Both are cached until setPosition replaces
	  // them.
	  if (!this.positionCached) {
	    // Dividing by 1000 converts the stored thousandths into the float units that FixedPoint
	    // packs, so 8000 becomes 8.0.
	    this.position = FixedPoint.pack(getElement().getRightEdgeWithPadding() / 1000.0F,
	      getElement().getAvailableWidth() / 1000.0F);
	    this.positionCached = true;
	  }
	  return this.position;
	}

	@Override
	final void setPosition(long position) {
	  // Marking the value as cached stops getLength from recomputing it from the span afterwards.
	  this.position = position;
	  this.positionCached = true;
	}

	@Override
	final float getRight()
	  throws Exception
	{
	  // Without a source the edge is 0 rather than delegating to the base class.
	  if (this.source == null) return 0.0F;
	  return super.getRight();
	}

	@Override
	final float getBottom()
	  throws Exception
	{
	  if (this.source == null) return 0.0F;
	  return super.getBottom();
	}

	/**
	 * The line that holds the span.
	 */
	private LineNode getLine() {
	  return (LineNode) getElement().getContainer();
	}

	final SpanEntity getElement() {
	  // Most methods dereference this result without a null check, so a source that is a
	  // SpanEntity is a precondition for them.
	  return NodeUtils.safeCast(this.source, SpanEntity.class);
	}

	/**
	 * The extra spacing between the characters of the run, in points.
	 */
	final double getCharSpacing()
	  throws Exception
	{
	  return getElement().getExtraSpacing() / 1000.0F;
	}

	final boolean isEightBit() throws Exception
	{
	  // The whole mask is compared with 5121 rather than tested bit by bit, so any extra bits make
	  // this false.
	  if (getElement().getKindMask() == 5121) return true;
	  return false;
	}

	private static String normalizeText(String text)
	{
	  if (text == null) return null;
	  String cleanText = text;

	  // NUL and non-breaking spaces become ordinary spaces, so later code sees only one kind of
	  // space.
	  cleanText = MessageFormatter.replace(cleanText, '\000', ' ');
	  cleanText = MessageFormatter.replace(cleanText, '\u00a0', ' ');
	  return cleanText;
	}

	final boolean isHidden() {
	  return getElement().getContext().isHidden();
	}

	final boolean shouldJustify(boolean checkEdgeSpaces) throws Exception
	{
	  boolean hasFixedSpace = false;
	  if (checkEdgeSpaces) {
	    // hasFixedSpace stays false unless the span is a SpacesEntity whose needsMeasure returns
	    // true.
	    SpacesEntity spaceProps = NodeUtils.safeCast(getElement(), SpacesEntity.class);
	    hasFixedSpace = (spaceProps != null) && (spaceProps.needsMeasure());
	  }

	  // Printable when the text has more than one character and has either non-zero spacing
	  // (without the list-label condition) or a fixed space needing measure. Otherwise only hidden
	  // runs count.
	  int hasSpacing = (!hasListLabel()) && (getElement().getExtraSpacing() != 0) ? 1 : 0;
	  // getText may load the text from the span here. Example: text "ab" with extra spacing 50 and
	  // no active text shaping gives true, while text "a" gives true only when hidden.
	  if (((getText() != null) && (getText().length() > 1) && ((hasSpacing != 0) || (hasFixedSpace)))) {
	    return true;
	  }

	  return isHidden();
	}

	private boolean hasListLabel()
	  throws Exception
	{
	  // Each link of the settings chain is checked for null before the next one is read.
	  if ((getElement().isTextRun()) && (getElement().getParentNode() != null) &&
	    (getElement().getParentNode().getSettings() != null) &&
	    (getElement().getParentNode().getSettings().isTextShapingActive())) {
	    return true;
	  }
	  return false;
	}

	/**
	 * Whether the run may be laid out and split at all.
	 */
	boolean isSplittable() throws Exception {
	  return true;
	}

	/**
	 * Whether the run has anything to draw.
	 */
	boolean hasContent() throws Exception {
	  return true;
	}

	/**
	 * One run per text element, placed one after the other.
	 */
	final ArrayList<LayoutTextRun> splitIntoWords() throws Exception
	{
	  TextSegmenter segmenter = new TextSegmenter(this);
	  // Each call builds a new segmenter and a new list; nothing is cached on this run.
	  return segmenter.split();
	}

	private void initStyleIdAndName()
	  throws Exception
	{
	  this.styleId = null;
	  this.styleName = null;

	  // The nearest enclosing HYPERLINK (88), REF (3), NOTEREF (72) or PAGEREF (37) field is used,
	  // else the span itself. The link address becomes the style id and the second name (a
	  // hyperlink field's target frame, a shape's title) the style name.
	  HyperlinkSource src = NodeUtils.safeCast(
	    getElement().findFieldNode(false, 88, 3, 72, 37), HyperlinkSource.class);
	  if (src == null)
	  {
	    src = NodeUtils.safeCast(getElement(), HyperlinkSource.class);
	  }
	  if (src == null) {
	    return;
	  }
	  // Empty names are treated like missing ones, so a link with an empty address leaves both
	  // fields null.
	  if (StringUtil2.isNotEmpty(src.getFirstName()))
	  {
	    this.styleId = src.getFirstName();
	  }
	  if (StringUtil2.isNotEmpty(src.getSecondName()))
	  {
	    this.styleName = src.getSecondName();
	  }
	  // A style name is kept only together with a style id.
	  if (this.styleId == null) this.styleName = null;
	}

	private String styleId;
	private String styleName;

	/**
	 * Filled by getFont on its first call.
	 */
	private Font font;
}
