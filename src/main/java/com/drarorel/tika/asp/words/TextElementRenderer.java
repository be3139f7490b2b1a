package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontRunEnumerator;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.ArrayList;

/**
* Processes SVG text elements (text, tspan), adding text chunks to the current
* drawing layer. Handles font fallback, text-anchor positioning,
* baseline alignment, and whitespace normalization.
*/
final class TextElementRenderer {
	/**
	 * Initializes a new instance of the TextElementRenderer class.
	 * @param context SVG rendering context.
	 * @param fontProvider Font resolver for fallback lookups.
	 */
	TextElementRenderer(SvgContext context, FontFactory fontProvider) {
		this.context = context;
		this.fontProvider = fontProvider;
	}

	/**
	 * Processes a text or tspan element, adjusting text position and recursing into children.
	 * @param shapeNode The text or tspan shape node to process.
	 */
	final void processTspan(SvgNode shapeNode) throws Exception
	{
		// Each text or tspan gets its own layer, so its clip and transform cover only its own
		// chunks and nested tspans. Every push needs the popLayer call further down.
		context.pushLayer(true);

		// apply clip
		{
			String clipId = shapeNode.getStyle().getUrl("clip-path");
			Path clip = null;
			// An absent or empty clip-path reference sets a null clip on the new layer.
			if (StringUtil2.isNotEmpty(clipId)) {
				clip = context.getClipPath(clipId);
			}
			context.currentLayer().setClip(clip);
		}

		// apply transforms
		{
			Transform matrix;
			// Any parsed transform, even the identity, restarts the cursor at 0,0. Only a
			// non-identity transform is applied to the layer.
			if ((matrix = SvgAttributeParser.parseTransform(context, shapeNode, null)) != null && !matrix.isIdentity())
				context.currentLayer().applyTransform(matrix);

			// if we have a new transform, then the value of x and y are in the new translation
			if (matrix != null) {
				currentX = 0;
				currentY = 0;
			}
		}

		// compute tspan current dx, dy
		float x = SvgAttributeParser.getLengthAsFloat(context, shapeNode, "x", currentX);
		float y = SvgAttributeParser.getLengthAsFloat(context, shapeNode, "y", currentY);
		float dx = SvgAttributeParser.getLengthAsFloat(context, shapeNode, "dx", 0);
		float dy = SvgAttributeParser.getLengthAsFloat(context, shapeNode, "dy", 0);
		currentX = x + dx;
		currentY = y + dy;

		// render child text elements
		processChildren(shapeNode);

		// align the text if they are anchored
		applyTextAnchor(shapeNode);

		// The layer is popped only after anchoring has shifted its chunks. The chunk list is
		// cleared only when a root text element finishes, so nested tspans anchor against chunks
		// from earlier siblings too.
		context.popLayer();

		// clear the text chunks once the root <text> element is done
		if ("text".equals(shapeNode.getTagName()))
			this.textChunks.clear();
	}

	/**
	 * Resets the current text cursor position to the origin.
	 */
	final void reset()
	{
		this.currentX = 0f;
		this.currentY = 0f;
	}

	/**
	 * The result is positive to raise the text, because appendTextChunk subtracts it from y.
	 * Values of type 4 or 3 are read as lengths. sub gives a negative shift and super a positive
	 * one. A percentage scales the font size, so 50% of 12 gives 6. Anything else gives 0.
	 */
	private float computeBaselineShift(SvgNode shapeNode, ScaledFont font) {
		CssDeclaration baselineShift;
		if ((baselineShift = shapeNode.getStyle().get("baseline-shift")) == null)
			return 0f;

		if (baselineShift.hasType(4) || baselineShift.hasType(3)) {
			return (float) SvgAttributeParser.getLengthAsDouble(context, shapeNode, "baseline-shift", 0);
		}
		else if (baselineShift.getValue().getFirstTerm().matches(CssValue.SUB)) // sub
		{
			return -(font.getSize() - font.getDescentPoints() / 2f
					- font.getFont().scaleToUnits(font.getFont().getSubscriptOffset(), font.getSize()));
		}
		else if (baselineShift.getValue().getFirstTerm().matches(CssValue.SUPER)) // super
		{
			return font.getSize() + font.getDescentPoints() / 2f
					- font.getFont().scaleToUnits(font.getFont().getSuperscriptOffset(), font.getSize());
		}
		else if (baselineShift.hasType(5)) // percentage
		{
			return (float) shapeNode.getStyle().getPercent("baseline-shift") / 100f * font.getSize();
		}

		return 0;
	}

	/**
	 * Adjusts text chunk positions after a tspan to honor the text-anchor property
	 * (start, middle, or end), shifting previous chunks backward or centering them.
	 * @param shapeNode The tspan node whose text-anchor is applied.
	 */
	private void applyTextAnchor(SvgNode shapeNode) throws Exception
	{
		// ignore if this tspan has no parent
		if (shapeNode.getParentElement() == null)
			return;

		// ignore <tref>
		if ("tref".equals(shapeNode.getTagName()))
			return;

		// ignore <text> container that has <tspan> children
		if ("text".equals(shapeNode.getTagName()) && hasTspanChild(shapeNode))
			return;

		// retrieve text-anchor
		String textAnchor = shapeNode.getStyle().getString("text-anchor");

		// a <tspan> without its own position uses the text-anchor property of its parent element.
		if ("tspan".equals(shapeNode.getTagName())
				&& !isNewPosition(shapeNode)
				&& !shapeNode.isRoot()) {
			// A tspan without its own x or dx continues its parent's run, so it aligns with the
			// parent's text-anchor instead of its own.
			textAnchor = shapeNode.getParentElement().getStyle().getString("text-anchor");
		}

		if (MessageFormatter.isNullOrEmpty(textAnchor))
			return;

		DrawCanvas canvas = context.currentLayer();
		// Element 3 of the layer transform is compared with angles. A value near 90 or 270 counts
		// as vertical, and anchoring then uses the bounds height instead of the width.
		float len = Math.abs(getTranslationY(canvas));
		boolean vertical = isVertical(len);
		if (!vertical)
			canvas = rotateTransform(len, getTranslationY(canvas), canvas);

		// compute rendering metrics
		BoundsCalculator2 visitor;
		RectF bounds = (visitor = new BoundsCalculator2()).calculate((Drawable) canvas);
		float advance = getTextAnchorOffset(textAnchor, vertical ? bounds.getHeight() : bounds.getWidth());

		// start, unknown keywords and empty bounds give 0, which leaves the chunks and the cursor
		// unchanged.
		if (DoubleUtil.isZero(advance))
			return;

		// The cursor moves back by the same amount, so the next chunk follows the shifted text.
		adjustPreviousChunks(advance);
		currentX -= advance;
	}

	/**
	 * For values other than 0, 180 and 360, the bounds are measured on a clone rotated by the
	 * negated value. The live layer is left untouched.
	 */
	private static DrawCanvas rotateTransform(float len, float translationY, DrawCanvas canvas) {
		if (!DoubleUtil.isZero(len)
				&& !DoubleUtil.areEqual(180f, len)
				&& !DoubleUtil.areEqual(360f, len)) {
			canvas = (DrawCanvas) canvas.copy();
			canvas.getTransform().rotate(-translationY);
		}
		return canvas;
	}

	private static boolean isVertical(float len) {
		if (DoubleUtil.areEqual( 90f, len)
				|| DoubleUtil.areEqual(270f, len)) {
			return true;
		}
		return false;
	}

	private static float getTranslationY(DrawCanvas canvas) {
		if (canvas.getTransform() != null) {
			float[] result = canvas.getTransform().getElements();
			if (result != null)
				return result[3];
		}
		return 0;
	}

	/**
	 * Shifts previously added text chunks backward by the given offset,
	 * used when applying text-anchor alignment.
	 * @param advance Horizontal distance to shift preceding chunks.
	 */
	private void adjustPreviousChunks(float advance) {
		// No chunk has been emitted yet, so there is nothing to shift.
		if (textChunks.size() == 0)
			return;

		// adjust previous text position
		PaintResult paintResult;
		// Chunks are walked backward from the newest one, and only those with the same y as the
		// newest are shifted. The walk stops after the first chunk whose isOpaque() is true.
		float lastY = FixedPoint.getY((paintResult = textChunks.get(textChunks.size() - 1)).getPaint().getPosition());
		Annotation paint;
		for (int i = textChunks.size() - 1; i >= 0; i--) {
			if (!DoubleUtil.areEqual(FixedPoint.getY((paint = textChunks.get(i).getPaint()).getPosition()), lastY))
				break;

			// The low 32 bits of the packed position hold the bits of x as a float. x moves by
			// -advance and y is repacked unchanged.
			paint.setPosition(FixedPoint.pack(Float.intBitsToFloat((int) paint.getPosition()) - advance, FixedPoint.getY(paint.getPosition())));

			if (textChunks.get(i).isOpaque())
				break;
		}
	}

	private static boolean hasTspanChild(SvgNode shapeNode) {
		if (shapeNode == null)
			return false;

		// test if it contains <tspan> child
		for (SvgNode item : shapeNode.getChildList()) {
			if ("tspan".equals(item.getTagName()))
				return true;
		}
		return false;
	}

	/**
	 * Iterates over the child nodes of a text element and dispatches each
	 * to addTextRun, processTspan, or a warning for unsupported elements.
	 * @param shapeNode The parent text element whose children are processed.
	 */
	private void processChildren(SvgNode shapeNode) throws Exception
	{
		for (SvgNode child : shapeNode.getChildList()) {
			// The indices come from the keywords table. 0 is the empty prefix of text content, 1
			// is tref (skipped), and 2 is tspan, which recurses with the shared cursor. Every
			// other element only raises a warning.
			switch (keywords.indexOf(child.getTagName())) {
				case 0: // text content
					addTextRun(child, child.getValue());
					break;
				case 1: // tref
					break;
				case 2: // tspan
					processTspan(child);
					break;
				default:
					context.warn(1, MessageFormatter.format("'{0}' element is not supported.", child.getTagName()));
					break;
			}
		}
	}

	/**
	 * Adds a text chunk for the given text value, applying whitespace
	 * normalization and font resolution based on node style.
	 * @param shapeNode SVG node carrying text style attributes.
	 * @param value Raw text content to render.
	 */
	private void addTextRun(SvgNode shapeNode, String value) throws Exception
	{
		value = normalizeWhitespace(value);

		// The font size defaults to 12 when no font-size property is set.
		double fontSize = 12;
		if (shapeNode.getStyle().get("font-size") != null)
			fontSize = SvgAttributeParser.getLengthAsDouble(context, shapeNode, "font-size", 12);

		// In the calls below, the first chunk counts as a new position when the parent has a
		// positive x or dx. The separator space never does.
		ScaledFont font = context.getOptions().createGlyphs(shapeNode.getStyle().resolveFontFamily(context.getOptions()), (float) fontSize, getFontStyle(shapeNode));

		// add a text chunk to the shape tree
		appendTextChunk(shapeNode, value, font, isNewPosition(shapeNode.getParentElement()));

		// add a space if the text is not the last child
		if (!isLastChild(shapeNode))
			appendTextChunk(shapeNode, " ", font, false);
	}

	/**
	 * Collapses runs of whitespace characters in a string to a single space,
	 * trimming leading whitespace.
	 * @param value The raw text to normalize.
	 * @return Text with normalized whitespace.
	 */
	private static String normalizeWhitespace(String value) {
		// Text without whitespace is returned as is. Otherwise leading whitespace is dropped and
		// each run collapses to one space. Trailing whitespace vanishes because a space is written
		// only before a following non-whitespace char, so "  a \n b  " becomes "a b".
		// All-whitespace input gives an empty string.
		if (!CssValueParser.containsWhitespace(value))
			return value;

		int len;
		char ch = 0;
		boolean isSpacePreceding = false;

		StringBuilder buff = new StringBuilder(value.length());

		// skip leading whitespace chars
		for (len = 0; len < value.length(); len++) {
			ch = value.charAt(len);
			if (!CssValueParser.isWhitespaceChar(ch))
				break;
		}

		// append chars, convert continuous whitespace to a single space
		for (; len < value.length(); len++) {
			ch = value.charAt(len);
			if (CssValueParser.isWhitespaceChar(ch)) {
				isSpacePreceding = true;
				continue;
			}

			if (isSpacePreceding) {
				buff.append(' ');
				isSpacePreceding = false;
			}

			buff.append(ch);
		}

		// do not append trailing whitespace
		return buff.toString();
	}

	/**
	 * Creates an Annotation (text run) node positioned at the current text cursor,
	 * advances the cursor by the measured text width, and tracks the chunk.
	 * @param shapeNode SVG node providing position and style context.
	 * @param value Text string to render.
	 * @param font Scaled font to use for measurements.
	 * @param isNewPosition Whether this chunk starts at an explicit x/y position.
	 */
	private void appendTextChunk(SvgNode shapeNode, String value, ScaledFont font, boolean isNewPosition) throws Exception
	{
		// apply baseline vertical offset if specified
		// note: 'alignment-baseline' is not supported
		float baseline = computeBaselineShift(shapeNode, font) + getBaselineOffset(shapeNode, font);

		// initialize text position
		long position = FixedPoint.pack(currentX, currentY - baseline);

		// create a text run
		Color2 fontColor = getFillPaint(shapeNode);
		boolean rtl = shapeNode.getStyle().stringEquals("direction", "rtl");
		long size = measureText(value, font);
		Annotation paint = new Annotation(font, fontColor, Color2.EMPTY, position, value, size, 0, rtl);

		context.addNode(paint);

		// add text chunk
		NodeUtils.addItem(textChunks, new PaintResult(paint, isNewPosition));
		// The low 32 bits of size hold the measured width as float bits. Advancing by that width
		// makes the next chunk start where this one ends.
		currentX += Float.intBitsToFloat((int) size);
	}

	private long measureText(String value, ScaledFont font) throws Exception {
		float width = 0;

		// Runs flagged by needsFallback() are measured with a fallback font and all widths are
		// summed. The packed height is always the main font's height.
		for (FontRunEnumerator it = new FontRunEnumerator(value, font); it.moveNext(); ) {
			width += (it.needsFallback() ? resolveFallbackFont(font, it.getText()) : font).getTextWidthPoints(it.getText());
		}

		return FloatUtil.packFloats(width, font.getHeightPoints());
	}

	private ScaledFont resolveFallbackFont(ScaledFont font, String value) {
		FontFile embeddedFont;
		// The fallback is chosen by the first code point of the run. When none is found, the
		// original font is used. A fallback keeps the original size and flags.
		if ((embeddedFont = fontProvider.applyFallback(font.getFont(), NodeUtils.codePointAt(value, 0), true)) == null) {
			return font;
		}

		return new ScaledFont(font.getSize(), font.getFlags(), embeddedFont);
	}

	/**
	 * Negative offsets lower the text. With size 12 and descent 3, middle gives -3, mathematical
	 * -6 and hanging -9.
	 */
	private static float getBaselineOffset(SvgNode shapeNode, ScaledFont font) {
		String baseline;
		if (!StringUtil2.isNotEmpty(baseline = getDominantBaseline(shapeNode)))
			return 0f;

		switch (keywords.indexOf(baseline)) {
			case 6: // middle
				return -(font.getSize() / 2f - font.getDescentPoints());

			case 7: // central
				return -(font.getHeightPoints() / 2f - font.getDescentPoints());

			case 8: // mathematical
				return -font.getSize() / 2f;

			case 9: // hanging
				return -font.getSize() + font.getDescentPoints();

			default:
				return 0;
		}
	}
	
	/**
	 * Lookup order is the node's own dominant-baseline, then a text or tspan parent's, then a text
	 * grandparent's (only when isValid()). An empty result gives no offset.
	 */
	private static String getDominantBaseline(SvgNode shapeNode) {
		//Text depending on parent.
		if (hasAttribute(shapeNode, "dominant-baseline"))
		{
			return shapeNode.getStyle().getString("dominant-baseline");
		}
		else if (shapeNode.getParentElement() != null && ("tspan".equals(shapeNode.getParentElement().getTagName()) || "text".equals(shapeNode.getParentElement().getTagName()))
				&& hasAttribute(shapeNode.getParentElement(), "dominant-baseline"))
		{
			return shapeNode.getParentElement().getStyle().getString("dominant-baseline");
		}
		//Text depending on parent. Going-up further in hierarchy
		else if (shapeNode.isValid() 
				&& shapeNode.getParentElement() != null 
				&& shapeNode.getParentElement().getParentElement() != null
				&& "text".equals(shapeNode.getParentElement().getParentElement().getTagName()))
		{
			return shapeNode.getParentElement().getParentElement().getStyle().getString("dominant-baseline");
		}
		else
		{
			return "";
		}
	}
	
	private static boolean hasAttribute(SvgNode textNode, String attributeName) {
		if (textNode.getStyle().get(attributeName) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests if the given text node is the last child of its parent,
	 * accounting for whether the parent is a text element.
	 * @param shapeNode The text node to test.
	 * @return true if this is the last child.
	 */
	private static boolean isLastChild(SvgNode shapeNode) {
		// Returns true when there is no previous sibling: of the node itself when the parent is
		// text, otherwise of the parent. A null parent throws.
		if (("text".equals(shapeNode.getParentElement().getTagName())
				? shapeNode.getPreviousSibling()
				: shapeNode.getParentElement().getPreviousSibling()) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Determines whether a shape node specifies an explicit new position
	 * via x or dx attributes (but not a transform).
	 * @param shapeNode The node to check for positional attributes.
	 * @return true if this node begins a new text position.
	 */
	private boolean isNewPosition(SvgNode shapeNode) {
		if (shapeNode == null)
			return false;

		float x = SvgAttributeParser.getLengthAsFloat(context, shapeNode, "x", 0);
		float dx = SvgAttributeParser.getLengthAsFloat(context, shapeNode, "dx", 0);

		if ("tspan".equals(shapeNode.getTagName())) {
			float parentX = shapeNode.getParentElement() != null
					? SvgAttributeParser.getLengthAsFloat(context, shapeNode.getParentElement(), "x", 0)
					: 0;

			// For a tspan, x counts only when it is positive and differs from the parent's x. dx
			// counts only when positive. Zero or negative x or dx never marks a new position for
			// any element.
			if ((x > 0 && !DoubleUtil.areEqual(x, parentX)) || dx > 0)
				return true;

			return false;
		}

		if ((x > 0) || (dx > 0))
			return true;

		return false;
	}

	private static Color2 getFillPaint(SvgNode shapeNode) {
		// initialize pen and brush
		Color2 color = Color2.BLACK;

		// retrieve text color
		String fill;
		// A missing, empty or "none" fill keeps black.
		if (shapeNode.getStyle().get("fill") != null
				&& StringUtil2.isNotEmpty(fill = shapeNode.getStyle().get("fill").getValue().toCssString())
				&& !"none".equals(fill)) {
			color = CssValueParser.parseColor(fill);
		}

		// apply text opacity to color
		double opacity;
		if (!color.isEmpty()) {
			// A fill-opacity of at least 0 and below 1 becomes the alpha, so 0.5 gives 127. Other
			// values leave the color opaque.
			if ((opacity = SvgAttributeParser.getOpacity(shapeNode, "fill-opacity")) >= 0
					&& opacity < 1) {
				color = new Color2((int) (opacity * 255), color);
			}
		}


		return color;
	}

	/**
	 * Computes the bitmask font style (bold, italic, underline, strikethrough)
	 * from the CSS style of a text node.
	 * @param shapeNode The SVG node whose style is inspected.
	 * @return Integer bitmask representing the font style.
	 */
	private static int getFontStyle(SvgNode shapeNode)
	{
		// initialize font style
		int style = 0;
		// Bits are 1 bold, 2 italic, 4 underline and 8 line-through.
		if (shapeNode.getStyle().stringEquals("font-style", "italic"))
			style = 1 << 1;

		// set font weight
		style = getFontWeightFlags(shapeNode, style);

		// retrieve text-decoration
		CssDeclaration textDecoration;
		if ((textDecoration = shapeNode.getStyle().get("text-decoration")) != null) {
			if (textDecoration.getValue().contains(CssValue.UNDERLINE))
				style |= 1 << 2;

			if (textDecoration.getValue().contains(CssValue.LINE_THROUGH))
				style |= 1 << 3;
		}
		return style;
	}

	private static int getFontWeightFlags(SvgNode shapeNode, int style) {
		CssDeclaration fontWeight;
		if ((fontWeight = shapeNode.getStyle().get("font-weight")) == null)
			return style;

		fontWeight.getValue().getCount();
		CssValue value;
		// Only the first value counts. Type 0 keywords bold or bolder, or type 3 numbers of 600
		// and up, set bold; 500 does not.
		switch ((value = fontWeight.getValue().getFirstTerm()).getValueType()) {
			case 0:
				// bold or bolder
				if (!value.matches(CssValue.BOLD) && !value.matches(CssValue.BOLDER))
					break;

				style |= 1;
				break;

			case 3: // number
				// treat 600 and above as bold
				if (value.getNumericValue() >= 600)
						style |= 1;

				break;
		}

		return style;
	}

	/**
	 * Computes the horizontal alignment offset for text-anchor:
	 * start = 0, middle = half length, end = full length.
	 * @param textAnchor The text-anchor keyword value.
	 * @param length The total text advance width.
	 * @return Pixel offset to apply for this text-anchor setting.
	 */
	private static float getTextAnchorOffset(String textAnchor, float length) {
		// For a length of 80, middle returns 40 and end returns 80. start and unknown keywords
		// return 0.
		switch (keywords.indexOf(textAnchor)) {
			case 14: // start
			default:
				return 0f;

			case 6: // middle
				return length / 2f;

			case 13: // end
				return length;
		}
	}

	/**
	 * Case labels in processChildren, getBaselineOffset and getTextAnchorOffset use these indices,
	 * so inserting or reordering entries changes what they match.
	 */
	private static final KeywordTable keywords = new KeywordTable("",
			"tref",
			"tspan",
			"a",
			"altGlyph",
			"textPath",
			"middle",
			"central",
			"mathematical",
			"hanging",
			"alphabetic",
			"ideographic",
			"text-top",
			"end",
			"start"
		);

	/**
	 * This list is shared by nested tspans and cleared only after a root text element, so
	 * anchoring can reach chunks emitted by earlier siblings.
	 */
	private ArrayList<PaintResult> textChunks = new ArrayList<PaintResult>();

	/**
	 * The cursor persists across elements until reset() runs or a transform zeroes it.
	 */
	private float currentX;
	private float currentY;

	private SvgContext context;
	private FontFactory fontProvider;
}
