/*
 * Draws the underline of one text run into a render state stack. drawUnderline picks one vertical
 * position, or two for paired underlines, by adding run set offsets to the layout's max width. At
 * each position it can add a shadow stroke or a pair of engrave or emboss strokes, and then the
 * fill stroke. Each stroke is a zig-zag polyline for kinds that isWordUnderline accepts, or
 * otherwise a straight line whose dashes come from a static table keyed by underline kind. When
 * the layout carries a transform, each shape passes through it.
 */
package tika.words;

final class UnderlineRenderer {
	UnderlineRenderer(TextRunBuilder layout, Font fmt, tika.words.internal.ColorValue fillPaint, tika.words.internal.ColorValue shadowPaint,
			tika.words.internal.ColorValue engravePaint, float left, float right) {
		this.layout = layout;
		this.font = fmt;
		this.fillPaint = fillPaint;
		this.shadowPaint = shadowPaint;
		this.engravePaint = engravePaint;
		this.offsetX = left;
		this.offsetY = right;
	}

	final void drawUnderline(RenderStateStack g) throws Exception {
		// Hidden text always takes the single-line branch, even for a paired kind.
		if (!font.getHidden() && SpanGrouper.isPairUnderline(font.getUnderline())) {
			for (int i = 0; i < 2; i++) {
				drawUnderlineAt(layout.getMaxWidth() + layout.getRunSet().getStrokeOffsets()[i], g);
			}
		} else
			drawUnderlineAt(layout.getMaxWidth() + layout.getRunSet().getSingleOffset(), g);
	}

	private void drawUnderlineAt(float underlineY, RenderStateStack g) throws Exception {
		// A packed point keeps its x coordinate in the low 32 bits.
		long from = tika.words.internal.PackedPoint.packFloats(offsetX, underlineY);
		long to = tika.words.internal.PackedPoint.packFloats(offsetY, underlineY);
		if (font.getShadow()) {
			float lineOff = LineRenderer.scaleFactor((float) font.getSize());
			// The shadow is the same line shifted by a size-based amount on both axes, and the
			// fill stroke is still drawn over it at the end.
			drawStroke(tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) from) + lineOff,
					tika.words.internal.PackedPoint.unpackY(from) + lineOff),
					tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) to) + lineOff,
							tika.words.internal.PackedPoint.unpackY(to) + lineOff),
					shadowPaint, g);
		} else if (font.getEngrave() || font.getEmboss()) {
			// The fallback is stored in the field, so later calls reuse the default color.
			if (engravePaint.isEmpty())
				engravePaint = tika.words.internal.ColorValue.DEFAULT_COLOR;

			// Engraved and embossed text draws two offset strokes in a lighter
			// and a darker color.
			tika.words.internal.ColorValue brush1 = LineRenderer.lightenColor(engravePaint);
			tika.words.internal.ColorValue brush2 = LineRenderer.darkenColor(engravePaint);
			// Engrave draws the lighter stroke at (-0.8, -0.8) and the darker at (+0.8, +0.8);
			// emboss flips the sign, which swaps the two sides.
			float lineOffset = font.getEngrave() ? 0.8f : -0.8f;

			drawStroke(tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) from) - lineOffset,
					tika.words.internal.PackedPoint.unpackY(from) - lineOffset),
					tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) to) - lineOffset,
							tika.words.internal.PackedPoint.unpackY(to) - lineOffset),
					brush1, g);
			drawStroke(tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) from) + lineOffset,
					tika.words.internal.PackedPoint.unpackY(from) + lineOffset),
					tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) to) + lineOffset,
							tika.words.internal.PackedPoint.unpackY(to) + lineOffset),
					brush2, g);
		}
		drawStroke(from, to, fillPaint, g);
	}

	private void drawStroke(long from, long to, tika.words.internal.ColorValue color, RenderStateStack g) throws Exception {
		// Hidden text always takes the solid path, whatever the underline kind.
		if (!font.getHidden() && SpanGrouper.isWordUnderline(font.getUnderline())) {
			drawDashedStroke(from, to, color, g, font.getUnderline());
		} else {
			drawSolidStroke(from, to, color, g);
		}
	}

	private void drawSolidStroke(long from, long to, tika.words.internal.ColorValue color, RenderStateStack g) throws Exception {
		float strokeWidth;
		// Hidden text uses width 1 and a fixed 1,2 dash pattern; otherwise the run set's line
		// thickness is used.
		if (this.font.getHidden())
			strokeWidth = 1;
		else
			strokeWidth = layout.getRunSet().getLineThickness();

		tika.words.internal.StrokeStyle style = new tika.words.internal.StrokeStyle(color, strokeWidth);
		float[] dashes;
		if ((dashes = dashArray(strokeWidth)) != null) {
			style.setDashes(dashes);
			// The offset is taken from the starting x, so the dash phase follows absolute x
			// instead of restarting at each run.
			style.setDashOffset(dashOffset(Float.intBitsToFloat((int) from), strokeWidth));
		}
		// Both ends are shifted by the stack's current offset before the shape is built.
		tika.words.internal.ShapeElement shape = tika.words.internal.ShapeElement.fromPoint(g.addOffset(from), g.addOffset(to));
		shape.setGeometry(style);
		emitPath(g, shape);
	}

	private void drawDashedStroke(long from, long to, tika.words.internal.ColorValue color, RenderStateStack g, int kind) throws Exception {
		from = g.addOffset(from);
		to = g.addOffset(to);

		// Kind 27 gets a 1-wide pen, and every other kind on this path gets 0.25.
		float strokeWidth = (kind == 27 ? 1 : 0.25f);
		tika.words.internal.StrokeStyle pen = new tika.words.internal.StrokeStyle(color, strokeWidth);

		tika.words.internal.ShapeElement wshape = new tika.words.internal.ShapeElement(pen);

		tika.words.internal.GeometryPath rawPath = new tika.words.internal.GeometryPath();
		rawPath.setClosed(false);
		tika.words.internal.CollectionUtil.copyInto(wshape.getTransform().getPath(), rawPath);

		tika.words.internal.Polyline shape = null;

		// There is one point every 2 units plus the start point, with two floats each: a 10-unit
		// line gives (5 + 1) << 1 = 12 floats.
		float[] pts = new float[((int) ((Float.intBitsToFloat((int) to) - Float.intBitsToFloat((int) from)) / 2) + 1) << 1];

		pts[0] = Float.intBitsToFloat((int) from);
		pts[1] = tika.words.internal.PackedPoint.unpackY(from);
		float dl = layout.getRunSet().getLineThickness();

		// Even i sits half a line thickness above the start y by value (+dl/2), and odd i sits
		// below it (-dl/2), which gives the zig-zag.
		for (int i = 0; i < pts.length / 2 - 1; i++) {
			pts[(i << 1) + 2] = Float.intBitsToFloat((int) from) + (i + 1) * 2;
			if (tika.words.internal.MathUtil.isOdd(i))
				pts[(i << 1) + 3] = tika.words.internal.PackedPoint.unpackY(from) - dl / 2.0f;
			else
				pts[(i << 1) + 3] = tika.words.internal.PackedPoint.unpackY(from) + dl / 2.0f;
		}

		shape = new tika.words.internal.Polyline(pts);
		tika.words.internal.CollectionUtil.copyInto(rawPath.getSegments(), shape);

		emitPath(g, wshape);
	}

	private void emitPath(RenderStateStack g, tika.words.internal.ShapeElement wshape) throws Exception {
		if (layout.getLayout() != null)
			g.append(layout.getLayout().apply(wshape));
		else
			g.append(wshape);
	}

	private float[] dashArray(float strokeWidth) {
		if (this.font.getHidden())
			return new float[] {
					1,
					2
			};

		// A kind that has no table entry returns null, and the line stays solid.
		float[] dashes = dashPatterns.get(font.getUnderline());

		if (dashes == null)
			return null;

		// Copy so that the shared pattern is not modified.
		float[] hdashes = new float[dashes.length];
		System.arraycopy(dashes, 0, hdashes, 0, dashes.length);
		dashes = hdashes;

		// coefficient takes effect when stroke width is bigger than 1
		if (strokeWidth > 1) {
			// For example, with width 2 the 6,3 pattern becomes 3,1.5.
			for (int i = 0; i < dashes.length; i++)
				dashes[i] /= strokeWidth;
		}
		return dashes;
	}

	private float dashOffset(float offset, float coefficient) {
		if (this.font.getHidden())
			return 0;

		// This is only reached for kinds that have a table entry, and each of those has a period,
		// so the throw is not hit from here. For example, kind 7 at x 20 gives 20 % 9 = 2, which
		// is then divided by the width.
		return offset % dashPeriod(font.getUnderline()) / coefficient;
	}

	private static float dashPeriod(int underline) {
		// Each period is the sum of that kind's dash pattern: 6 + 1.5 + 1.5 + 1.5 = 10.5.
		switch (underline) {
		case 4:
			return 3.0f;
		case 7:
			return 9.0f;
		case 9:
			return 10.5f;
		case 10:
			return 12.0f;
		case 20:
			return 3.0f;
		case 23:
			return 9.0f;
		case 25:
			return 10.5f;
		case 26:
			return 12.0f;
		case 39:
			return 18.0f;
		case 55:
			return 18.0f;
		default:
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: underline");
		}
	}

	private TextRunBuilder layout;
	private Font font;
	private tika.words.internal.ColorValue fillPaint;
	private tika.words.internal.ColorValue shadowPaint;
	private tika.words.internal.ColorValue engravePaint;
	private float offsetX;
	/**
	 * This holds the right-hand x end of the line, not a y value; both ends share the underline y.
	 */
	private float offsetY;
	/**
	 * The patterns are keyed by underline kind, and kinds come in pairs that share a pattern.
	 * dashArray copies an entry before scaling it.
	 */
	private static tika.words.internal.FloatArrayMap<float[]> dashPatterns;

	static {
		dashPatterns = new tika.words.internal.FloatArrayMap<float[]>();
		dashPatterns.put(4, new float[] {
				1.5f,
				1.5f
		});
		dashPatterns.put(20, new float[] {
				1.5f,
				1.5f
		});
		dashPatterns.put(7, new float[] {
				6.0f,
				3.0f
		});
		dashPatterns.put(23, new float[] {
				6.0f,
				3.0f
		});
		dashPatterns.put(9, new float[] {
				6.0f,
				1.5f,
				1.5f,
				1.5f
		});
		dashPatterns.put(25, new float[] {
				6.0f,
				1.5f,
				1.5f,
				1.5f
		});
		dashPatterns.put(10, new float[] {
				4.5f,
				1.5f,
				1.5f,
				1.5f,
				1.5f,
				1.5f
		});
		dashPatterns.put(26, new float[] {
				4.5f,
				1.5f,
				1.5f,
				1.5f,
				1.5f,
				1.5f
		});
		dashPatterns.put(39, new float[] {
				12.0f,
				6.0f
		});
		dashPatterns.put(55, new float[] {
				12.0f,
				6.0f
		});
	}
}
