package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;

/** 
 Encapsulates logic for underline painting.
*/
final class UnderlinePainter
{
	/** 
	 Initializes an instance of underline painter.
	 
	 @param runTracker The collection of contiguous runs.
	 @param font Font formatting of the run
	 @param brush The brush that will be used to paint the underline.
	 @param shadowBrush Fill color of the text shadow.
	 @param engraveBrush Highlight or shadow color of engraved or embossed character.
	 @param x The horizontal start of the underline.
	 @param y The horizontal end of the underline.
	*/
	UnderlinePainter(FontRunTracker runTracker, Font font, Color2 brush, Color2 shadowBrush, Color2 engraveBrush, float x, float y)
	{
		this.runTracker = runTracker;
		this.font = font;
		this.brush = brush;
		this.shadowBrush = shadowBrush;
		this.engraveBrush = engraveBrush;

		this.offsetX = x;
		this.offsetY = y;
	}

	/** 
	 Paints underline at the offset.
	*/
	final void paint(RenderState state) throws Exception
	{
		// Double-line styles paint two lines, one at each offset. Hidden text always takes the
		// single-line path.
		if (!font.getHidden() && SpanGrouper.isDoubleLine(font.getUnderline()))
		{
			for (int i = 0; i < 2; i++)
			{
				float y = runTracker.getMaxWidth() + runTracker.getRuns().getOffsets()[i];
				this.paintAt(y, state);
			}
		}
		else
		{
			float y = runTracker.getMaxWidth() + runTracker.getRuns().getOffset();
			this.paintAt(y, state);
		}
	}

	/** 
	 Paints underline at the specified y-coordinate.
	*/
	private void paintAt(float offsetY, RenderState state) throws Exception
	{
		// A point is packed in a long whose low 32 bits hold the float bits of x, which is why
		// (int) plus intBitsToFloat reads x back.
		long start = FixedPoint.pack(offsetX, offsetY);
		// Both ends share one y. The end x is taken from offsetY, which holds the end coordinate
		// passed to the constructor.
		long end = FixedPoint.pack(this.offsetY, offsetY);

		// Emulate shadow
		if (font.getShadow())
		{
			float shadow = PageRenderer.shadowOffset((float)font.getSize());
			paintLine(FixedPoint.pack(Float.intBitsToFloat((int)start) + shadow, FixedPoint.getY(start) + shadow), FixedPoint.pack(Float.intBitsToFloat((int)end) + shadow, FixedPoint.getY(end) + shadow), shadowBrush, state);
		}
		else if (font.getEngrave() || font.getEmboss()) // Emulate engraved, embossed character
		{
			if (engraveBrush.isEmpty())
			{
				// This writes the field, so later paints with this painter also use the default.
				engraveBrush = Color2.EMPTY; // Pick up default color
			}

			Color2 highlight = PageRenderer.darkenShading(engraveBrush);
			Color2 shadow = PageRenderer.adjustShadingContrast(engraveBrush);
			// Engrave puts the highlight up-left and the shadow down-right of the line; emboss
			// swaps them.
			float offset = font.getEngrave() ? 0.8F : -0.8F;

			paintLine(FixedPoint.pack(Float.intBitsToFloat((int)start) - offset, FixedPoint.getY(start) - offset), FixedPoint.pack(Float.intBitsToFloat((int)end) - offset, FixedPoint.getY(end) - offset), highlight, state);
			paintLine(FixedPoint.pack(Float.intBitsToFloat((int)start) + offset, FixedPoint.getY(start) + offset), FixedPoint.pack(Float.intBitsToFloat((int)end) + offset, FixedPoint.getY(end) + offset), shadow, state);
		}

		// Paint underline
		paintLine(start, end, brush, state);
	}

	/** 
	 Paints line.
	*/
	private void paintLine(long p1, long p2, Color2 color, RenderState state) throws Exception
	{
		// Special underline types are painted as a wave
		if (!font.getHidden() && SpanGrouper.isSpecialUnderline(font.getUnderline()))
		{
			paintWave(p1, p2, color, state, font.getUnderline());
		}
		else
		{
			paintSolid(p1, p2, color, state);
		}
	}

	/** 
	 Paints solid or dash underline.
	*/
	private void paintSolid(long p1, long p2, Color2 color, RenderState state) throws Exception
	{
		// Hidden text uses width 1 and the fixed 1-2 pattern from dashPattern.
		float width = !font.getHidden() ? runTracker.getRuns().getThickness() : 1.0F;

		StrokeStyle strokeStyle = new StrokeStyle(color, width);

		// Try to paint dash style
		float[] dashes;

		if ((dashes = dashPattern(width)) != null)
		{
			strokeStyle.setDashPattern(dashes);
			// The phase comes from the absolute start x modulo the pattern length, so the dash
			// position depends on x rather than on where this line begins.
			strokeStyle.setDashOffset(phaseOffset(Float.intBitsToFloat((int)p1), width));
		}

		ShapeNode line = ShapeNode.ofRange(state.addOffset(p1), state.addOffset(p2));
		line.setStroke(strokeStyle);
		emit(state, line);
	}

	/** 
	 Paints wave underline.
	*/
	private void paintWave(long p1, long p2, Color2 color, RenderState state, int underline) throws Exception
	{
		long start = state.addOffset(p1);
		long end = state.addOffset(p2);

		float thick = 0.25F;

		// Underline type 27 uses a 1.0 stroke; all other wave types use 0.25.
		if (underline == 27)
		{
			thick = 1.0F;
		}

		StrokeStyle style = new StrokeStyle(color, thick);
		ShapeNode path = new ShapeNode();
		path.setStroke(style);

		// Add an open subpath to the figure
		Subpath subpath = new Subpath();
		subpath.setClosed(false);
		NodeUtils.addItem(path.getGeometry().getSubpaths(), subpath);

		float endX = Float.intBitsToFloat((int)end);
		float startX = Float.intBitsToFloat((int)start);
		float waveBeat = 2.0F;

		// Wave points alternate above and below the line
		float[] poly = new float[((int)((endX - startX) / waveBeat) + 1) << 1];
		poly[0] = startX;
		poly[1] = FixedPoint.getY(start);

		float amplitude = runTracker.getRuns().getThickness();

		for (int i = 0; i < poly.length / 2 - 1; i++)
		{
			poly[(i << 1) + 2] = startX + (waveBeat * (float)(i + 1));
			// Even steps sit half the run thickness on one side of the line and odd steps on the
			// other.
			if (DoubleUtil.isOdd(i))
			{
				poly[(i << 1) + 3] = FixedPoint.getY(start) - amplitude / 2.0F;
			}
			else
			{
				poly[(i << 1) + 3] = FixedPoint.getY(start) + amplitude / 2.0F;
			}
		}

		LinePath newSegment = new LinePath(poly);
		NodeUtils.addItem(subpath.getSegments(), newSegment);

		// Paint
		emit(state, path);
	}

	/** 
	 Adds the figure to the render state, applying the run style if there is one.
	*/
	private void emit(RenderState state, ShapeNode figure) throws Exception
	{
		// When a run style exists, it wraps the figure before it is added.
		if (runTracker.getRunStyle() != null)
		{
			state.addElement(runTracker.getRunStyle().renderShape(figure));
		}
		else
		{
			state.addElement(figure);
		}
	}

	/** 
	 Resolves dash pattern.
	*/
	private float[] dashPattern(float width)
	{
		if (font.getHidden())
		{
			return new float[] {1, 2};
		}

		float[] pattern;

		// Types without a table entry get null and are drawn solid.
		if ((pattern = UnderlinePainter.dashPatterns.get(font.getUnderline())) == null)
		{
			return null;
		}

		// Copied so that scaling does not change the shared static table.
		float[] dashes = new float[pattern.length];
		System.arraycopy(pattern, 0, dashes, 0, pattern.length);

		// Widths above 1 divide the pattern, e.g. 6.0 at width 2 becomes 3.0; phaseOffset divides
		// by width the same way.
		if (width > 1.0F)
		{
			for (int i = 0; i < dashes.length; i++)
			{
				dashes[i] /= width;
			}
		}

		return dashes;
	}

	/** 
	 Resolves phase offset for the first dash in the pattern.
	*/
	private float phaseOffset(float startX, float width)
	{
		if (font.getHidden())
		{
			return 0;
		}

		return (startX % UnderlinePainter.patternLength(font.getUnderline())) / width;
	}

	private static float patternLength(int type)
	{
		// Each length equals the sum of that type's dash table (3, 9, 10.5, 12, 18) and must stay
		// in step with it. It is called only for types the table holds, so the throw is not
		// reached from phaseOffset.
		switch (type)
		{
			case 4:
			case 20:
					return 3.0F;

			case 7:
			case 23:
				return 9.0F;

			case 9:
			case 25:
				return 3.0F * 3.5F;

			case 10:
			case 26:
				return 4.0F * 3.0F;

			case 39:
			case 55:
				return 18.0F;

			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: underline");
		}
	}

	/**
	 * Each type shares its pattern with the type 16 above it: 4/20, 7/23, 9/25, 10/26, 39/55.
	 */
	private static IdMap2<float[]> dashPatterns = new IdMap2<float[]>();

	static
	{
		// We use fixed-size dash and gap to simplify units conversion
		dashPatterns.put(4, new float[] {1.5F, 1.5F});
		dashPatterns.put(20, new float[] {1.5F, 1.5F});

		dashPatterns.put(7, new float[] {6.0F, 3.0F});
		dashPatterns.put(23, new float[] {6.0F, 3.0F});

		dashPatterns.put(9, new float[] {6.0F, 1.5F, 1.5F, 1.5F});
		dashPatterns.put(25, new float[] {6.0F, 1.5F, 1.5F, 1.5F});

		dashPatterns.put(10, new float[] {4.5F, 1.5F, 1.5F, 1.5F, 1.5F, 1.5F});
		dashPatterns.put(26, new float[] {4.5F, 1.5F, 1.5F, 1.5F, 1.5F, 1.5F});

		dashPatterns.put(39, new float[] {12.0F, 6.0F});
		dashPatterns.put(55, new float[] {12.0F, 6.0F});
	}

	/** 
	 Gets the collection of contiguous runs to paint.
	*/
	private FontRunTracker runTracker;

	/** 
	 Gets the font contained by the rendered item.
	*/
	private Font font;

	/** 
	 Gets the brush to paint underline.
	*/
	private Color2 brush;

	/** 
	 Gets the brush used to paint a character shadow.
	*/
	private Color2 shadowBrush;

	/** 
	 Gets the brush to paint engraved or embossed character.
	*/
	private Color2 engraveBrush;

	/** 
	 Gets the horizontal coordinate of baseline start.
	*/
	private float offsetX;

	/** 
	 Gets the horizontal coordinate of baseline end.
	*/
	private float offsetY;
}
