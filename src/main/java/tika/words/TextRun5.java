package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Rect;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import java.util.ArrayList;

/**
 * A text run over a Span element. Text, font and position are computed on first use and cached.
 */
class TextRun5 extends ShapeLayout5
{
	protected long cachedPosition = 0L;
	protected boolean positionCached;
	protected String text;

	TextRun5(DocumentNode element)
	  throws Exception
	{
	  this(element, null);
	}

	TextRun5(DocumentNode element, String text) throws Exception
	{
	  super(element);

	  // Normalized before validation; null stays null here and is loaded from the props on the
	  // first getText call.
	  this.text = normalizeText(text);
	  if (this.text != null) {
	    MessageFormatter.checkArgument(this.text, StringUtil.isValid(this.text));
	  }
	  initTitleAndTarget();
	}

	final String getText()
	  throws Exception
	{
	  // If the props text is also null, the field stays null and the load is retried on the next
	  // call.
	  if (this.text == null)
	  {
	    this.text = normalizeText(getProps().getText());
	  }
	  return this.text;
	}

	boolean isReversed() {
	  return false;
	}

	final String getTitle() {
	  return this.title;
	}

	final String getTarget() {
	  return this.target;
	}

	final SizedFont getFontMetrics() {
	  return getProps().getContext().getSizedFont();
	}

	final float getRunWidth()
	  throws Exception
	{
	  // Sizes are stored in thousandths, so 12500 becomes 12.5.
	  return getProps().getWidth3() / 1000.0F;
	}

	final float getRunHeight() throws Exception
	{
	  return getProps().getHeightValue() / 1000.0F;
	}

	Rect getBounds() throws Exception
	{
	  return CollectionUtil.toRect(getProps().createLayoutBox());
	}

	final Rect getOuterBounds() throws Exception
	{
	  return new Rect(getLeft(), getLeftInset(), 
	    getRight(), getRightInset());
	}

	private float getLeftInset() throws Exception {
	  return getProps().getTop() / 1000.0F;
	}

	private float getRightInset() throws Exception {
	  return getProps().getHeight() / 1000.0F;
	}

	final Font getFont()
	  throws Exception
	{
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
	  if (getProps().hasBreakBefore()) {
	    ShapeFill styleSource = getProps().getContainer().getParentNode().getProperties();
	    if (styleSource.isRightToLeft())
	      level = ((LineContainer)getProps().getContainer()).isComplexScript() ? 1 : 2;
	    else
	      level = 0;
	  }
	  // A missing or empty style source falls back to the context's default font for that level.
	  if ((getProps().getStyleSource() == null) || 
	    (getProps().getStyleSource().isEmpty())) {
	    return getProps().getContext().
	      getDefaultFont((byte)level);
	  }
	  return getProps().getContext().
	    getStyledFont(getProps().getStyleSource().getBaseLevel(), 
	    (byte)level);
	}

	final boolean crossesBoundary()
	  throws Exception
	{
	  // The run starts at or before the line width and ends past it. With line width 10000, end
	  // offset 8000 and width 3000, it crosses, and getVisibleWidth returns (10000 - 8000) / 1000
	  // = 2.0.
	  if ((getProps().hasBreakBefore()) && 
	    (getProps().getEndOffset() <= ((LineContainer)getProps().getContainer()).getLineWidth()) && 
	    (getProps().getEndOffset() + getProps().getWidth3() > ((LineContainer)getProps().getContainer()).getLineWidth()))
	    return true;
	  return false;
	}

	private boolean startsAfterBoundary()
	  throws Exception
	{
	  // A run starting past the line width has zero visible width and gets no underline or
	  // strikethrough.
	  if ((getProps().hasBreakBefore()) && 
	    (getProps().getEndOffset() > ((LineContainer)getProps().getContainer()).getLineWidth()))
	    return true;
	  return false;
	}

	private boolean isAtLineEnd()
	{
	  // True only with a break before, left-to-right text and a fit flag equal to the container's
	  // fit mode.
	  boolean sameFit = getProps().isFitText() == ((LineContainer)getProps().getContainer()).getFitMode();
	  if ((getProps().hasBreakBefore()) && 
	    (!getProps().getProperties().isRightToLeft()) && (sameFit)) {
	    return true;
	  }
	  return false;
	}

	final float getVisibleWidth()
	  throws Exception
	{
	  if (startsAfterBoundary()) return 0.0F;

	  if (crossesBoundary()) {
	    return (((LineContainer)getProps().getContainer()).getLineWidth() - getProps().getEndOffset()) / 1000.0F;
	  }

	  return getRunWidth();
	}

	boolean hasUnderline()
	  throws Exception
	{
	  if ((getProps().getContext().getUnderline() == 0) || (isAtLineEnd()) || 
	    (startsAfterBoundary()))
	    return false;
	  // Underline mode 2 skips the listed type codes; other non-zero modes underline every
	  // remaining run.
	  if (getProps().getContext().getUnderline() == 2)
	  {
	    if ((getProps().getTypeCode() == 10754) || 
	      (getProps().getTypeCode() == 12803) || 
	      (getProps().getTypeCode() == 9747) || 
	      (getProps().getTypeCode() == 10770) || 
	      (getProps().getTypeCode() == 10782)) return false;
	  }
	  return true;
	}

	boolean hasDecoration()
	  throws Exception
	{
	  if (getProps().getContext().getStrikethrough() == 0) return false;

	  // Zero-width runs never get a strikethrough.
	  if (getRunWidth() == 0.0F) return false;
	  if (isAtLineEnd()) return false;
	  if (startsAfterBoundary()) return false;
	  return true;
	}

	@Override
	long getPosition() throws Exception {
	  // x is the end offset and y the line offset. Both are cached until setPosition replaces
	  // them.
	  if (!this.positionCached) {
	    this.cachedPosition = CollectionUtil.packPoint(
	      CollectionUtil.makePoint(getProps().getEndOffset(), getProps().getLineOffset()));
	    this.positionCached = true;
	  }
	  return this.cachedPosition;
	}

	@Override
	final void setPosition(long position) {
	  this.cachedPosition = position;
	  this.positionCached = true;
	}

	@Override
	final float getRight()
	  throws Exception
	{
	  // Without an element the edge is 0 rather than delegating to the base class.
	  if (this.element == null) return 0.0F;
	  return super.getRight();
	}

	@Override
	final float getBottom()
	  throws Exception
	{
	  if (this.element == null) return 0.0F;
	  return super.getBottom();
	}

	final Span getProps() {
	  return (Span)CollectionUtil.safeCast(this.element, Span.class);
	}

	final double getAdvance()
	  throws Exception
	{
	  return getProps().computeSpacing() / 1000.0F;
	}

	final boolean isEightBit() throws Exception
	{
	  if (getProps().getTextCode() == 5121) return true;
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
	  return getProps().getContext().isHidden();
	}

	final boolean isPrintable(boolean checkEdgeSpaces) throws Exception
	{
	  boolean hasFixedSpace = false;
	  if (checkEdgeSpaces) {
	    SpaceRun spaceProps = (SpaceRun)CollectionUtil.safeCast(getProps(), SpaceRun.class);
	    hasFixedSpace = (spaceProps != null) && (spaceProps.needsMeasure());
	  }

	  // Printable when the text has more than one character and has either non-zero spacing
	  // (without the list-label condition) or a fixed space needing measure. Otherwise only hidden
	  // runs count.
	  int hasSpacing = (!hasListLabel()) && (getProps().computeSpacing() != 0) ? 1 : 0;
	  if (((getText().length() > 1) && ((hasSpacing != 0) || (hasFixedSpace)))) {
	    return true;
	  }

	  return isHidden();
	}

	private boolean hasListLabel()
	  throws Exception
	{
	  // Each link of the settings chain is checked for null before the next one is read.
	  if ((getProps().isRevisionAware()) && (getProps().getParentNode() != null) && 
	    (getProps().getRoot() != null) && (getProps().getRoot().getSettings() != null) && 
	    (getProps().getRoot().getSettings().isTextShapingActive())) {
	    return true;
	  }
	  return false;
	}

	boolean isBreakable() throws Exception {
	  return true;
	}

	boolean hasWidth() throws Exception {
	  return true;
	}

	final ArrayList<TextRun5> splitRuns() throws Exception
	{
	  TextSegmenter segmenter = new TextSegmenter(this);
	  return segmenter.split();
	}

	private void initTitleAndTarget()
	  throws Exception
	{
	  this.title = null;
	  this.target = null;

	  // The nearest ancestor of the listed kinds is used, else the props itself. A hyperlink
	  // becomes the title and alt text becomes the target.
	  TextSource src = 
	    (TextSource)getProps().findAncestor(false, 88, 3, 72, 37);
	  if (src == null)
	  {
	    src = (TextSource)CollectionUtil.safeCast(getProps(), TextSource.class);
	  }
	  if (src == null) {
	    return;
	  }
	  if (StringUtil.hasText(src.getHyperlink()))
	  {
	    this.title = src.getHyperlink();
	  }
	  if (StringUtil.hasText(src.getAltText()))
	  {
	    this.target = src.getAltText();
	  }
	  // A target is kept only together with a title.
	  if (this.title == null) this.target = null;
	}

	private String title;
	private String target;

	private Font font;
}
