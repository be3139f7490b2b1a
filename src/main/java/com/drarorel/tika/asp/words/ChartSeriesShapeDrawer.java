/*
 * Turns the packed point coordinates of one chart series into filled shape nodes on the build
 * context's current canvas. The constructor takes two Transforms from the plane. mapX, mapY and
 * the transform helpers apply them; the array helpers work on copies. createShape, addConnector
 * and addRectangle each build the geometry first. Each then applies the data point's stroke and
 * format through AxisFormats with the layout adapter, and only then reworks the fill. withAlpha
 * shades a solid color, invertGradient swaps it for a five-stop rectangle gradient, and
 * withBitmapFill swaps it for a recolored image cached per ARGB color.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorMatrix;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.GradientStop;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RectangleShape2;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode3;

/**
 * Draws the shapes of one series; x values go through the layout slot for (yIndex, xIndex) and y
 * values through the slot for xIndex alone.
 */
final class ChartSeriesShapeDrawer {
	private ChartSeries series;
	private ChartBuildContext context;
	/**
	 * Set once in the constructor. All x mapping goes through this transform and all y mapping
	 * through yTransform.
	 */
	private Transform xTransform;
	private Transform yTransform;

	public ChartSeriesShapeDrawer(ChartPlane chartLayout, ChartSeries series,
			ChartBuildContext context, int yIndex,int xIndex) {
		this.series = series;
		// The context supplies both the canvas that shapes are appended to and the metrics that
		// yield the layout adapter.
		this.context = context;
		this.xTransform = chartLayout.getSlot(yIndex,xIndex);
		this.yTransform = chartLayout.getSlotAt(xIndex);
	}

	final long mapX(long x) {
		return this.xTransform.transformPoint(x);
	}

	final long mapY(long y) {
		return this.yTransform.transformPoint(y);
	}

	/**
	 * Works on a copy, so the caller's packed points stay untransformed; the same holds for
	 * transformYs.
	 */
	final long[] transformXs(long[] coordinates) {
		// The copy is transformed in place by transformPoints and then returned.
		long[] matrix = new long[coordinates.length];
		System.arraycopy(coordinates, 0, matrix, 0, coordinates.length);
		this.xTransform.transformPoints(matrix);
		return matrix;
	}

	final long[] transformYs(long[] transform) {
		long[] matrix = new long[transform.length];
		System.arraycopy(transform, 0, matrix, 0, transform.length);
		this.yTransform.transformPoints(matrix);
		return matrix;
	}

	final RectF transformXRect(RectF box) {
		return this.xTransform.transformRect(box);
	}

	final RectF transformYRect(RectF rectangle) {
		return this.yTransform.transformRect(rectangle);
	}

	/**
	 * Builds the shape, applies the data point and series format, and only then shades a solid
	 * fill by depth, a percentage divided by 100.
	 */
	final ShapeNode createShape(long[] coordinate, boolean context, int index,
			float depth) throws Exception {
		// The boolean parameter named context is passed unchanged as the second argument of
		// ofLongs.
		ShapeNode shape = ShapeNode.ofLongs(coordinate, context, true);
		AxisFormats.applyPointStroke(shape, this.series.getDataPointByIndex(index),
				getRenderContext(), this.series.getIndex());
		// For example, depth 80 builds ColorShade(0.8) for a solid fill. A null fill stays null.
		shape.setFill(withAlpha(shape.getFill(), depth));
		// ensureFill runs last, so it sees whatever withAlpha returned, including null when the
		// shape had no fill.
		AxisFormats.ensureFill(shape);
		return shape;
	}

	final void addShape(long[] coordinates, boolean key, int pointIndex,
			float alpha) throws Exception {
		// current() is read at call time, so the shape goes to whichever canvas is current at that
		// moment.
		addShapeTo(coordinates, key, pointIndex, alpha, this.context.current());
	}

	final void addShapeTo(long[] coordinates, boolean key, int pointIndex,
			float alpha, DrawCanvas target) throws Exception {
		target.append(createShape(coordinates, key, pointIndex, alpha));
	}

	/**
	 * Draws a closed outline from two half-arcs joined by a line. Nothing is added when the union
	 * of the two rectangles has zero width or height.
	 */
	final void addConnector(RectF referenceRect, RectF rect, int pathIndex,
			boolean point) throws Exception {
		// The union is both the size check and the area the gradient later spans.
		RectF unionRect = RectF.union(referenceRect, rect);
		if (DoubleUtil.isZero(unionRect.getWidth())
				|| (DoubleUtil.isZero(unionRect.getHeight()))) {
			return;
		}

		ShapeNode shape = new ShapeNode();
		// If either rectangle has a non-zero size but a flat side, it cannot give a usable
		// half-arc, so the union rectangle is drawn instead.
		if ((hasInvalidBounds(referenceRect)) || (hasInvalidBounds(rect))) {
			Subpath path = Subpath.createFromRectangle(unionRect);
			NodeUtils.addItem(shape.getGeometry().getSubpaths(), path);
		} else {
			// The second arc starts 180 degrees after the first, so the two halves face opposite
			// sides.
			float start = point ? -90.0F : -180.0F;
			Subpath path = new Subpath();
			// With point true the arcs cover -90 to 90 and 90 to 270 degrees. With point false
			// they cover -180 to 0 and 0 to 180.
			Arc arc = new Arc(referenceRect, start, 180.0D);
			Arc curve2 = new Arc(rect, start + 180.0F, 180.0D);
			// A zero-size arc appends no segment, so the path then begins with the joining line.
			if (!FloatUtil.isZeroPacked(arc.getSize())) {
				path.appendFrom(arc);
			}

			// join the two half-arcs; a degenerate arc contributes its center
			path.addLine(
					FloatUtil.isZeroPacked(arc.getSize()) ? arc.getCenter() : arc.getEndPoint(),
					FloatUtil.isZeroPacked(curve2.getSize()) ? curve2.getCenter()
							: curve2.getStartPoint());

			if (!FloatUtil.isZeroPacked(curve2.getSize())) {
				path.appendFrom(curve2);
			}
			// Closing adds the edge from the end of the second arc back to the start, completing
			// the outline.
			path.setClosed(true);

			NodeUtils.addItem(shape.getGeometry().getSubpaths(), path);
		}

		AxisFormats.applyPointStroke(shape, this.series.getDataPointByIndex(pathIndex),
				getRenderContext(), this.series.getIndex());
		// The gradient runs across the union; it is rotated 90 degrees when point is false.
		shape.setFill(invertGradient(shape.getFill(), !point, unionRect));
		// Appended to the current canvas only after stroke and fill are set.
		this.context.current().append(shape);
	}

	/**
	 * True for a rectangle such as width 5 and height 0. A rectangle whose packed size is zero in
	 * both sides gives false and is handled as a degenerate arc instead.
	 */
	private static boolean hasInvalidBounds(RectF bounds) {
		return (!FloatUtil.isZeroPacked(bounds.getSize()))
				&& ((DoubleUtil.isZero(bounds.getWidth())) || (DoubleUtil
						.isZero(bounds.getHeight())));
	}

	/**
	 * Fills the full arc of the rectangle, skipped when either side is zero, and always shades the
	 * fill at 50.
	 */
	final void addRectangle(RectF valueShape, int alpha) throws Exception {
		// The parameter alpha selects the data point whose format is applied. The shading amount
		// here is fixed.
		if ((DoubleUtil.isZero(valueShape.getWidth()))
				|| (DoubleUtil.isZero(valueShape.getHeight()))) {
			return;
		}

		ShapeNode shape = new ShapeNode();
		Subpath path = new Subpath();
		path.appendFrom(new Arc(valueShape));
		NodeUtils.addItem(shape.getGeometry().getSubpaths(), path);
		AxisFormats.applyPointStroke(shape, this.series.getDataPointByIndex(alpha),
				getRenderContext(), this.series.getIndex());
		// 50 becomes ColorShade(0.5) inside withAlpha.
		shape.setFill(withAlpha(shape.getFill(), 50.0F));
		this.context.current().append(shape);
	}

	/**
	 * Returns one factor per pair of neighbouring points, so n points give n-1 values. The factor
	 * is 50 * (1 - sin(angle)): a flat segment gives 50, a rising dy with dx 0 gives 0, and a
	 * falling one gives 100.
	 */
	static float[] computeSlopeFactors(long[] alpha) {
		// At least one point is required. With an empty array the size is -1 and the allocation
		// throws NegativeArraySizeException. One point gives an empty result.
		float[] values = new float[alpha.length - 1];
		for (int i = 0; i < values.length; i++) {
			// the low 32 bits of a packed point hold the x coordinate as float bits
			float beta = (float) Math.sin(Math.atan2(
					FixedPoint.getY(alpha[i])
							- FixedPoint.getY(alpha[(i + 1)]),
					Float.intBitsToFloat((int) alpha[i])
							- Float.intBitsToFloat((int) alpha[(i + 1)])));

			values[i] = (50.0F * (1.0F - beta));
		}
		return values;
	}

	/**
	 * Null or non-solid fills pass through unchanged. A solid fill becomes an image scaled from
	 * its pixel size to the bounds size and then moved to the bounds' top-left corner.
	 */
	static FillFormat2 withBitmapFill(FillFormat2 format, RectF bounds,
			IdMap2<byte[]> cache) throws Exception {
		if ((format == null) || (format.getFillType() != 0)) {
			return format;
		}
		// The cast relies on a fill of type 0 being a ValueNode3, as withAlpha and invertGradient
		// also assume.
		byte[] imageBytes = loadRecoloredImage(((ValueNode3) format)
				.getValue(), cache);
		ImageInfo info = ImageUtils.readImageInfo(imageBytes);

		ImageNode image = new ImageNode(imageBytes, 4);
		// The scale maps the image's pixel rectangle onto the bounds size, as converted by
		// NodeUtils.toPoints. The position is added afterwards by the translate.
		image.setTransform(Transform.fromRects(
				new RectF(0.0F, 0.0F, info.getWidth(), info.getHeight()),
				NodeUtils.toPoints(new RectF(0.0F, 0.0F, bounds.getWidth(),bounds.getHeight()))));

		image.getTransform().translate(bounds.getLeft(), bounds.getTop(),
				1);
		return image;
	}

	/**
	 * Recolored bytes are cached by ARGB value, so each color is built once per cache. The stream
	 * and the bitmap are released even if reading or recoloring fails.
	 */
	private static byte[] loadRecoloredImage(Color2 color, IdMap2<byte[]> cache)
			throws Exception {
		// Alpha is part of the key, so colors that differ only in alpha get separate cache
		// entries.
		int colorKey = color.toArgb();
		if (cache.get(colorKey) == null) {
			// On each cache miss the base image is read from a bundled resource located relative
			// to Document.class.
			String source = "Aspose.Words.Resources.3dBubble.jpg";
			InputSource stream = FontUtil.loadResource(source,
					Document.class);
			byte[] bytes;
			try {
				bytes = NodeUtils.readAllBytes(stream);
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
			Bitmap bitmap = new Bitmap(bytes);
			try {
				ImageShape imageShape = new ImageShape(bitmap);

				// Each RGB channel is scaled by component/127, so 127 keeps the channel and 255
				// roughly doubles it (255/127 ≈ 2.01). Alpha is scaled by a/255, so an opaque
				// color keeps the image's alpha.
				float[][] matrixValues = { { color.getRed() / 127.0F,
						0.0F, 0.0F, 0.0F, 0.0F }, { 0.0F,
						color.getGreen() / 127.0F, 0.0F, 0.0F, 0.0F },
						{ 0.0F, 0.0F, color.getBlue() / 127.0F, 0.0F, 0.0F },
						{ 0.0F, 0.0F, 0.0F, color.getAlpha() / 255.0F, 0.0F },
						{ 0.0F, 0.0F, 0.0F, 0.0F, 1.0F } };

				ColorMatrix matrix = new ColorMatrix(matrixValues);
				imageShape.getAttributes().setColorMatrix(matrix);

				imageShape.applyAttributes();

				// The bytes are taken and cached before the finally block disposes the bitmap they
				// were built from.
				byte[] imageBytes = imageShape.getImageBytes();
				cache.set(colorKey, imageBytes);

			} finally {
				bitmap.dispose();
			}
		}
		// Read back from the cache on both paths, so a hit and a miss return the same stored
		// array.
		return cache.get(colorKey);
	}

	/**
	 * Null and non-solid fills come back unchanged; only a solid color is shaded.
	 */
	static FillFormat2 withAlpha(FillFormat2 format, float depth) {
		if (format == null) {
			return null;
		}
		// The converter is built even for non-solid fills, which return unchanged below.
		ColorShade converter = new ColorShade(depth / 100.0F);
		return (format.getFillType() != 0) ? format : new ValueNode3(
				converter.convertText(((ValueNode3) format)
						.getValue()));
	}

	/**
	 * Replaces a solid fill with a rectangle gradient over the bounds. When bubbleSize is false,
	 * both the gradient bounds and the shape are rotated 90 degrees about the centre of the
	 * bounds.
	 */
	static FillFormat2 invertGradient(FillFormat2 format, boolean bubbleSize,
			RectF potentialBounds) {
		if (format == null) {
			return null;
		}
		if (format.getFillType() != 0) {
			return format;
		}
		Transform transform = new Transform();
		if (!bubbleSize) {
			transform.rotateAt(90.0F, FixedPoint.pack(
					(potentialBounds.getLeft() + potentialBounds.getRight()) / 2.0F,
					(potentialBounds.getTop() + potentialBounds.getBottom()) / 2.0F));
		}

		// For bounds from (0,0) to (100,20) the centre is (50,10). Rotated, the gradient rectangle
		// becomes 20 wide and 100 high about that same centre.
		RectF invertBuyoutBounds = transform.transformRect(potentialBounds);

		RectangleShape2 shape = new RectangleShape2(
				invertBuyoutBounds);
		shape.setSegments(createGradientStops(((ValueNode3) format)
				.getValue()));
		// The shape gets the same transform, so the gradient drawn in the rotated rectangle lines
		// up with the original bounds.
		shape.setTransform(transform);

		return shape;
	}

	/**
	 * Five stops mirrored around 0.5: shade 0.25 at the edges, shade 0.6 at 0.1 and 0.9, and the
	 * plain color in the middle.
	 */
	private static GradientStop[] createGradientStops(Color2 color) {
		ElementContext outerConverter = new ColorShade(0.25D);
		ElementContext innerConverter = new ColorShade(0.6D);
		return new GradientStop[] {
				new GradientStop(outerConverter.convertText(color), 0.0F),
				new GradientStop(innerConverter.convertText(color), 0.1F),
				new GradientStop(color, 0.5F),
				new GradientStop(innerConverter.convertText(color), 0.9F),
				new GradientStop(outerConverter.convertText(color), 1.0F) };
	}

	private ChartLayoutAdapter getRenderContext() {
		// Looked up through the context on every call rather than stored in a field.
		return this.context.getMetrics().getLayoutAdapter();
	}
}
