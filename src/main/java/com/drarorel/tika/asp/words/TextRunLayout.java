/*
 * Lays a string out as positioned glyph shapes. The text is split into font runs, and a fallback
 * run gets a font chosen from its first character. Each visible character that yields a glyph gets
 * a transform: optional vertical rotation, a move to the pen position, then an optional synthetic
 * italic shear. It also gets the shared stroke and fill, and glyphs are collected in text order.
 * The pen advances for invisible characters too, and justification adds extra width according to
 * the mode.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ShapeSink;
import com.drarorel.tika.asp.words.internal.FontCmapLoader;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.TextRunSplitter;
import com.drarorel.tika.asp.words.internal.Transform;

final class TextRunLayout {
	TextRunLayout(ScaledFont baseFont, StrokeStyle bodyPaint, FillFormat2 outlinePaint, FontFactory fontMapper,
			ShapeSink shaper) {
		this.baseFont = baseFont;
		this.fontMapper = fontMapper;
		this.shaper = shaper;
		setStyles(bodyPaint, outlinePaint);
	}

	final ShapeNode[] layoutText(String text, long origin, boolean containsCJK) throws Exception {
		// Mode 2 produces no justification gaps and tracking 1 produces zero letter spacing, so
		// glyphs sit at their plain advance widths.
		return layoutText(text, origin, 1, 2, 0, 0, false, true, false);
	}

	final ShapeNode[] layoutText(String text, long origin, float trackingRatio, int justifyMode, float metricOffset,
			float metricScale, boolean fillIgnored, boolean lineSpacingMode, boolean isVertical) throws Exception {
		// The low 32 bits of origin hold x as float bits, and y is read with PackedPoint.getY.
		float currentX = Float.intBitsToFloat((int) origin);
		int spaceCount = text.length() - text.replace(" ", "").length();
		// Example: "a b c" has 2 spaces, so mode 5 gives 2 gaps. Mode 4 gives 4 gaps, one fewer
		// than the character count, and mode 5 on "abc" likewise gives 2.
		int gapCount = countJustifyGaps(text.length(), spaceCount, justifyMode);
		// Extra width handed out at each justification gap
		float extraSpace = gapCount > 0 ? (metricScale - metricOffset) / gapCount : 0;
		// Starting at 1 means the first glyph gets no letter spacing.
		int charIndex = 1;
		ArrayList<ShapeNode> nodes = new ArrayList<ShapeNode>();

		TextRunSplitter runSegmenter = new TextRunSplitter(text, baseFont);
		while (runSegmenter.moveNext()) {

			ScaledFont runFont = baseFont;
			if (runSegmenter.isFallbackRun()) {

				FontFile font = fontMapper.applyFallback(baseFont.getFont(), runSegmenter.getText().charAt(0), true);
				runFont = font != null ? new ScaledFont(baseFont.getSize(), baseFont.getFlags(), font) : baseFont;
			}

			FontCmapLoader shaperEngine = new FontCmapLoader(runFont, runSegmenter.getText(),
					lineSpacingMode, fillIgnored, shaper);

			// Example: tracking 1.2 gives 3, so the nth character is shifted 3*(n-1) further
			// along.
			float letterSpacing = (trackingRatio - 1) * 15.0f;
			for (int i = 0; i < runSegmenter.getText().length(); i++) {
				char c = runSegmenter.getText().charAt(i);
				float charWidth = runFont.getCharWidthPoints(c);
				if (isVisibleChar(c)) {
					ShapeNode glyph = shaperEngine.getGlyph(c);
					// Skipping here also skips the pen advance and the charIndex increment, so the
					// next glyph lands at the same x.
					if (glyph == null) {
						continue;
					}

					Transform glyphTransform = new Transform();
					if (isVertical) {

						// The -90 rotation sits between shifts of minus and plus half the
						// character width and half the font size.
						glyphTransform.translate(-charWidth * .5f, -runFont.getSize() * .5f, 1);
						glyphTransform.rotate(-90, 1);
						glyphTransform.translate(charWidth * .5f, runFont.getSize() * .5f, 1);
					}

					// Example: size 12 and descent 3 place the glyph at origin y plus 9. Vertical
					// text also centres the narrower glyph in a cell as wide as the font size.
					glyphTransform.translate(currentX + letterSpacing * (charIndex - 1) + (isVertical ? (runFont.getSize() - charWidth) * .5f : 0), runFont.getSize() - runFont.getDescentPoints() + PackedPoint.getY(origin), 1);

					if (runFont.needsSyntheticItalic()) {
						glyphTransform.multiply(buildSkewMatrix(glyph));
					}

					glyph.setTransform(glyphTransform);
					glyph.setStroke(bodyPaint);
					glyph.setFill(outlinePaint);

					com.drarorel.tika.asp.words.internal.NodeUtils.addToList(nodes, glyph);
				}
				charIndex++;
				currentX += isVertical ? runFont.getSize() : charWidth;

				// Mode 5 with spaces widens only after each space. Mode 5 without spaces, and mode
				// 4, widen after every character, the last one included.
				if (justifyMode == 5 && (spaceCount == 0 || c == ' ') || justifyMode == 4) {
					currentX += extraSpace;
				}
			}
		}

		return nodes.toArray(new ShapeNode[0]);
	}

	/**
	 * Draws nothing for the pilcrow and bullet-operator marks, blanks and separators, controls,
	 * format characters, unassigned and private-use code points, and any surrogate char.
	 */
	private static boolean isVisibleChar(char c) {
		switch (c) {
			case '¶':
			case '\u2219':
				return false;
			default:
				switch (Character.getType(c)) {
					case Character.UNASSIGNED:
					case Character.SPACE_SEPARATOR:
					case Character.LINE_SEPARATOR:
					case Character.PARAGRAPH_SEPARATOR:
					case Character.CONTROL:
					case Character.FORMAT:
					case Character.PRIVATE_USE:
					case Character.SURROGATE:
						return false;
				}
				return true;
		}
	}

	private void setStyles(StrokeStyle bodyPaint, FillFormat2 outlinePaint) {
		this.bodyPaint = bodyPaint;
		this.outlinePaint = outlinePaint;
	}

	// Shears the glyph around its center
	private static Transform buildSkewMatrix(ShapeNode shape) throws Exception {
		RectF bounds = boundsHelper.calculate(shape);
		Transform matrix = new Transform();
		// The pivot is half the glyph's width and height, measured from the shape's own origin.
		matrix.translate(-bounds.getWidth() / 2, -bounds.getHeight() / 2, 1);
		matrix.multiply(new Transform(1, 0, -0.34906584f, 1, 0, 0), 1);
		matrix.translate(bounds.getWidth() / 2, bounds.getHeight() / 2, 1);
		return matrix;
	}

	private static int countJustifyGaps(int wordCount, int spaceCount, int justifyMode) {
		int gaps = justifyMode == 5 ? spaceCount : 0;
		if (justifyMode == 4 || (justifyMode == 5 && gaps == 0)) {
			gaps = wordCount - 1;
		}
		return gaps;
	}

	private static BoundsCalculator2 boundsHelper = new BoundsCalculator2();
	private ScaledFont baseFont;
	private FontFactory fontMapper;
	private ShapeSink shaper;
	private StrokeStyle bodyPaint;
	private FillFormat2 outlinePaint;
}
